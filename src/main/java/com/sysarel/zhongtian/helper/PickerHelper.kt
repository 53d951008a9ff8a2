/*
 * Builds preconfigured wheel pickers from two libraries. The Bigkoo builders return option or date
 * pickers that attach to the activity's content view and show a layout the caller fills in. The
 * TimePicker.Builder methods return a dialog. Every Bigkoo builder uses the same styling chain
 * (text size 16, black center text, line spacing 2, divider color 0); they differ only in layout,
 * date range, initial date, visible columns and labels. The dialog builders style each column
 * through an interceptor that shares one center decoration, then cast the result to
 * DefaultPickerDialog to restyle its title. No state is kept between calls.
 */
package com.sysarel.zhongtian.helper

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.sysarel.zhongtian.R
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic
import org.jaaksi.pickerview.dialog.DefaultPickerDialog
import org.jaaksi.pickerview.picker.BasePicker
import org.jaaksi.pickerview.picker.TimePicker
import org.jaaksi.pickerview.widget.DefaultCenterDecoration
import org.jaaksi.pickerview.widget.PickerView

object PickerHelper {

    /**
     * Returns a built but unshown options picker for String items using the visit-time layout,
     * with no items set here. The root view of that layout goes to callback so the caller can bind
     * its own controls, and the chosen options are reported to listener.
     */
    @JvmStatic
    fun buildVisitTimePicker(
        context: Activity,
        listener: OnOptionsSelectListener,
        callback: (View) -> Unit
    ): OptionsPickerView<String> {
        // setDecorView looks up the activity's android.R.id.content group at build time, and the
        // picker is placed inside that group.
        return OptionsPickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_visit_time_options, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }

    /**
     * Same layout and styling as buildVisitTimePicker; only the item type differs, Any instead of
     * String.
     */
    @JvmStatic
    fun buildCityPicker(
        context: Activity,
        listener: OnOptionsSelectListener,
        callback: (View) -> Unit
    ): OptionsPickerView<Any> {
        return OptionsPickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_visit_time_options, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }

    @JvmStatic
    fun buildTimePicker(
        context: Activity,
        listener: OnTimeSelectListener,
        callback: (View) -> Unit
    ): TimePickerView {
        // The range runs from a date in 1970 up to the current moment. Only year, month and day
        // are set on start, so its time of day is whatever getInstance returned.
        val start = Calendar.getInstance().apply {
            set(1970, 1, 1); };
        val end = Calendar.getInstance().apply { time = Date() };
        // Only the year, month and day columns are shown, with empty labels; both the flags and
        // the labels follow the order year, month, day, hour, minute, second. The picker opens on
        // end, so the wheel starts at today.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(start, end)
            .setDate(end)
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }
    @JvmStatic
    fun buildDatePicker(
        context: Activity,
        listener: OnTimeSelectListener,
        callback: (View) -> Unit
    ): TimePickerView {
        // The range runs from now to a day in 2040 and the picker opens on now, so past dates
        // can't be chosen.
        val start = Calendar.getInstance()
        val end = Calendar.getInstance().apply { set(2040, 1, 1) };
        // Same three date columns as buildTimePicker, but labelled with the Chinese unit
        // characters for year, month and day.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setLabel("年", "月", "日", "", "", "")
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(start, end)
            .setDate(start)
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }
    @JvmStatic
    fun buildTimePicker2(
        context: Activity,
        listener: OnTimeSelectListener,
        callback: (View) -> Unit
    ): TimePickerView {
        // The picker opens on the current moment and allows dates up to 2050.
        val start = Calendar.getInstance().apply { time = Date() };
        val end = Calendar.getInstance().apply { set(2050, 1, 1) };
        // The year through minute columns are shown and seconds are hidden; all labels are empty.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(start, end)
            .setDate(start)
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }

    @JvmStatic
    fun buildTimePicker3(
        context: Activity,
        listener: OnTimeSelectListener,
        callback: (View) -> Unit
    ): TimePickerView {
        // Future-only range: start is the current moment and is also the initial selection.
        val start = Calendar.getInstance().apply { time = Date() };
        // The end keeps the month and day of start and only sets the year to 2050. Its time of day
        // is still the one from getInstance.
        val end = Calendar.getInstance().apply {
            set(
                2050,
                start.get(Calendar.MONTH),
                start.get(Calendar.DATE)
            )
        };
        // All six columns are shown, seconds included.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setLabel("", "", "", "", "", "")
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .setRangDate(start, end)
            .setDate(start)
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }

