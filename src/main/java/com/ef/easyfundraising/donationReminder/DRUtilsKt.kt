@file:JvmName("DRUtilsKt")

package com.ef.easyfundraising.donationReminder

import android.content.res.Resources

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

val Float.toPx: Float
    get() = (this * Resources.getSystem().displayMetrics.density)
val Float.toDp: Float
    get() = (this / Resources.getSystem().displayMetrics.density)

val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

fun Date.toISOString(): String {
    // The local zone is written as an offset such as +0100, unlike getFromDate, which always
    // formats in UTC.
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
    return sdf.format(this)
}

fun bytesToGB(bytes: Long): Double {
    // Decimal gigabytes rounded half up to two places, so 1,234,567,890 bytes becomes 1.23.
    return BigDecimal(bytes / 1_000_000_000.0).setScale(
        2, RoundingMode.HALF_UP
    ).toDouble()
}

fun getCurrentDateTime(): Date {
    val calendar = Calendar.getInstance()
    return calendar.time
}

fun generateUUID(): String {
    return UUID.randomUUID().toString().replace("-", "")
}

fun Map<String, String>.toJSONString(): String {
    return buildString {
        append("{")
        // Keys and values are not escaped, so a quote in either yields invalid JSON.
        entries.joinTo(this, "") { "\"${it.key}\":\"${it.value}\"," }
        // Drop the trailing comma, if any entry was written
        if (this@toJSONString.isNotEmpty()) {
            deleteCharAt(length - 1)
        }
        append("}")
    }
}

// Function to manually calculate the signal strength level based on RSSI
fun calculateSignalLevelManual(rssi: Int): Int {
    // The linear mapping runs from -100 to -55 dBm, for example -70 gives (30 * 4) / 45 = 2 with
    // integer division.
    return when {
        rssi <= -100 -> 0
        rssi >= -55 -> 4
        else -> (rssi + 100) * 4 / 45
    }
}


/**
 * Returns the time offsetInMinutes before now, for example 30 minutes earlier by default.
 */
fun getFromDate(offsetInMinutes: Int = 30): String {
    // Get the current date and time
    val currentDate = Date()

    // Use Calendar to adjust the time by the offset
    val calendar = Calendar.getInstance().apply {
        time = currentDate
        add(Calendar.MINUTE, -offsetInMinutes)
    }

    // Format it to the required format using SimpleDateFormat
    val sdf =
        SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.UK
        )
    sdf.timeZone = TimeZone.getTimeZone("UTC") // Ensure we are in UTC

    // Return the formatted date string
    return sdf.format(calendar.time)
}
