/*
 * Keeps per-day counters of ad shows and clicks in MMKV and compares them with limits read from
 * AdConfigManager. Every public method first calls startToday, so a stored day that differs from
 * today resets both counters before any read or increment. Within one day the counts survive
 * restarts. All callers share the one instance from instance().
 */
package ad

import app.mmkv.MmkvProperty
import com.tencent.mmkv.MMKV
import java.time.LocalDate

/**
 * Counts the full-screen ads shown and clicked today, kept in MMKV; a new day starts both at 0.
 */
class AdLimits private constructor() {
    private val kv: MMKV =
        MMKV.defaultMMKV() ?: throw IllegalStateException("MMKV.defaultMMKV() == null, handle == 0 ")
    private var countDay: String by MmkvProperty("", String::class.java, "adCountDay", kv)
    private var showCount: Int by MmkvProperty(0, Int::class.java, "adShowCount", kv)
    private var clickCount: Int by MmkvProperty(0, Int::class.java, "adClickCount", kv)

    fun isShowLimited(): Boolean {
        startToday()
        return showCount >= AdConfigManager.getUuusS()
    }

    fun isClickLimited(): Boolean {
        startToday()
        return clickCount >= AdConfigManager.getUuucC()
    }

    fun countShow() {
        startToday()
        showCount += 1
    }

    fun countClick() {
        startToday()
        clickCount += 1
    }

    /**
     * The date is compared as text from LocalDate.now(), so any change of date, forward or back,
     * resets both counters.
     */
    private fun startToday() {
        val today = LocalDate.now().toString()
        if (countDay != today) {
            countDay = today
            showCount = 0
            clickCount = 0
        }
    }

    companion object {
        private val limits by lazy { AdLimits() }

        fun instance(): AdLimits = limits
    }
}
