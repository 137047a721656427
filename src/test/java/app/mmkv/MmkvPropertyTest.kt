/*
 * Tests a property delegate that keeps values in MMKV under the class name plus the property name.
 * A token set through one Settings object is read back by another after MMKV is initialized again,
 * and a null set reads back as null at once, even while the store is held locked. Both tests poll
 * decodeBytes up to 100 times, 20 ms apart, so they go on only after the asynchronous write has
 * reached the store.
 */
package app.mmkv

import android.content.ContextWrapper
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MmkvPropertyTest {
    class Settings(kv: MMKV) {
        var token: String by MmkvProperty("", String::class.java, "token", kv)
        @Suppress("UNCHECKED_CAST")
        var name: String? by MmkvProperty(null, String::class.java as Class<String?>, "name", kv)
    }

    @Test
    fun storedValuesOutliveARestart() {
        val kv = MMKV.defaultMMKV()!!
        Settings(kv).token = "abc"
        // The write is asynchronous; a restart reads what reached the file.
        repeat(100) { if (kv.decodeBytes("${Settings::class.java.name}.token") == null) Thread.sleep(20) }

        val app = RuntimeEnvironment.getApplication()
        // Initializing on another files directory and then on the app again gives the read below a
        // new default handle.
        MMKV.initialize(object : ContextWrapper(app) {
            override fun getFilesDir() = File(app.filesDir, "elsewhere")
        })
        MMKV.initialize(app)
        assertEquals("abc", Settings(MMKV.defaultMMKV()!!).token)
    }

    @Test
    fun aNullSetBeforeItsWriteLandsReadsAsNull() {
        val kv = MMKV.defaultMMKV()!!
        val settings = Settings(kv)
        settings.name = "abc"
        repeat(100) { if (kv.decodeBytes("${Settings::class.java.name}.name") == null) Thread.sleep(20) }
        // Holding the store keeps the background removal waiting.
        synchronized(kv) {
            settings.name = null
            assertNull(settings.name)
        }
    }
}
