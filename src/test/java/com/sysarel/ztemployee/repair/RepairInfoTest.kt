/*
 * Covers the repair detail screen and the completion flow it starts. Each test opens the screen
 * through open, which reads the seeded repair's type and state so the extras match what the
 * history list passes, then settles the load. Completion goes from the detail screen to
 * RepairAddPictureActivity and, on the in-house path, on to RepairSignActivity. Each result is
 * returned to the detail screen, which reloads. The backend's stored row is then checked field by
 * field, and uploaded files are looked up by the reference the row stores.
 */
package com.sysarel.ztemployee.repair

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.repair.RepairAddPictureActivity
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import com.sysarel.ztemployee.ui.repair.RepairSignActivity
import com.sysarel.ztemployee.widget.PainterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** R7-R9: a repair's detail (call, voice, review) and its completion with photos, third party or signature. */
class RepairInfoTest : RepairTestBase() {

    /**
     * Every test here needs a session and the microphone, storage and phone grants before any
     * screen opens.
     */
    @Before
    fun user() {
        loggedIn()
        grantDevices()
    }

    /** Opened as the history list opens it. */
    private fun open(id: String): RepairInfoActivity {
        val r = repair(id)
        val info = start(RepairInfoActivity::class.java, Intent().putExtra("id", id)
            .putExtra("repairType", r.get("type").asInt).putExtra("state", r.get("state").asString)).get()
        info.settle()
        return info
    }

    /**
     * Reads which resource the play icon's drawable was created from, to tell the play image from
     * the pause image.
     */
    private fun playIcon(activity: Activity) = shadowOf(activity.findViewById<ImageView>(R.id.iv_play).drawable).createdFromResId

    @Test
    fun detailCallsTheCustomerAndPlaysTheVoice() {
        val info = open("r1")
        assertEquals(listOf("待办", "一区1栋1单元1层101", "赵敏", "027-8888-6666", "尽快上门"),
            listOf(R.id.tv_status, R.id.tv_house_title, R.id.tv_custom_name, R.id.tv_custom_tel, R.id.tv_visit_time).map { info.text(it) })
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.tv_ok).visibility)
        assertTrue(info.findViewById<SimpleToolbar>(R.id.simpleToolbar).menu.findItem(R.id.action_forward).isVisible)

        info.click(R.id.tv_custom_tel)
        val call = shadowOf(info).nextStartedActivity
        // The dialled number has its hyphens removed, so 027-8888-6666 becomes tel:02788886666;
        // ACTION_CALL relies on the CALL_PHONE grant from the setup.
        assertEquals(listOf(Intent.ACTION_CALL, "tel:02788886666"), listOf(call.action, call.data.toString()))

        val voice = Uri.parse(backend.url + "files/seed-r1-voice")
        // The shadow player is told the voice file lasts 6000 ms with no preparation delay, so
        // idling 7 s runs past its end and the icon should return to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info, voice), ShadowMediaPlayer.MediaInfo(6000, 0))
        info.click(R.id.iv_play)
        assertEquals(R.mipmap.voice_suspend, playIcon(info))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertEquals(R.mipmap.voice_play, playIcon(info))
    }

    @Test
    fun examinerReviewsTheFinishedRepair() {
        val info = open("r4")
        // For a repair awaiting acceptance, the action button reads submit and the completion text
        // is shown.
        assertEquals(listOf("待验收", "已更换锁芯", "提交"), listOf(R.id.tv_status, R.id.tv_complete_content, R.id.tv_ok).map { info.text(it) })
        info.findViewById<EditText>(R.id.edt_content).setText("锁芯已换好")
        info.click(R.id.tv_ok)
        waitFor("reviewed") { info.isFinishing }
        assertEquals(listOf("8", "锁芯已换好"), listOf(stored("r4", "state"), stored("r4", "examineRemarks")))
        // The review is expected to leave the stored row at state 8 with the typed remarks, and to
        // send examineState 2.
        assertEquals("2", field("api/examineRepair", "examineState"))
    }

    @Test
    fun completionWithThirdPartyAndPhoto() {
        val info = open("r3")
        info.click(R.id.tv_ok)
        val add = next(info, RepairAddPictureActivity::class.java)
        assertEquals("p1", add.intent.getStringExtra("propertyId"))
        add.click(R.id.tv_company)
        // Choosing the third-party company fills in the contact name and phone fields checked
        // next.
        pickOption(add, "江城电梯维保公司")
        assertEquals(listOf("刘工", "13700000001"), listOf(add.text(R.id.et_name), add.text(R.id.et_phone)))
        pickPhoto(add, R.id.tv_pick)
        add.findViewById<EditText>(R.id.edt_content).setText("更换主板")
        add.click(R.id.tv_submit)
        returnResult(info, add)
        info.settle()
        // The detail screen reloads after the result arrives, and polling the status label waits
        // for that reload.
        waitFor("reloaded") { info.text(R.id.tv_status) == "待验收" }
        assertEquals(listOf("4", "更换主板", "u1", "刘工", "13700000001"),
            listOf("state", "processResult", "tripartiteUnitId", "tripartiteUnitContacts", "tripartiteUnitPhone").map { stored("r3", it) })
        // resultImg holds an upload reference, and the assertion expects a non-empty upload behind
        // it.
        assertTrue(uploadOf(stored("r3", "resultImg"))!!.isNotEmpty())
    }

    @Test
    fun indoorCompletionTakesTheCustomersSignature() {
        val info = open("r1")
        info.click(R.id.tv_ok)
        val add = next(info, RepairAddPictureActivity::class.java)
        (add.findViewById<RadioGroup>(R.id.rg_type).getChildAt(1) as RadioButton).performClick()
        add.findViewById<EditText>(R.id.edt_content).setText("更换阀门")
        add.click(R.id.tv_submit)
        returnResult(info, add)
        val sign = next(info, RepairSignActivity::class.java)
        val pad = sign.findViewById<PainterView>(R.id.painter)
        // One stroke: down at x 10, two moves, then up at x 160, with y always half of x; drawing
        // it must enable the confirm button.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 160f)
            .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x / 2, 0)) }
        assertTrue(sign.findViewById<View>(R.id.tv_ok).isEnabled)
        sign.click(R.id.tv_ok)
        waitFor("signature saved") { sign.isFinishing }
        returnResult(info, sign)
        info.settle()
        waitFor("reloaded") { info.text(R.id.tv_status) == "待验收" }
        // tripartiteUnitId is stored empty because no third party was chosen on this path.
        assertEquals(listOf("4", "更换阀门", ""), listOf(stored("r1", "state"), stored("r1", "processResult"), stored("r1", "tripartiteUnitId")))
        assertTrue(uploadOf(stored("r1", "sign"))!!.isNotEmpty())
        // After the reload the detail shows the signature section.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.ll_sign).visibility)
    }
}
