/*
 * Checks the validation and failure paths of the repair screens. Most steps go through toastOn,
 * which clicks a view and returns the last toast. Filling one field at a time and collecting
 * toasts therefore records the order in which the checks run. Other tests cover these cases: a
 * too-short recording that is dropped, and indoor repair turned off by a backend setting. They
 * also cover reports the server refuses for a project the user is not in, the completion form's
 * field checks, and the detail screen's guards for non-handlers, pending applications and unknown
 * ids.
 */
package com.sysarel.ztemployee.repair

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.ui.repair.RepairAddPictureActivity
import com.sysarel.ztemployee.ui.repair.RepairDeviceActivity
import com.sysarel.ztemployee.ui.repair.RepairIndoorActivity
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import com.sysarel.ztemployee.ui.repair.RepairPublicActivity
import com.sysarel.ztemployee.ui.repair.RepairTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The checks the repair screens make on input, and their error paths. */
class RepairRulesTest : RepairTestBase() {

    @Before
    fun user() {
        loggedIn()
        grantDevices()
    }

    /** Clicks [id] and gives the toast it shows. */
    private fun android.app.Activity.toastOn(id: Int): String? {
        click(id)
        return lastToast()
    }

    @Test
    fun reportFormsCheckTheirFieldsInOrder() {
        val public = start(RepairPublicActivity::class.java, Intent().putExtra("property", property())).get()
        val toasts = ArrayList<String?>()
        // With nothing filled, the address check fires first.
        toasts += public.toastOn(R.id.tv_publish)
        public.findViewById<EditText>(R.id.edt_place).setText("一区大门")
        toasts += public.toastOn(R.id.tv_publish)
        public.click(R.id.tv_repair_type_select)
        answer(public, Intent().putExtra("data", TypeEntity("t3", "公共设施")))
        toasts += public.toastOn(R.id.tv_publish)
        public.click(R.id.level_select)
        pickOption(public, "一般")
        toasts += public.toastOn(R.id.tv_publish)
        public.findViewById<EditText>(R.id.edt_content).setText("大门坏了")
        toasts += public.toastOn(R.id.tv_publish)
        // The checks run in this order: address, type, level, text or voice (one of the two), then
        // a photo; each message appears only once the fields before it are set.
        assertEquals(listOf("请填写报修地址", "请选择报修类型", "请选择报修等级", "文字说明内容和语音说明必填其一", "图片必须上传"), toasts)
        // Opened without the property extra, the public form asks for a project before any field.
        assertEquals("请选择楼盘", start(RepairPublicActivity::class.java).get().toastOn(R.id.tv_publish))

        val indoor = start(RepairIndoorActivity::class.java, Intent().putExtra("property", property())).get()
        // Before a house is chosen, submit, add-photo and receiver all refuse, and the last two
        // give the same message.
        assertEquals(listOf("请选择房屋", "请先选择房屋", "请先选择房屋"),
            listOf(R.id.btn_commit, R.id.iv_repair_add_image, R.id.ll_receiver).map { indoor.toastOn(it) })
        // Without a project, even the house picker refuses to open.
        assertEquals("请先选择楼盘", start(RepairIndoorActivity::class.java).get().toastOn(R.id.ll_pick_house))
        // the scanner's manual entry opens the device form empty
        assertEquals("请填写设备位置", start(RepairDeviceActivity::class.java).get().toastOn(R.id.tv_report))
    }

