package com.sysarel.ztemployee.patrol

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.patrol.TaskInfoActivity
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import com.sysarel.ztemployee.ui.repair.RepairPublicActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules the patrol jobs rest on: the checks the screens make, states, and the server's refusals. */
class PatrolRulesTest : PatrolTestBase() {

    /** P3: a kept task that has ended no longer runs: the tip goes, its id is dropped (ending the position loop), any task opens. */
    @Test
    fun endedTaskNoLongerRuns() {
        app.context.putString("taskId", "pt6")
        val day = day()
        waitFor("ended task dropped") { app.context.getString("taskId", "") == "" }
        assertEquals(View.GONE, day.findViewById<View>(R.id.tv_number).visibility)
        day.row(0, "pt8").performClick()
        assertEquals("pt8", next(day, TaskInfoActivity::class.java).intent.getStringExtra("id"))
    }

    /** P5: a pending application, a task not yet due, an unknown task; a finished one is read-only and opens its record. */
    @Test
    fun detailChecks() {
        val pending = info("pt11")
        pending.click(R.id.tv_ok)
        assertEquals("该任务有申请正在审批中，请等待审批结果", lastToast())
        pending.findViewById<SimpleToolbar>(R.id.simpleToolbar).menu.performIdentifierAction(R.id.action_delay, 0)
        assertEquals("该任务有申请正在审批中，请等待审批结果", lastToast())
        val later = info("pt12")
        later.click(R.id.tv_ok)
        assertEquals("该任务不能提前完成", lastToast())
        assertTrue(shadowOf(later).nextStartedActivity == null && shadowOf(pending).nextStartedActivity == null)
        val unknown = start(TaskInfoActivity::class.java, Intent().putExtra("id", "pt99").putExtra("state", "1").putExtra("apply", "0")).get()
        waitFor("refused") { unknown.isFinishing }
        assertEquals("巡逻任务不存在", lastToast())

        val done = info("pt6")
        assertEquals(listOf("已完成", "任务详情"), listOf(done.text(R.id.tv_status), done.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text.toString()))
        assertEquals(View.GONE, done.findViewById<View>(R.id.tv_ok).visibility)
        assertFalse(done.findViewById<SimpleToolbar>(R.id.simpleToolbar).menu.findItem(R.id.action_forward).isVisible)
        done.findViewById<LinearLayout>(R.id.task_layout).getChildAt(0).performClick()
        val record = next(done, TaskInvokeActivity::class.java)
        assertEquals("pt6", record.intent.getStringExtra("taskId"))
    }

    /** P6: every check item must be filled; a repair can be reported at the point; the server refuses a task that has ended. */
    @Test
    fun patrolChecks() {
        val patrol = invoke("pt1", "pos1")
        val station = patrol.findViewById<RecyclerView>(R.id.rv_station).row(0)
        station.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请填完所有检查项", lastToast())
        patrol.item(0, 1).findViewById<View>(R.id.tv_check).performClick()
        idle()
        patrol.dialog()!!.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        idle()
        val repair = shadowOf(patrol).nextStartedActivity
        assertEquals(RepairPublicActivity::class.java.name, repair.component!!.className)
        assertEquals(listOf("1栋大堂", "true"), listOf(repair.getStringExtra("place"), repair.getBooleanExtra("isTask", false).toString()))
        // a device inspection reports through the device scanner
        val inspection = invoke("pt8", "pos2")
        inspection.item(0, 0).findViewById<View>(R.id.tv_check).performClick()
        idle()
        inspection.dialog()!!.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        idle()
        assertEquals(2, shadowOf(inspection).nextStartedActivity.apply { assertEquals(ScannerActivity::class.java.name, component!!.className) }.getIntExtra("type", 0))

        val ended = invoke("pt6", "pos1")
        ended.findViewById<RecyclerView>(R.id.rv_station).row(0).findViewById<View>(R.id.tv_commit).performClick()
        waitFor("refused") { lastToast() == "该任务已结束" }
        assertFalse(ended.isFinishing)
    }

