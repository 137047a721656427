/*
 * Keeps three strings in the default MMKV instance, each defaulting to empty: an app UUID, a first
 * country and the last seen app version name. checkAppVersion resets the UUID and country whenever
 * the stored version differs from the current version name. MMKV must be initialized before this
 * object is first used. If the default instance is null, first access throws
 * IllegalStateException.
 */
package com.wellavio.rose.component

import app.mmkv.MmkvProperty
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.tencent.mmkv.MMKV
import java.util.UUID

object AppInfoStore {
    private val uuidStore: MmkvProperty<String> =
        MmkvProperty<String>(
            "",
            String::class.java,
            "appUUID",
            MMKV.defaultMMKV() ?: throw IllegalStateException("MMKV.defaultMMKV() == null, handle == 0 ")
        )
    private val countryStore: MmkvProperty<String> =
        MmkvProperty<String>(
            "",
            String::class.java,
            "appFirstCountry",
            MMKV.defaultMMKV() ?: throw IllegalStateException("MMKV.defaultMMKV() == null, handle == 0 ")
        )
    private val versionStore: MmkvProperty<String> =
        MmkvProperty<String>(
            "",
            String::class.java,
            "appLastVersion",
            MMKV.defaultMMKV() ?: throw IllegalStateException("MMKV.defaultMMKV() == null, handle == 0 ")
        )

    var appUUID: String by uuidStore
    var appFirstCountry: String by countryStore
    var appLastVersion: String by versionStore

    fun checkAppVersion() {
        // A new UUID and country are stored on every version change, not only once.
        if (appLastVersion != AppUtils.getAppVersionName()) {
            appLastVersion = AppUtils.getAppVersionName()
            appUUID = UUID.randomUUID().toString()
            appFirstCountry = LanguageUtils.getSystemLanguage().country
        }
    }
}