    @JvmStatic
    fun buildTimePicker4(
        context: Activity,
        listener: OnTimeSelectListener,
        callback: (View) -> Unit
    ): TimePickerView {
        val start = Calendar.getInstance()
        // end is December 31, 2050, because Calendar months are zero-based (11 is the twelfth
        // month). Its time of day stays that of the getInstance call.
        val end = Calendar.getInstance().apply { set(2050, 11, 31) };
        // Year through minute columns with Chinese unit labels; the picker opens on now, which is
        // the start of the range.
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time_picker, object : CustomListener {
                override fun customLayout(view: View) {
                    callback(view)
                }
            })
            .setLabel("年", "月", "日", "时", "分", "")
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(start, end)
            .setDate(start)
            .setDecorView(context.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setContentTextSize(16)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.colorBlack))
            .setLineSpacingMultiplier(2f)
            .setDividerColor(0)
            .build();
    }

    /**
     * Builds a dialog time picker covering now through 2050 and returns it, or null when the built
     * dialog isn't a DefaultPickerDialog. No selected date is set here.
     */
    @JvmStatic
    fun buildTimePicker5(
        context: Activity,
        listener: TimePicker.OnTimeSelectListener,
    ): DefaultPickerDialog? {
        val start = Calendar.getInstance().apply { time = Date() };
        val end = Calendar.getInstance().apply { set(2050, 1, 1) };
        // One decoration instance is created and handed to every column the interceptor receives,
        // so all columns draw the same divider lines.
        val decoration = DefaultCenterDecoration(context)
        decoration.setLineColor(ContextCompat.getColor(context, R.color.colorDivider))
            .setLineWidth(0.5f)
        val pickerDialog = TimePicker.Builder(
            context,
            31,
            listener
        )
        .setInterceptor(object : BasePicker.Interceptor {
            // Runs for each PickerView the builder passes in, restyling its text and attaching the
            // shared decoration.
            override fun intercept(
                pickerView: PickerView<Any?>,
                params: LinearLayout.LayoutParams?
            ) {
                // 设置文字颜色,第一个为选中区域,第二个为其它区域
                pickerView.setColor(
                    ContextCompat.getColor(context, R.color.colorBlack),
                    ContextCompat.getColor(context, R.color.colorBlack60)
                )
                // 设置选中,非选中区域的字体大小
                pickerView.setTextSize(16, 20)
                pickerView.setCenterDecoration(decoration)
            }

        })
            .setRangDate(start.timeInMillis, end.timeInMillis)
            .create()
            .dialog()
        // as? gives null instead of throwing when dialog() returns another type; the safe calls
        // below then skip the title styling and the method returns null.
        var dialog = pickerDialog as? DefaultPickerDialog;
        // The title turns black and bold; these calls do nothing when the dialog or its titleView
        // is null.
        dialog?.titleView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog?.titleView?.setTypeface(Typeface.DEFAULT_BOLD)
        return dialog;
    }



    /**
     * Variant that takes a caller-given range in epoch milliseconds, styled like buildTimePicker5.
     * checkStart picks the initial selection: with start = 1000 and end = 5000, the default false
     * opens on 5000 and true opens on 1000.
     */
    @JvmStatic
    fun buildTimePicker(
        context: Activity,
        start: Long,
        end: Long,
        listener: TimePicker.OnTimeSelectListener,
        checkStart: Boolean = false
    ): DefaultPickerDialog? {
        val decoration = DefaultCenterDecoration(context)
        decoration.setLineColor(ContextCompat.getColor(context, R.color.colorDivider))
            .setLineWidth(0.5f)
        val pickerDialog = TimePicker.Builder(
            context,
            31,
            listener
        )
            .setInterceptor(object : BasePicker.Interceptor {
                override fun intercept(
                    pickerView: PickerView<Any?>,
                    params: LinearLayout.LayoutParams?
                ) {
                    // 设置文字颜色,第一个为选中区域,第二个为其它区域
                    pickerView.setColor(
                        ContextCompat.getColor(context, R.color.colorBlack),
                        ContextCompat.getColor(context, R.color.colorBlack60)
                    )
                    // 设置选中,非选中区域的字体大小
                    pickerView.setTextSize(16, 20)
                    pickerView.setCenterDecoration(decoration)
                }

            })
            .setRangDate(start, end)
            .setSelectedDate(if (checkStart) start else end)
            .create()
            .dialog()
        // Same null handling as buildTimePicker5: a dialog of another type leads to a null return.
        var dialog = pickerDialog as? DefaultPickerDialog;
        dialog?.titleView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog?.titleView?.setTypeface(Typeface.DEFAULT_BOLD)
        return dialog;
    }


    /**
     * Same as the buildTimePicker overload that takes start and end, except that 30 instead of 31
     * is passed to TimePicker.Builder.
     */
    @JvmStatic
    fun buildTimePicker6(
        context: Activity,
        start: Long,
        end: Long,
        listener: TimePicker.OnTimeSelectListener,
        checkStart: Boolean = false
    ): DefaultPickerDialog? {
        val decoration = DefaultCenterDecoration(context)
        decoration.setLineColor(ContextCompat.getColor(context, R.color.colorDivider))
            .setLineWidth(0.5f)
        val pickerDialog = TimePicker.Builder(
            context,
            30,
            listener
        )
            .setInterceptor(object : BasePicker.Interceptor {
                override fun intercept(
                    pickerView: PickerView<Any?>,
                    params: LinearLayout.LayoutParams?
                ) {
                    // 设置文字颜色,第一个为选中区域,第二个为其它区域
                    pickerView.setColor(
                        ContextCompat.getColor(context, R.color.colorBlack),
                        ContextCompat.getColor(context, R.color.colorBlack60)
                    )
                    // 设置选中,非选中区域的字体大小
                    pickerView.setTextSize(16, 20)
                    pickerView.setCenterDecoration(decoration)
                }

            })
            .setRangDate(start, end)
            .setSelectedDate(if (checkStart) start else end)
            .create()
            .dialog()
        // Returns null when the dialog isn't a DefaultPickerDialog, as the other dialog builders
        // do.
        var dialog = pickerDialog as? DefaultPickerDialog;
        dialog?.titleView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog?.titleView?.setTypeface(Typeface.DEFAULT_BOLD)
        return dialog;
    }

}