    /** P6: the positions of a running patrol end with the main screen, also once a turn of the phone has made it again. */
    @Test
    fun positionsEndWithTheMainScreen() {
        loggedIn()
        shadowOf(app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.context.putString("taskId", "pt1")
        val main = start(MainActivity::class.java).recreate()
        fix(114.306, 30.593, age = 60_000)
        waitFor("positions sent") { backend.rows("patrolTracks").size == 2 } // the restored home and the new one
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }

    /** P6: a photo picked just before leaving the patrol is not uploaded once its watermark is drawn. */
    @Test
    fun leftPatrolUploadsNoPhoto() {
        val screen = invoking("pt1", "pos1")
        val patrol = screen.get()
        patrol.item(0, 0).findViewById<View>(R.id.iv_upload).performClick()
        patrol.dialog()!!.dialog!!.findViewById<View>(R.id.tv_album).performClick()
        val gallery = shadowOf(patrol).nextStartedActivityForResult.intent
        // the watermark is drawn at once; its result waits for the main thread, which runs once the screen is gone
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            shadowOf(patrol).receiveResult(gallery, Activity.RESULT_OK, pickedPhoto())
            patrol.onBackPressed()
            screen.pause().stop().destroy()
            idle()
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        assertEquals(emptySet<String>(), backend.uploads.keys)
    }

    private fun action(task: TaskActionEntity): TaskActionActivity {
        loggedIn()
        val action = start(TaskActionActivity::class.java, Intent().putExtra("data", task)).get()
        waitFor("receivers") { backend.received.any { it.path == "api/queryAllUser" && it["taskId"] == task.id } }
        return action
    }

    private fun TaskActionActivity.submit(): String? {
        click(R.id.tv_submit)
        waitFor("answer") { supportFragmentManager.findFragmentByTag("loading") == null }
        idle()
        return lastToast()
    }

    /** P7: what each application needs, its times, a repair's application, and the server's refusals. */
    @Test
    fun applicationChecks() {
        val forward = action(TaskActionEntity("pt1", 1, "pt1", "早班巡逻", "$today 00:00:00 - $today 12:00:00", 1, "0"))
        assertEquals("请填写转派申请说明", forward.submit())
        forward.findViewById<EditText>(R.id.edt_content).setText("调岗")
        assertEquals("请选择接收人", forward.submit())

        val delay = action(TaskActionEntity("pt1", 1, "pt1", "早班巡逻", "$today 00:00:00 - $today 12:00:00", 2, "0"))
        assertEquals("请选择结束时间", delay.submit())
        delay.findViewById<EditText>(R.id.edt_content).setText("下雨")
        delay.click(R.id.ll_patrol_apply_time_content)
        pickTime() // the task's own end
        assertEquals("延期时间不正确", delay.submit())
        delay.click(R.id.ll_patrol_apply_time_content)
        pickTime(2)
        assertEquals("申请提交成功", delay.submit())
        assertEquals("$today 00:00:00 - $today 14:00:00", backend.rows("taskReviews").last().str("extensionTime1"))
        val again = action(TaskActionEntity("pt1", 1, "pt1", "早班巡逻", "$today 00:00:00 - $today 12:00:00", 3, "0"))
        again.findViewById<EditText>(R.id.edt_content).setText("重复")
        assertEquals("该任务有申请正在审批中，请等待审批结果", again.submit())
        val waiting = action(TaskActionEntity("pt11", 1, "pt11", "凌晨巡逻", "$today 02:00:00 - $today 04:00:00", 3, "1"))
        assertEquals("该任务有申请正在审批中，请等待审批结果", waiting.submit())

        // a repair's cancellation, as its detail opens it
        val repair = action(TaskActionEntity("r4", 2, "BX202604040004", "一区1栋1单元1层101", "2030-04-06 09:00:00", 3, "0"))
        assertEquals(listOf("任务作废", "报修任务"), listOf(repair.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text.toString(), repair.text(R.id.tv_type)))
        repair.findViewById<EditText>(R.id.edt_content).setText("业主已自行修好")
        assertEquals("申请提交成功", repair.submit())
        assertEquals(listOf("2", "3", "r4", "1"), backend.rows("taskReviews").last().let { r -> listOf("type", "category", "taskId").map { r.str(it) } } +
            backend.find("repairs", "r4").str("apply"))
    }
}
