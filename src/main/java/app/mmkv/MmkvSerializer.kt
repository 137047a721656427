/*
 * Reads and writes MMKV values, storing Parcelable values through MMKV's Parcelable support and
 * all other values as Java-serialized bytes. encodeAll writes, and decodeValue or decodeValueOr
 * read. Each picks the encoding by whether the value or class is Parcelable, so a key must be read
 * as the same kind it was written as.
 */
package app.mmkv

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

private fun <T> decodeObject(mmkv: MMKV, key: String): T? {
    val data = mmkv.decodeBytes(key) ?: return null
    try {
        ByteArrayInputStream(data).use { stream ->
            ObjectInputStream(stream).use { objectInput ->
                @Suppress("UNCHECKED_CAST")
                return objectInput.readObject() as T
            }
        }
    } catch (e: Exception) {
        // A missing key and bytes that fail to deserialize both return null, and only the failure
        // is logged.
        e.printStackTrace()
    }
    return null
}

private fun <T> decodeObjectOr(mmkv: MMKV, key: String, defaultValue: T): T {
    val data = mmkv.decodeBytes(key) ?: return defaultValue
    try {
        ByteArrayInputStream(data).use { stream ->
            ObjectInputStream(stream).use { objectInput ->
                @Suppress("UNCHECKED_CAST")
                return objectInput.readObject() as T
            }
        }
    } catch (e: Exception) {
        // Unlike decodeObject, a failed decode is not logged and returns the default.
        return defaultValue
    }
}

fun <T> decodeValue(mmkv: MMKV, key: String, clazz: Class<T>): T? {
    return if (Parcelable::class.java.isAssignableFrom(clazz)) {
        @Suppress("UNCHECKED_CAST")
        mmkv.decodeParcelable(key, clazz as Class<Parcelable>) as? T
    } else {
        decodeObject(mmkv, key)
    }
}

fun <T> decodeValueOr(mmkv: MMKV, key: String, clazz: Class<T>, defaultValue: T): T? {
    return if (Parcelable::class.java.isAssignableFrom(clazz)) {
        @Suppress("UNCHECKED_CAST")
        mmkv.decodeParcelable(key, clazz as Class<Parcelable>, defaultValue as Parcelable) as? T
    } else {
        decodeObjectOr(mmkv, key, defaultValue)
    }
}

private fun encodeObject(mmkv: MMKV, key: String, value: Any?) {
    if (value == null) {
        mmkv.remove(key)
        return
    }
    try {
        ByteArrayOutputStream().use { stream ->
            ObjectOutputStream(stream).use { objectOutput ->
                objectOutput.writeObject(value)
                mmkv.encode(key, stream.toByteArray())
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun encodeAll(mmkv: MMKV, vararg pairs: Pair<String, Any?>) {
    pairs.forEach { (k, v) ->
        if (v == null) {
            // A null value deletes the key, so a later decode finds it missing and returns null or
            // the default.
            mmkv.remove(k)
        } else {
            // A value that is neither Parcelable nor Serializable makes writeObject throw, so
            // encodeObject logs the error and writes nothing.
            if (v is Parcelable) {
                mmkv.encode(k, v)
            } else {
                encodeObject(mmkv, k, v)
            }
        }
    }
}
