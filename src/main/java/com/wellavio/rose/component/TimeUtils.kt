/*
 * Formats a millisecond duration as hh:mm:ss. splitDuration derives the hour, minute and second,
 * and padZero adds a leading zero to single digits.
 */
package com.wellavio.rose.component

fun String.padZero(): String {
    return if (this.length < 2) {
        "0$this"
    } else {
        this
    }
}

fun splitDuration(duration: Long): LongArray {
    // 毫秒级别的秒、分、小时
    val second: Long = duration % (1000 * 60) / 1000L
    val minute: Long = duration % (1000 * 60 * 60) / (1000 * 60L)
    // Hours wrap every 24. For example, 90,061,000 ms (25h 1m 1s) gives hour 1, minute 1 and
    // second 1, which formats as 01:01:01.
    val hour: Long = duration % (1000 * 60 * 60 * 24) / (1000 * 60 * 60L)
    return longArrayOf(hour, minute, second)
}

public fun formatDuration(duration: Long): String {
    val timeList: LongArray = splitDuration(duration)
    return "${timeList[0].toString().padZero()}:${timeList[1].toString().padZero()}:${timeList[2].toString().padZero()}"
}
