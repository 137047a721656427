// Stand-in for MMKV (com.tencent.mmkv): its native library does not load on the JVM. A small
// persistent key-value store with the members this app calls; the values are kept in one file
// under the app's files folder, so they outlive a restart of the app.
package com.tencent.mmkv

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

class MMKV private constructor(private val file: File) {
    private val values: MutableMap<String, ByteArray> = read()

    @Synchronized
    fun encode(key: String, value: ByteArray?): Boolean {
        if (value == null) values.remove(key) else values[key] = value
        // Each change rewrites the whole file in this stub, unlike MMKV, which appends it to a
        // memory-mapped file.
        write()
        return true
    }

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return encode(key, null as ByteArray?)
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return encode(key, parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    @Synchronized
    fun decodeBytes(key: String): ByteArray? = values[key]

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? =
        decodeParcelable(key, tClass, null)

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T?): T? {
        val bytes = decodeBytes(key) ?: return defaultValue
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            (tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>).createFromParcel(parcel)
        } catch (e: Exception) {
            defaultValue
        } finally {
            parcel.recycle()
        }
    }

    @Synchronized
    fun remove(key: String) {
        values.remove(key)
        write()
    }

    private fun read(): MutableMap<String, ByteArray> {
        val map = HashMap<String, ByteArray>()
        if (!file.exists()) return map
        DataInputStream(file.inputStream().buffered()).use { input ->
            repeat(input.readInt()) {
                val key = input.readUTF()
                map[key] = ByteArray(input.readInt()).also { input.readFully(it) }
            }
        }
        return map
    }

    private fun write() {
        file.parentFile?.mkdirs()
        DataOutputStream(file.outputStream().buffered()).use { output ->
            output.writeInt(values.size)
            values.forEach { (key, value) ->
                output.writeUTF(key)
                output.writeInt(value.size)
                output.write(value)
            }
        }
    }

    companion object {
        private var rootDir: File? = null
        private var defaultInstance: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String = initialize(context, MMKVLogLevel.LevelInfo)

        @JvmStatic
        @Synchronized
        fun initialize(context: Context, logLevel: MMKVLogLevel): String {
            // The log level is ignored in this stub, unlike MMKV, which sets its logging to that
            // level.
            val dir = File(context.filesDir, "mmkv")
            if (dir != rootDir) {
                rootDir = dir
                defaultInstance = null
            }
            return dir.path
        }

        /**
         * Null until initialize has run, as the real one has no handle then.
         */
        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV? {
            val dir = rootDir ?: return null
            return defaultInstance ?: MMKV(File(dir, "mmkv.default")).also { defaultInstance = it }
        }
    }
}