    @Test
    fun tooShortRecordingIsDropped() {
        val form = start(RepairPublicActivity::class.java, Intent().putExtra("property", property())).get()
        // Half a second is too short, so the record button stays visible and nothing is uploaded.
        holdRecord(form, 0.5)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tv_voice).visibility)
        assertEquals(0, backend.uploads.size)
    }

    @Test
    fun settingTurnsIndoorRepairOff() {
        // Setting access to 2 on the indoorRepair row makes the menu refuse the indoor entry.
        backend.rows("otherSettings").first { it.get("code").asString == "indoorRepair" }.addProperty("access", 2)
        val menu = start(RepairTypeActivity::class.java, Intent().putExtra("property", property())).get()
        menu.settle()
        assertEquals("您当前不能进行室内报修", menu.toastOn(R.id.tv_indoor))
        // After the refusal toast, no activity is started.
        assertNull(shadowOf(menu).nextStartedActivity)
    }

    @Test
    fun refusedReportStaysOpenWithTheServersMessage() {
        // The session switches to another user before the three forms are opened for p2.
        loggedIn("lina")
        // a project lina does not work in: the server refuses each of the three forms
        val form = start(RepairPublicActivity::class.java, Intent().putExtra("property", property("p2"))).get()
        form.findViewById<EditText>(R.id.edt_place).setText("广场北门")
        pickTypeAndLevel(form, R.id.tv_repair_type_select, TypeEntity("t3", "公共设施"), R.id.level_select, "一般")
        form.findViewById<EditText>(R.id.edt_content).setText("门禁失灵")
        pickPhoto(form, R.id.iv_add_photo)
        val indoor = start(RepairIndoorActivity::class.java, Intent().putExtra("property", property("p2"))).get()
        indoor.click(R.id.ll_pick_house)
        answer(indoor, Intent().putExtra("data", HouseInfoEntity("中天广场", "一区1栋1单元1层101", SimpleMapEntity(6, "p2-h1101", "101", "", ""))))
        indoor.settle()
        // The customer and description fields are typed straight in, so the form passes its own
        // checks and the submit reaches the server.
        listOf(R.id.tv_custom_name to "周杰", R.id.tv_custom_tel to "13900000004", R.id.edt_content to "电路跳闸")
            .forEach { (id, text) -> indoor.findViewById<EditText>(id).setText(text) }
        pickTypeAndLevel(indoor, R.id.ll_repair_type, TypeEntity("t12", "电路故障"), R.id.ll_repair_level, "一般")
        pickPhoto(indoor, R.id.iv_repair_add_image)
        val scanned = DeviceBaseInfo("d4", "SB2001", "A级", "", "2021-06-01", "", "", "", "扶梯", "一楼大厅", "", "", "损坏", "", "", "电梯", "", "")
        val device = start(RepairDeviceActivity::class.java, Intent().putExtra("property", property("p2")).putExtra("data", scanned)).get()
        pickTypeAndLevel(device, R.id.tv_repair_type, TypeEntity("t3", "公共设施"), R.id.tv_repair_level, "一般")
        device.findViewById<EditText>(R.id.edt_content).setText("扶梯异响")
        pickPhoto(device, R.id.tv_add_image)

        // Both counts are taken before submitting, so the check after the loop shows a refusal
        // neither stores a repair nor keeps a draft.
        val count = backend.rows("repairs").size
        val drafts = form.getDatabase().queryDraftCount()
        listOf(form to R.id.tv_publish, indoor to R.id.btn_commit, device to R.id.tv_report).forEach { (screen, submit) ->
            ShadowToast.reset()
            screen.click(submit)
            screen.settle()
            // Each form must show the server's not-in-this-project message and stay open.
            assertEquals(listOf("您不在该楼盘", false), listOf(lastToast(), screen.isFinishing))
        }
        assertEquals(listOf(count, drafts), listOf(backend.rows("repairs").size, form.getDatabase().queryDraftCount()))
        // The refused indoor form keeps what was typed.
        assertEquals("电路跳闸", indoor.text(R.id.edt_content))
    }

    @Test
    fun completionFormChecksThirdPartyAndResult() {
        val add = start(RepairAddPictureActivity::class.java, Intent().putExtra("propertyId", "p1")).get()
        // Submitting the empty form asks for the third party first.
        val toasts = arrayListOf(add.toastOn(R.id.tv_submit))
        add.click(R.id.tv_company)
        pickOption(add, "顺达水电工程")
        // The company picker fills in name and phone; clearing each in turn brings up its own
        // missing-field message.
        add.findViewById<EditText>(R.id.et_name).setText("")
        toasts += add.toastOn(R.id.tv_submit)
        add.findViewById<EditText>(R.id.et_name).setText("陈工")
        add.findViewById<EditText>(R.id.et_phone).setText("")
        toasts += add.toastOn(R.id.tv_submit)
        add.findViewById<EditText>(R.id.et_phone).setText("13700000002")
        // With all third-party fields set, the third party's signature is still required.
        toasts += add.toastOn(R.id.tv_submit)
        (add.findViewById<RadioGroup>(R.id.rg_type).getChildAt(1) as RadioButton).performClick()
        toasts += add.toastOn(R.id.tv_submit)
        assertEquals(listOf("请选择三方单位", "请填写三方联系人", "请填写联系人电话", "请上传三方签字", "请输入处理结果"), toasts)
    }

    @Test
    fun othersSeeNoActionsAndAnUnknownRepairCloses() {
        // r6 is handled by lina: zhangwei only sees it
        val info = start(RepairInfoActivity::class.java, Intent().putExtra("id", "r6").putExtra("repairType", 2).putExtra("state", "5")).get()
        waitFor("shown") { info.text(R.id.tv_status) == "延期待办" }
        // A viewer who is not the handler gets no action button.
        assertEquals(View.GONE, info.findViewById<View>(R.id.tv_ok).visibility)
        // a handler's order with an application waiting for approval can't be completed
        backend.find("repairs", "r1").addProperty("apply", "1")
        val waiting = start(RepairInfoActivity::class.java, Intent().putExtra("id", "r1").putExtra("repairType", 1).putExtra("state", "3")).get()
        waitFor("shown") { waiting.text(R.id.tv_status) == "待办" }
        // Clicking complete must show the approval-wait string and start nothing.
        waiting.click(R.id.tv_ok)
        assertEquals(waiting.getString(R.string.task_approval_wait), lastToast())
        assertNull(shadowOf(waiting).nextStartedActivity)
        // An id the backend does not have closes the screen with the record-not-found toast.
        val missing = start(RepairInfoActivity::class.java, Intent().putExtra("id", "nope").putExtra("repairType", 1)).get()
        waitFor("closed") { missing.isFinishing }
        assertEquals("记录不存在", lastToast())
    }
}
