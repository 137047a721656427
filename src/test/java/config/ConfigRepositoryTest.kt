/*
 * Checks the remote config path. Before the main looper runs, AdConfigManager gives the asset's
 * value, 30. Once the posted fetch answers, the remote values replace it, and its three servers
 * are listed and each saved as a profile with a nonzero id.
 */
package config

import ad.AdConfigManager
import android.os.Looper
import app.pink.ConnectionManager
import app.servers.ServerListManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {
    @Test
    fun remoteValuesReplaceTheAssetAndTheServersBecomeProfiles() {
        assertEquals(30, AdConfigManager.getUuusS())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(20, AdConfigManager.getUuusS())
        assertEquals(4, AdConfigManager.getUuucC())
        val servers = ServerListManager.instance.serverConfigs
        assertEquals(listOf("United States - New York", "Japan - Tokyo", "Germany - Frankfurt"), servers.map { it.name })
        servers.forEach { assertNotEquals(0L, ConnectionManager.getProfileIdOf(it)) }
    }

    companion object {
        /**
         * Runs before any test, since the fetch reads whatever file the remote.config property
         * names at the time it is called.
         */
        @BeforeClass
        @JvmStatic
        fun publishTheSampleConfig() {
            System.setProperty("remote.config", "stubs/remote-config.json")
        }
    }
}
