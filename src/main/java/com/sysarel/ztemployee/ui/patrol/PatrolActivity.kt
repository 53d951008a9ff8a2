/*
 * Shows a month calendar of patrol work for one property taken from the launching intent. On
 * creation it selects today, wires the arrow buttons and month title to the calendar, and asks
 * PatrolViewModel for task counts. The observer shows today's count and marks every upcoming date
 * on the calendar. Tapping a marked date opens PatrolTaskActivity with the property and that date
 * as yyyy-MM-dd. onNewIntent runs the same query again.
 */
package com.sysarel.ztemployee.ui.patrol

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.StatusBarHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.PatrolViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_patrol.*
import org.jetbrains.anko.startActivity

/**
 * @Description: 巡查主页
 */
class PatrolActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(PatrolViewModel::class.java)
    }

    private val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }

    /**
     * Turns each millisecond timestamp from the upcoming list into yyyy-MM-dd text, so it can be
     * split into year, month and day.
     */
    private val dataFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    override fun getLayoutResId(): Int {
        return R.layout.activity_patrol
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarDarkMode(this)
        simpleToolbar.setNavigationOnClickListener { finish() }
        val instance = java.util.Calendar.getInstance()
        val schemeCalendar = Calendar()
        schemeCalendar.year = instance.get(java.util.Calendar.YEAR)
        // java.util.Calendar counts months from zero, while the calendar view counts from one, so
        // MONTH 0 becomes month 1.
        schemeCalendar.month = instance.get(java.util.Calendar.MONTH) + 1
        schemeCalendar.day = instance.get(java.util.Calendar.DAY_OF_MONTH)
        calendarView?.setSelectStartCalendar(schemeCalendar)
        tv_date.text = "${calendarView.curYear}年${calendarView.curMonth}月"
        iv_pre.setOnClickListener {
            calendarView.scrollToPre()
        }
        iv_next.setOnClickListener {
            calendarView.scrollToNext()
        }
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                tv_date.text = "${year}年${month}月"
            }
        })
        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                // Returning true for every date sends each tap to onCalendarInterceptClick instead
                // of a normal selection.
                return true
            }

            override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
                if (calendar.hasScheme()) {
                    // Pads month and day to two digits, so month 3 and day 7 give "-03-07".
                    val time = "${calendar.year}-${if (calendar.month > 9) calendar.month else "0${calendar.month}"}-${if (calendar.day > 9) calendar.day else "0${calendar.day}"}"
                    startActivity<PatrolTaskActivity>("property" to  property, "time" to time)
                }
            }
        })
        viewModel.taskNumViewModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                tv_today.text = "今日待办:  ${it.data?.today}项"
                // upcoming holds comma-separated millisecond timestamps. Empty pieces, such as one
                // after a trailing comma, are skipped below.
                val dates = it.data?.upcoming?.split(",")
                val calendarMaps = LinkedHashMap<String, Calendar>()
                dates?.forEach { dateStr ->
                    if (!TextUtils.isEmpty(dateStr)) {
                        // toLong throws on any entry that is not numeric.
                        val dateStrFormat = dataFormat.format(dateStr.toLong())
                        val split = dateStrFormat.split("-")
                        val calendar = Calendar()
                        if (split.size == 3) {
                            calendar.year = split[0].toInt()
                            calendar.month = split[1].toInt()
                            calendar.day = split[2].toInt()
                            // The map is keyed by the calendar's string form, so a repeated key
                            // replaces the earlier entry.
                            calendarMaps[calendar.toString()] = calendar
                        }

                    }
                }
                // Dates marked here are the ones that pass the hasScheme check in the click
                // handler.
                calendarView?.setSchemeDate(calendarMaps)
            }
        })
        // A null property sends an empty id.
        val propId = property?.id ?: ""
        viewModel.queryPatrolTaskNum(propId)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Re-queries the counts when the activity receives a new intent, refreshing today's count
        // and the date marks.
        val propId = property?.id ?: ""
        viewModel.queryPatrolTaskNum(propId)
    }
}
