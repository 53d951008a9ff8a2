/*
 * Converts between Date, epoch millis and the app's text forms of time, using SimpleDateFormat in
 * the default locale and time zone. The pattern constants below are shared by all of its methods.
 * The full seconds form is what server-style strings are parsed from and written to. The short
 * month-day-hour-minute form labels hourly slots. The slot builders emit "label|millis" entries,
 * and formatVisitTime turns a chosen label back into the full form by inferring its year. Each
 * method creates its own formatter, so no formatter instance is shared between calls.
 */
package com.sysarel.zhongtian.helper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeHelper {

    @JvmStatic
    fun goodTimeByCurrentTime(): String {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Hours before 11 get the first label, 11 and 12 the second, 13 to 17 the third, and 18
        // onward the last. For example, 12:59 falls in the second.
        return when {
            hour < 11 -> {
                "上午"
            }
            hour < 13 -> {
                "中午"
            }
            hour < 18 -> {
                "下午"
            }
            else -> {
                "晚上"
            }
        }
    }

    private const val ONLY_TIME_FORMAT = "HH:mm:ss"

    private const val BIRTHDAY_TIME_FORMAT = "yyyy-MM-dd"

    private const val DB_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    private const val VISIT_TIME_FORMAT = "MM月dd HH:mm"

    private const val TASK_NUM_TIME_FORMAT = "HH:mm"

    private const val WATERMARK_TIME_FORMAT = "yyyy.MM.dd HH:mm:ss"

    /**
     * Same pattern as DB_TIME_FORMAT. It is the full form that the visit and invite methods parse
     * and produce.
     */
    private const val WEB_VISIT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    private const val WEB_TASK_TIME_FORMAT = "yyyy-MM-dd HH:mm"

    @JvmStatic
    fun formatWatermarkTime(): String {
        return SimpleDateFormat(
            WATERMARK_TIME_FORMAT,
            Locale.getDefault()
        ).format(Date())
    }

    @JvmStatic
    fun formatDBCreateTime(): String {
        return SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault())
            .format(Date())
    }


    // Entries are "label|millis": hourly slots from the next full hour today
    // up to the current hour two days later
    @JvmStatic
    fun createVisitTime(): MutableList<String> {
        val visitTimeList = mutableListOf<String>()
        // The immediate option always comes first and carries the current millis rather than a
        // slot time.
        visitTimeList.add("尽快上门|${System.currentTimeMillis()}")
        val timeFormat = SimpleDateFormat(
            VISIT_TIME_FORMAT,
            Locale.getDefault()
        )
        for (i in 0..2) {
            val startCalendar = Calendar.getInstance()
            // Adding to DAY_OF_YEAR past the year's last day rolls into the next year, because
            // Calendar is lenient by default.
            startCalendar.set(
                Calendar.DAY_OF_YEAR,
                startCalendar.get(Calendar.DAY_OF_YEAR) + i
            )
            // Today starts at the next full hour. At 14:35 that is 15, giving slots 15:00 to
            // 23:00. During hour 23 startHour is 24, so today adds nothing.
            val startHour = if (i == 0) {
                startCalendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                0
            }
            // On the third day, slots run through the current hour, so at 14:35 the last slot is
            // 14:00 two days ahead. The middle day always covers hours 0 to 23.
            val endHour = if (i == 2) {
                startCalendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                24
            }
            for (hour in startHour until endHour) {
                startCalendar.set(Calendar.HOUR_OF_DAY, hour)
                startCalendar.set(Calendar.MINUTE, 0)
                visitTimeList.add(
                    "${timeFormat.format(startCalendar.time)}|${startCalendar.time.time}"
                )
            }
        }

        return visitTimeList
    }


    /**
     * Builds the same hourly slots as createVisitTime, without the leading immediate entry.
     */
    @JvmStatic
    fun createHandleTime(): MutableList<String> {
        val visitTimeList = mutableListOf<String>()
        val timeFormat = SimpleDateFormat(
            VISIT_TIME_FORMAT,
            Locale.getDefault()
        )
        for (i in 0..2) {
            val startCalendar = Calendar.getInstance()
            startCalendar.set(
                Calendar.DAY_OF_YEAR,
                startCalendar.get(Calendar.DAY_OF_YEAR) + i
            )
            val startHour = if (i == 0) {
                startCalendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                0
            }
            val endHour = if (i == 2) {
                startCalendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                24
            }
            for (hour in startHour until endHour) {
                startCalendar.set(Calendar.HOUR_OF_DAY, hour)
                startCalendar.set(Calendar.MINUTE, 0)
                visitTimeList.add(
                    "${timeFormat.format(startCalendar.time)}|${startCalendar.time.time}"
                )
            }
        }

        return visitTimeList
    }

    /**
     * Builds exactly the same list as createHandleTime.
     */
    @JvmStatic
    fun createHandleDate(): MutableList<String> {
        val visitTimeList = mutableListOf<String>()
        val timeFormat = SimpleDateFormat(
            VISIT_TIME_FORMAT,
            Locale.getDefault()
        )
        for (i in 0..2) {
            val startCalendar = Calendar.getInstance()
            startCalendar.set(
                Calendar.DAY_OF_YEAR,
                startCalendar.get(Calendar.DAY_OF_YEAR) + i
            )
            val startHour = if (i == 0) {
                startCalendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                0
            }
            val endHour = if (i == 2) {
                startCalendar.get(Calendar.HOUR_OF_DAY) + 1
            } else {
                24
            }
            for (hour in startHour until endHour) {
                startCalendar.set(Calendar.HOUR_OF_DAY, hour)
                startCalendar.set(Calendar.MINUTE, 0)
                visitTimeList.add(
                    "${timeFormat.format(startCalendar.time)}|${startCalendar.time.time}"
                )
            }
        }

        return visitTimeList
    }

    @JvmStatic
    fun formatVisitTime(visitTime: String): String {
        // Only the exact immediate label maps to the current time. Any other string must match the
        // slot label pattern, or parse throws ParseException.
        if (visitTime == "尽快上门")
            return SimpleDateFormat(
                WEB_VISIT_TIME_FORMAT,
                Locale.getDefault()
            ).format(Date())
        else {
            // The label has no year. Its slot lies at most two days ahead: in this year, or in the
            // next when its month comes before the current one (labels of January in late December).
            val now = Calendar.getInstance()
            val label = Calendar.getInstance().apply {
                // Parsed alone, the label gets the epoch year, so only its month is read from it.
                time = SimpleDateFormat(VISIT_TIME_FORMAT, Locale.getDefault()).parse(visitTime)!!
            }
            // In December, a label of month 01 gives MONTH 0 < 11, so next year is used. A
            // December label stays in the current year.
            val year = now.get(Calendar.YEAR) + if (label.get(Calendar.MONTH) < now.get(Calendar.MONTH)) 1 else 0
            return SimpleDateFormat(
                WEB_VISIT_TIME_FORMAT,
                Locale.getDefault()
            ).format(
                SimpleDateFormat(
                    "yyyy $VISIT_TIME_FORMAT",
                    Locale.getDefault()
                ).parse("$year $visitTime")!!
            )
        }
    }

    @JvmStatic
    fun formatVisitTime(visitTime: Long): String {
        // The pattern stops at minutes and ":00" is appended, so a time of 09:30 ends in
        // "09:30:00" and the output matches the full seconds layout.
        return SimpleDateFormat(
            WEB_TASK_TIME_FORMAT,
            Locale.getDefault()
        ).format(Date(visitTime))+":00"
    }

    @JvmStatic
    fun formatVisitTime2(visitTime: String?): String {
        // Null or empty input yields an empty string. Otherwise the input must be in the full
        // seconds form, and it is shortened to the slot label form.
        if (visitTime.isNullOrEmpty())
            return ""
        return SimpleDateFormat(
            VISIT_TIME_FORMAT,
            Locale.getDefault()
        ).format(
            SimpleDateFormat(
                WEB_VISIT_TIME_FORMAT,
                Locale.getDefault()
            ).parse(visitTime)!!
        )
    }


    @JvmStatic
    fun formatVisitTime3(visitTime: String?): String {
        // Follows the same input rule as formatVisitTime2, but keeps only the year-month-day part.
        if (visitTime.isNullOrEmpty())
            return ""
        return SimpleDateFormat(
           "yyyy-MM-dd",
            Locale.getDefault()
        ).format(
            SimpleDateFormat(
                WEB_VISIT_TIME_FORMAT,
                Locale.getDefault()
            ).parse(visitTime)!!
        )
    }

    @JvmStatic
    fun formatTaskNumTime(time: String?): String {
        if (time.isNullOrEmpty())
            return ""
        // Parsing stops after the minutes, so a full string with trailing seconds also parses. The
        // output keeps only hour and minute.
        val date = SimpleDateFormat(WEB_TASK_TIME_FORMAT, Locale.getDefault()).parse(time) ?: Date()
        return SimpleDateFormat(
            TASK_NUM_TIME_FORMAT,
            Locale.getDefault()
        ).format(date)
    }

    @JvmStatic
    fun parseTime(time: String?): Long {
        // Null or empty input gives 0. Other strings are read in the full seconds form.
        if (time.isNullOrEmpty()) return 0L
        //如果没有时分秒则，设置23:59:59
        return SimpleDateFormat(
            WEB_VISIT_TIME_FORMAT,
            Locale.getDefault()
        ).parse(
            if (time.length == 10) {
                "$time 23:59:59"
            } else {
                time
            }
        )?.time ?: 0
    }

    @JvmStatic
    fun formatInviteTime(date: Date): String {
        // Writes the full form with seconds.
        return SimpleDateFormat(
            WEB_VISIT_TIME_FORMAT, Locale.getDefault()
        ).format(date)
    }

    @JvmStatic
    fun formatInviteTime2(date: Date): String {
        // Stops at minutes without appending seconds, unlike formatVisitTime(Long).
        return SimpleDateFormat(
            WEB_TASK_TIME_FORMAT, Locale.getDefault()
        ).format(date)
    }

    @JvmStatic
    fun formatRemainTime(remainTime: Long, showDay:Boolean=false): String {
        // Integer division truncates at each step, so leftover seconds are dropped.
        val day = remainTime / (1000 * 60 * 60 * 24)
        val hour = (remainTime - day * 1000 * 60 * 60 * 24) / (1000 * 60 * 60)
        val min =
            (remainTime - day * 1000 * 60 * 60 * 24 - hour * 1000 * 60 * 60) / (1000 * 60)
        // For example, 90,061,000 ms is 1 day 1 h 1 min 1 s. Without showDay the result is
        // 25小时1分钟. With showDay, the nonzero remainder rounds up to 2天, while exactly 86,400,000
        // gives 1天. Under one day, both branches show hours and minutes.
        if(showDay){
            if(day>0){
                return "${if(remainTime % (1000 * 60 * 60 * 24)>0){day+1}else{day}}天"
            }else{
                return "${hour+day*24}小时${min}分钟"
            }
        }else {
            return "${hour+day*24}小时${min}分钟"
        }
    }

    @JvmStatic
    fun formatBirthday(date: Date): String {
        return SimpleDateFormat(BIRTHDAY_TIME_FORMAT, Locale.getDefault()).format(date)
    }
    @JvmStatic
    fun formatOnlyTime(date: Date): String {
        return SimpleDateFormat(ONLY_TIME_FORMAT, Locale.getDefault()).format(date)
    }

    @JvmStatic
    fun parseTimeStamp(date: String): Long {
        // Unlike parseTime, empty or malformed input is not mapped to 0. parse throws
        // ParseException, and a null result becomes a NullPointerException.
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).parse(date)?.time ?: throw NullPointerException()
    }

}
