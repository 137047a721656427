package phone

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.drake.serialize.init.InitContentProvider
import com.google.android.gms.ads.AdActivity
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The phone's part under Robolectric: it creates the manifest's content providers, launches the
 * launcher activity and each activity the app starts, finishes those that finish, and runs the
 * main looper. Intents for other apps (home, a browser, a system dialog) are kept in [outside].
 */
class Phone {
    val app: Application = RuntimeEnvironment.getApplication()
    val outside = mutableListOf<Intent>()

    /** Told each screen that comes up, as [screen] prints it. */
    var onScreen: ((String) -> Unit)? = null
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    private var inBackground = false

    init {
        Robolectric.setupContentProvider(InitContentProvider::class.java, "com.rose.projectyo.serialize.init")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.rose.projectyo.androidx-startup")
    }

    val top: Activity get() = stack.last().get()

    fun start(): Phone {
        app.startActivity(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        follow()
        return this
    }

    /** Runs the main looper for [ms] of its clock, following the activities the app starts. */
    fun run(ms: Long): Phone {
        var left = ms
        do {
            val step = minOf(50L, left)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            follow()
            left -= step
        } while (left > 0)
        return this
    }

    /**
     * Runs until the top activity is of [type], for 30 s of the clock at most, closing the
     * full-screen ads on the way as a person would.
     */
    fun <T : Activity> runUntil(type: Class<T>): T {
        var waited = 0L
        while (!type.isInstance(stack.lastOrNull()?.get()) && waited < 30000) {
            if (top is AdActivity) back() else run(50)
            waited += 50
        }
        return type.cast(top)
    }

    fun back(): Phone {
        @Suppress("DEPRECATION")
        top.onBackPressed()
        return run(0)
    }

    fun click(view: View): Phone {
        view.performClick()
        return run(0)
    }

    fun home(): Phone {
        stack.lastOrNull()?.let(::stop)
        inBackground = true
        return run(0)
    }

    /** Turns the phone: the top activity is made again, as on a rotation. */
    fun rotate(): Phone {
        stack.last().recreate()
        return run(0)
    }

    /** A dialog of another app (as the VPN permission's) comes up over the top activity and goes. */
    fun dialog(): Phone {
        stack.last().pause().resume()
        return run(0)
    }

    fun foreground(): Phone {
        inBackground = false
        return run(0)
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName != app.packageName) {
                outside += intent
                if (intent.hasCategory(Intent.CATEGORY_HOME)) home()
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val below = stack.lastOrNull()?.takeIf { it !in stopped }
            below?.pause()
            stack += Robolectric.buildActivity(type, intent).setup()
            onScreen?.invoke(screen())
            below?.let { it.stop(); stopped += it }
        }
        for (controller in stack.filter { it.get().isFinishing }) {
            stop(controller)
            controller.destroy()
            stack -= controller
            stopped -= controller
        }
        val top = stack.lastOrNull()
        if (!inBackground && top != null && top in stopped) {
            top.restart().resume()
            stopped -= top
            follow()
        }
    }

    private fun stop(controller: ActivityController<out Activity>) {
        if (controller in stopped) return
        controller.pause().stop()
        stopped += controller
    }

    /** The top activity's name, then each shown view with an id, a text or an image. */
    fun screen(): String {
        val lines = mutableListOf("${top.javaClass.simpleName} is up")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            val parts = mutableListOf<String>()
            if (view.id ushr 24 in 1..0x7f) parts += view.resources.getResourceEntryName(view.id)
            (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { parts += "\"$it\"" }
            (view as? ImageView)?.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it != 0 }
                ?.let { parts += "image=" + view.resources.getResourceEntryName(it) }
            if (parts.isNotEmpty()) lines += "  ${view.javaClass.simpleName} ${parts.joinToString(" ")}"
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { walk(group.getChildAt(it)) } }
        }
        walk(top.window.decorView)
        return lines.joinToString("\n")
    }
}

/** A server list as the remote config gives it, one server a country. */
fun serverList(vararg countries: String) = JSONArray(countries.mapIndexed { index, country ->
    JSONObject()
        .put("Rosept_gj", country)
        .put("Rosept_cs", "City $index")
        .put("Rosept_tor", "host$index.example.net")
        .put("Rosept_dk", 8388)
        .put("Rosept_pw", "secret")
        .put("Rosept_jm", "aes-256-gcm")
})
