/*
 * Reads an ad configuration JSON and answers lookups against it. It prefers a string saved in MMKV
 * and falls back to a bundled asset. Each getter re-reads and re-parses the whole JSON on every
 * call, so a saveFbAdConfig call takes effect on the next lookup with no reload step. findConfigs
 * keeps the entries of a placement whose uiType matches a requested AdUiType, ordered by ascending
 * sort. Parse failures are swallowed: the int getters fall back to Int.MAX_VALUE and findConfigs
 * to an empty list.
 */
package ad

import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.LogUtils
import com.tencent.mmkv.MMKV
import app.mmkv.MmkvProperty
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AdConfigManager {

    /**
     * Stored in the default MMKV instance under "cachedFbAdConfig" and empty until saveFbAdConfig
     * runs; the delegate throws while the object is being initialized if MMKV has no default
     * instance.
     */
    private var cachedFbAdConfig: String by MmkvProperty(
        "",
        String::class.java,
        "cachedFbAdConfig",
        MMKV.defaultMMKV() ?: throw IllegalStateException("MMKV.defaultMMKV() == null, handle == 0 ")
    )

    // Falls back to the bundled asset when no remote config has been stored yet.
    private fun loadConfigJson(): String {
        var toParse: String = cachedFbAdConfig
        if (toParse.isBlank()) {
            LogUtils.dTag("PinkApp[AD]", "not got remote config, use local")
            toParse = ResourceUtils.readAssets2String("release_local_ad_config.json")
        }
        return toParse
    }

    fun getUuucC(): Int {
        // Stays Int.MAX_VALUE when the JSON is malformed or lacks "uuuc_c", because every
        // exception is discarded.
        var result: Int = Int.MAX_VALUE
        try {
            result = JSONObject(loadConfigJson()).getInt("uuuc_c")
        } catch (e: Exception) {
        }
        return result
    }

    fun getUuusS(): Int {
        // Same fallback as getUuucC, for the "uuus_s" key.
        var result: Int = Int.MAX_VALUE
        try {
            result = JSONObject(loadConfigJson()).getInt("uuus_s")
        } catch (e: Exception) {
        }
        return result
    }

    fun findConfigs(placement: AdPlacement, uiTypes: List<AdUiType>): List<MobileAdConfigInfo> {
        try {
            val configs: MutableList<MobileAdConfigInfo> = mutableListOf()
            // Throws when the placement key is absent, which lands in the catch below and yields
            // an empty list.
            val jsonArray: JSONArray =
                JSONObject(loadConfigJson()).getJSONArray(placement.key)
            val based: Int = jsonArray.length()
            LogUtils.dTag(
                "PinkApp[AD]",
                "start using the config of ${placement.key}: size=$based, detail=$jsonArray"
            )
            var index = 0
            var found = 0
            // The guard matters because the do-while body runs before its condition, and
            // getJSONObject(0) on an empty array would throw.
            if (based > 0) {
                do {
                    val info: MobileAdConfigInfo = MobileAdConfigInfo.parse(
                        jsonArray.getJSONObject(index++)
                    )
                    // An entry is added once per matching element of uiTypes, so duplicates
                    // multiply it; for example, uiTypes [NATIVE, NATIVE] with one "n" entry gives
                    // two results and found=2.
                    for (uiType in uiTypes) {
                        if (uiType.key == info.uiType) {
                            configs += info
                            found++
                        }
                    }
                } while (index < based)
            }
            LogUtils.dTag("PinkApp[AD]", "find $found suitable configs, total=$based")
            // The sort is stable, so entries with equal sort values keep their array order.
            return configs.sortedWith(ConfigSortComparator()).toList()
        } catch (error: Exception) {
            LogUtils.eTag("PinkApp[AD]", "error: ${error.message}")
            return emptyList()
        }
    }

    fun saveFbAdConfig(configJson: String) {
        LogUtils.dTag("PinkApp[AD]", "result=$configJson")
        cachedFbAdConfig = configJson
        // Reads back through the delegate to log whether the stored value equals the input.
        LogUtils.dTag("PinkApp[AD]", "write fb ad config: result=${cachedFbAdConfig == configJson}")
    }

    /**
     * One parsed entry of a placement array; equals and hashCode cover all four fields, including
     * the private platform.
     */
    class MobileAdConfigInfo(
        private val platform: String,
        val requestId: String,
        val uiType: String,
        val sort: Int,
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MobileAdConfigInfo) return false

            if (platform != other.platform) return false
            if (requestId != other.requestId) return false
            if (uiType != other.uiType) return false
            return sort == other.sort
        }

        override fun hashCode(): Int {
            var result = platform.hashCode()
            result = 31 * result + requestId.hashCode()
            result = 31 * result + uiType.hashCode()
            result = 31 * result + sort
            return result
        }

        override fun toString(): String {
            return "MobileAdConfigInfo(platform=$platform, requestId=$requestId, uiType=$uiType, sort=$sort)"
        }

        companion object {
            /**
             * getString and getInt throw when a key is missing or has the wrong type, which
             * findConfigs catches.
             */
            @Throws(JSONException::class)
            fun parse(json: JSONObject): MobileAdConfigInfo {
                val platform = json.getString("dls")
                val requestId = json.getString("ltof")
                val uiType = json.getString("odkg")
                val sort = json.getInt("nbm")

                return MobileAdConfigInfo(
                    platform,
                    requestId,
                    uiType,
                    sort
                )
            }
        }
    }

    /**
     * Orders ascending by sort; for example, sorts 3, 1, 2 come out as 1, 2, 3.
     */
    class ConfigSortComparator : Comparator<MobileAdConfigInfo> {
        override fun compare(first: MobileAdConfigInfo, second: MobileAdConfigInfo) =
            compareValues(first.sort, second.sort)
    }

    /**
     * The key is compared against MobileAdConfigInfo.uiType in findConfigs.
     */
    enum class AdUiType(val key: String) {
        NATIVE("n"), INTER("i"), OPEN("o")
    }

    /**
     * The key names the top-level JSON array that findConfigs reads for this placement.
     */
    enum class AdPlacement(val key: String) {
        OPEN("uuu_oksd"),
        HOME_NATIVE("uuu_nksx"),
        CONNECT_RESULT_NATIVE("uuu_noad"),
        CONNECTIVITY_INTER("uuu_insf")
    }

}
