/*
 * Initializes MMKV with logging off from this content provider's onCreate, using the provider's
 * context. The provider serves no data: query, getType and insert return null, and delete and
 * update return zero.
 */
package com.drake.serialize.init

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.database.Cursor
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel

class InitContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // If context is null, MMKV is not initialized here.
        context?.let {
            val level = MMKVLogLevel.LevelNone //这个值仅供参考
            MMKV.initialize(it, level)
        }
        // Returning false tells the system the provider did not load, but MMKV initialization has
        // already run by this point.
        return false
    }


    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(
        uri: Uri, contentValues: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0
}
