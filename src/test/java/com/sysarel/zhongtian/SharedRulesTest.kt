/*
 * Robolectric tests of the shared helpers: how SimpleSubscriber turns replies and errors into an
 * HttpResult, TimeHelper's visit slots and remaining-time texts, ImageAdapter's upload slot,
 * GlideHelper's rounding, PickerHelper's year wheel, and a BaseViewModel request that fails with
 * no observer. The outcome helper drives a subscriber by hand and returns what its callback got,
 * so each case is checked without a real network call.
 */
package com.sysarel.zhongtian

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.luck.picture.lib.tools.ScreenUtils
import com.sysarel.zhongtian.adapter.ImageAdapter
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.net.DataThrowable
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.io.File
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Calendar
import java.util.Date

/** The rules of the shared package that every screen's requests and the repair/visit forms rest on. */
@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {

    /**
     * The callback must fire during feed; if it does not, got stays null and the !! fails the
     * test.
     */
    private fun outcome(feed: (SimpleSubscriber<String>) -> Unit): HttpResult<out String> {
        var got: HttpResult<out String>? = null
        feed(SimpleSubscriber<String>().callback { got = it })
        return got!!
    }

    @Test
    fun expiredTokenAnswersBecomeOneMessageAndTheTokenBroadcast() {
        var broadcasts = 0
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { broadcasts++ }
        }, IntentFilter("action_token_invalid"))
        // Both 600 and 700 count as an expired token: the message is replaced, data is dropped and
        // one broadcast is sent per reply.
        for (status in listOf(600, 700)) {
            val result = outcome { it.onNext(HttpResult(status, "token无效", "x")) }
            assertEquals(status, result.status)
            assertEquals("token过期，请重新登录", result.msg)
            assertNull(result.data)
        }
        // A 200 passes its data through and sends no broadcast, so two broadcasts are expected in
        // all.
        assertEquals("x", outcome { it.onNext(HttpResult(200, "ok", "x")) }.data)
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must run
        // before the count is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, broadcasts)
    }

    @Test
    fun failuresKeepTheirCodeWithTheGenericMessage() {
        val generic = RuntimeEnvironment.getApplication().getString(R.string.network_connect_error_try_again_later)
        val http500 = HttpException(Response.error<String>(500, ResponseBody.create(MediaType.parse("text/plain"), "boom")))
        // Each error is paired with the status it must yield: timeout 408, socket 101, an HTTP
        // error keeps its own code (500), and any other error 10001.
        val codes = listOf(SocketTimeoutException() to 408, SocketException() to 101, http500 to 500, IllegalStateException() to 10001)
        for ((error, code) in codes) {
            val result = outcome { it.onError(error) }
            assertEquals(code, result.status)
            assertEquals(generic, result.msg)
        }
        // an answer that can't be read arrives as a 200 with nothing in it
        val unreadable = outcome { it.onError(DataThrowable("<html>", IllegalStateException())) }
        // Unlike the errors above, an unreadable body is reported as status 200 with no message.
        assertEquals(200, unreadable.status)
        assertNull(unreadable.msg)
    }

    @Test
    fun visitTimeSlotsAreTheNextFullHoursUpToTwoDays() {
        val slots = TimeHelper.createVisitTime()
        assertTrue(slots.first().startsWith("尽快上门|"))
        // from the next full hour today to the current hour in two days: always 48 hourly slots
        assertEquals(49, slots.size)
        // drop(1) skips the "as soon as possible" entry; the rest are turned into whole minutes so
        // neighbours can be compared.
        val times = slots.drop(1).map { it.substringAfter('|').toLong() / 60_000 }
        assertTrue(times.zipWithNext().all { (a, b) -> b - a == 60L })
        // Allows one minute of slack, so the check does not depend on the exact second the test
        // runs.
        assertTrue(times.first() * 60_000 > System.currentTimeMillis() - 60_000)
        // a slot's label gives back the slot's time, though the label has no year
        val (label, millis) = slots.last().split("|")
        assertEquals(TimeHelper.formatVisitTime(millis.toLong()), TimeHelper.formatVisitTime(label))
    }

    @Test
    fun deletingFromAFullImageListBringsBackTheUploadSlot() {
        // Capacity 2; the newest image goes first, and a full list shows no empty upload slot.
        val adapter = ImageAdapter(2)
        adapter.addImage("a.jpg")
        adapter.addImage("b.jpg")
        assertEquals(listOf("b.jpg", "a.jpg"), adapter.data)
        adapter.removeImage(0)
        // After a removal from a full list, the empty string comes back at the end as the upload
        // slot.
        assertEquals(listOf("a.jpg", ""), adapter.data)
    }

    @Test
    fun imagesLoadedWithARadiusAreRounded() {
        val view = ImageView(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.layoutParams = ViewGroup.LayoutParams(40, 40)
        // The file need not exist: only the options of the request that is built are checked, not
        // the loaded image.
        GlideHelper.loadImage(File(view.context.cacheDir, "a.jpg").path, view, 8)
        val request = DrawableImageViewTarget(view).request!!
        // The request keeps its options in a private field, read here by reflection.
        val options = request.javaClass.getDeclaredField("requestOptions").apply { isAccessible = true }.get(request) as BaseRequestOptions<*>
        // The expected value is centre-inside followed by corners of 8 dp turned into pixels;
        // equality needs the same order and the same radius.
        val rounded = MultiTransformation(CenterInside(), RoundedCorners(ScreenUtils.dip2px(view.context, 8f)))
        assertEquals(rounded, options.transformations[Bitmap::class.java])
    }

    @Test
    fun secondsPickerOffersTheYearsAhead() {
        var picked: Date? = null
        var sheet: View? = null
        val picker = PickerHelper.buildTimePicker3(Robolectric.buildActivity(Activity::class.java).setup().get(),
            OnTimeSelectListener { date, _ -> picked = date }) { sheet = it }
        (sheet!!.findViewById<ViewGroup>(R.id.year).getChildAt(0) as NumberPicker).value = 1
        // Setting the year wheel to index 1 must give next year, so the wheel starts at the
        // current year.
        picker.returnData()
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.getInstance().apply { time = picked!! }.get(Calendar.YEAR))
    }

    @Test
    fun aFailedRequestThatNothingWaitsForDoesNotCrash() {
        val crashes = mutableListOf<Throwable>()
        // Errors that reach no subscriber are collected here instead of being thrown, and the io
        // scheduler runs work at once on the test thread.
        RxJavaPlugins.setErrorHandler { crashes += it }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // An anonymous view model with no observers, so the ConnectException has nothing to
            // report to.
            object : BaseViewModel() {}.request(Observable.error<HttpResult<String>>(ConnectException()))
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        } finally {
            // Reset in finally so the handlers set here do not leak into other tests.
            RxJavaPlugins.reset()
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun remainingTimeTexts() {
        val hour = 60 * 60 * 1000L
        // Without the day flag, 26.5 hours stay hours and minutes; with it, 26 hours round up to 2
        // days, exactly 24 hours is 1 day, and anything under a day is still given in hours and
        // minutes.
        assertEquals("26小时30分钟", TimeHelper.formatRemainTime(26 * hour + 30 * 60_000))
        assertEquals("2天", TimeHelper.formatRemainTime(26 * hour, true))
        assertEquals("1天", TimeHelper.formatRemainTime(24 * hour, true))
        assertEquals("0小时30分钟", TimeHelper.formatRemainTime(30 * 60_000, true))
    }
}
