package app.mmkv

import com.tencent.mmkv.MMKV
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate backed by MMKV. A null defaultValue lets a missing or unreadable entry read as
 * null.
 */
class MmkvProperty<V>(
    private val defaultValue: V?,
    private val clazz: Class<V>,
    private val key: String?,
    private val kv: MMKV,
) : ReadWriteProperty<Any?, V> {

    @Volatile
    private var cachedValue: V? = null

    // Set by the first assignment, so a null assigned reads as null before its write lands. Only
    // read and written under the lock on this.
    private var assigned = false

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // Under the getter's lock, so a read that is decoding can't put the old value back.
        synchronized(this) {
            assigned = true
            cachedValue = value
        }
        // Writes run on one shared background thread, so they reach storage in call order.
        // cachedValue already holds the new value, so reads see it at once.
        executor.execute {
            val refClassName = thisRef?.let { it::class.java.name }
            val keyVal = key ?: property.name
            // Key example: owner class app.Settings with property token gives
            // "app.Settings.token". Without an owner the key is just "token".
            encodeAll(kv, (refClassName?.let { "$it.$keyVal" } ?: keyVal) to value)
        }
    }

    /**
     * A null cachedValue means not loaded until the property is assigned, so a null result is
     * decoded again on every read before that.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): V =
        synchronized(this) {
            (cachedValue ?: if (assigned) null else run {
                // The stored key is the property key, prefixed with the owner's class name when there is one.
                var refClassName = thisRef?.let { it::class.java.name }
                var keyVal = key ?: property.name
                if (refClassName != null) {
                    keyVal = "$refClassName.$keyVal"
                }
                if (defaultValue == null) {
                    decodeValue(kv, keyVal, clazz)
                } else {
                    decodeValueOr(kv, keyVal, clazz, defaultValue)
                }
            }.also {
                cachedValue = it
            }) as V
        }

    companion object {

        private val executor: ExecutorService = Executors.newSingleThreadExecutor(EncodeThreadFactory)

        private object EncodeThreadFactory : ThreadFactory {

            override fun newThread(runnable: Runnable) = Thread(runnable).apply {
                name = "Thread for MMKV encode()"
            }
        }
    }
}
