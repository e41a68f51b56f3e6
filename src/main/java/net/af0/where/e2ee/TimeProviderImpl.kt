/*
 * Supplies JVM time and formatting. The platform functions read System.currentTimeMillis, and
 * seconds come from integer division, so they are truncated. The other two functions return
 * whatever DefaultTimeProvider.INSTANCE reports.
 */
package net.af0.where.e2ee

import java.text.DateFormat
import java.util.Date

fun platformCurrentTimeMillis(): Long = System.currentTimeMillis()

fun platformCurrentTimeSeconds(): Long = System.currentTimeMillis() / 1000

fun platformFormatLocalTime(epochMillis: Long): String =
    DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(epochMillis))

fun currentTimeMillis(): Long = DefaultTimeProvider.INSTANCE.currentTimeMillis()

fun currentTimeSeconds(): Long = DefaultTimeProvider.INSTANCE.currentTimeSeconds()
