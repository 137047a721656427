/*
 * Wraps the PrivateDatabase access object reached through PrivateDatabase.j.c() with create, read,
 * update and delete calls for e_2 profiles, and reports creations and removals to the optional
 * listener. Reads turn a database that cannot be opened into IOException, and they log
 * SQLException and return null. Update and delete go through check, so they throw
 * IllegalStateException unless the database call returns 1.
 */
package app.profiles

import android.database.sqlite.SQLiteCantOpenDatabaseException
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.e_2
import java.io.IOException
import java.io.Serializable
import java.sql.SQLException
import n3.c_2
import timber.log.Timber
import y3.d_2

object ProfileManager {
    interface ProfileListener {
        fun onProfileRemoved(profileId: Long)
        fun onProfileUpdated(profile: e_2)
        fun onReset()
    }

    var listener: ProfileListener? = null
        private set

    fun createProfile(profile: e_2): e_2 {
        // The id is cleared to 0L before insert and then replaced with what b(profile) returns. c0
        // receives e(), or 0L when that is null.
        profile.L(0L)
        profile.c0(PrivateDatabase.j.c().e() ?: 0L)
        profile.L(PrivateDatabase.j.c().b(profile))
        // A newly created profile is reported through onProfileUpdated, since the listener has no
        // separate creation callback.
        ProfileManager.listener?.onProfileUpdated(profile)
        return profile
    }

    fun getProfile(profileId: Long): e_2? {
        return try {
            PrivateDatabase.j.c().f(profileId)
        } catch (ex: SQLiteCantOpenDatabaseException) {
            throw IOException(ex)
        } catch (ex: SQLException) {
            Timber.w(ex)
            null
        }
    }

    fun updateProfile(profile: e_2) {
        // Unlike createProfile and delProfile, this tells no listener.
        check(PrivateDatabase.j.c().d(profile) == 1)
    }

    fun delProfile(profileId: Long) {
        check(PrivateDatabase.j.c().a(profileId) == 1)
        ProfileManager.listener?.onProfileRemoved(profileId)
        if (profileId in c_2.a_5.d() && w3.a_2.a_5.c()) d_2.a.a()
    }

    fun getAllProfiles(): List<e_2>? = try {
        PrivateDatabase.j.c().c()
    } catch (ex: SQLiteCantOpenDatabaseException) {
        throw IOException(ex)
    } catch (ex: SQLException) {
        Timber.w(ex)
        null
    }

    /**
     * F() is turned into a Long and looked up as a second profile. When F() is null or getProfile
     * returns null, udpFallback is null.
     */
    fun expand(profile: e_2) = ProfileManager.ExpandedProfile(profile, profile.F()?.toLong()?.let {
        ProfileManager.getProfile(it)
    })

    data class ExpandedProfile(val main: e_2, val udpFallback: e_2?) : Serializable {
        // Always two elements, the second possibly null.
        val profiles: List<e_2?> get() = listOf(main, udpFallback)

        companion object {
            private const val serialVersionUID = 1L
        }
    }
}
