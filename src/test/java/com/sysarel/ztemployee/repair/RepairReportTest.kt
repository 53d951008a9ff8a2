/*
 * Submits each kind of repair report to the test backend and checks the row it stores. The menu
 * test clicks four entries and records each started intent, checking its class, the forwarded
 * project and the extras for scanner mode and history status. The indoor, public-area and device
 * tests fill their forms as a user would: pickers answered, a voice held on the record button, a
 * photo picked. Each then submits and waits for the form to finish. It checks the
 * OptionSucActivity type (1, 2 or 3 by form) and compares fields of the last repair the backend
 * stored.
 */
package com.sysarel.ztemployee.repair

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.repair.IndoorRepairReceiverActivity
import com.sysarel.ztemployee.ui.repair.RepairDeviceActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import com.sysarel.ztemployee.ui.repair.RepairIndoorActivity
import com.sysarel.ztemployee.ui.repair.RepairPublicActivity
import com.sysarel.ztemployee.ui.repair.RepairTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** R1-R4: the repair menu and the three report forms, each submitted to the backend. */
class RepairReportTest : RepairTestBase() {

    /**
     * Each form needs a session and the microphone, storage and phone grants.
     */
    @Before
    fun user() {
        loggedIn()
        grantDevices()
    }

    @Test
    fun menuOpensEachEntryWithTheProject() {
        val menu = start(RepairTypeActivity::class.java, Intent().putExtra("property", property())).get()
        menu.settle()
        val opened = listOf(R.id.tv_indoor to RepairIndoorActivity::class.java, R.id.tv_public to RepairPublicActivity::class.java,
            R.id.tv_scan to ScannerActivity::class.java, R.id.tv_repair_history to RepairHistoryActivity::class.java)
            .associate { (id, cls) -> menu.click(id); cls to shadowOf(menu).nextStartedActivity }
        opened.forEach { (cls, intent) ->
            assertEquals(cls.name, intent.component!!.className)
            assertEquals("p1", intent.getParcelableExtra<PropertyEntity>("property")!!.id)
        }
        assertEquals(2, opened[ScannerActivity::class.java]!!.getIntExtra("type", 0))
        assertEquals("1", opened[RepairHistoryActivity::class.java]!!.getStringExtra("status"))
    }

    @Test
    fun indoorRepairWithVoiceAndPhotoIsReported() {
        val form = start(RepairIndoorActivity::class.java, Intent().putExtra("property", property())).get()
        form.click(R.id.ll_pick_house)
        // answer gives back the intent the form used to open the house picker, and its data extra
        // carries the project p1.
        val asked = answer(form, Intent().putExtra("data", HouseInfoEntity("中天花园", "一区1栋1单元1层101", SimpleMapEntity(6, "p1-h1101", "101", "", ""))))
        assertEquals("p1", asked.getParcelableExtra<SimpleMapEntity>("data")!!.id)
        // The owner is filled in only after picking the house, so the phone field is polled.
        waitFor("owner") { form.text(R.id.tv_custom_tel) == "13900000001" }
        assertEquals("赵敏", form.text(R.id.tv_custom_name))
        pickTypeAndLevel(form, R.id.ll_repair_type, TypeEntity("t11", "水管漏水"), R.id.ll_repair_level, "紧急")
        form.click(R.id.ll_visit_time)
        // Row 1 of the visit-time options is not the as-soon-as-possible choice, so the label
        // changes and expectTime must be a date and time.
        pickOption(form, row = 1)
        form.click(R.id.ll_receiver)
        val receiver = next(form, IndoorRepairReceiverActivity::class.java)
        // Confirming without choosing a row keeps a default receiver, which the stored row shows
        // as receiverId 0 with receiveUserType 1.
        receiver.onReceiverViewClick(View(receiver))
        returnResult(form, receiver)
        // A 3 s hold is expected to store voiceTime 3, and the test waits for the duration label
        // before going on.
        holdRecord(form, 3.0)
        waitFor("voice uploaded") { form.findViewById<View>(R.id.tv_voice_duration).visibility == View.VISIBLE }
        pickPhoto(form, R.id.iv_repair_add_image)
        val photo = (form.findViewById<RecyclerView>(R.id.rv_images).adapter as RepairImageAdapter).data[0]
        // The photo's watermark begins with the house title, then the logged-in user's name and a
        // space.
        assertTrue(photo.watermark!!.startsWith("一区1栋1单元1层101 张伟 "))
        form.click(R.id.btn_commit)
        waitFor("submitted") { form.isFinishing }
        assertEquals(1, next(form, OptionSucActivity::class.java).intent.getIntExtra("type", 0))
        val r = lastRepair()
        assertEquals(listOf("1", "p1-h1101", "赵敏", "l2", "t11", "0", "1", "3", "0"),
            listOf("classification", "repairObjectId", "repairUser", "repairLevelId", "repairCategoryId", "receiverId", "receiveUserType", "voiceTime", "expect").map { r.get(it).asString })
        assertTrue(form.text(R.id.tv_visit_time) != "尽快上门" && r.get("expectTime").asString.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*")))
        assertTrue(uploadOf(r.get("voice").asString) != null && uploadOf(r.get("imgs").asString)!!.isNotEmpty())
        // A new indoor report is expected to be stored with state 2.
        assertEquals(2, r.get("state").asInt)
    }

    @Test
    fun publicAreaRepairIsReported() {
        val form = publicForm("一区5号楼电梯厅", TypeEntity("t31", "路灯不亮"), "一般", 0)
        // Row 0 of the manager picker gives the department shown here, stored as receiverId 4 with
        // receiveUserType 2.
        assertEquals("工程部", form.text(R.id.tv_repair_receiver))
        form.findViewById<EditText>(R.id.edt_content).setText("电梯厅灯不亮")
        pickPhoto(form, R.id.iv_add_photo)
        form.click(R.id.tv_publish)
        waitFor("submitted") { form.isFinishing }
        val done = next(form, OptionSucActivity::class.java).intent
        assertEquals(listOf(2, "p1"), listOf(done.getIntExtra("type", 0), done.getParcelableExtra<PropertyEntity>("property")!!.id))
        val r = lastRepair()
        // The address is stored twice, as repairAddress and as search.
        assertEquals(listOf("2", "一区5号楼电梯厅", "一区5号楼电梯厅", "4", "2", "电梯厅灯不亮", "张伟"),
            listOf("classification", "repairAddress", "search", "receiverId", "receiveUserType", "content", "repairUser").map { r.get(it).asString })
    }

    @Test
    fun deviceRepairFromTheScannedDeviceIsReported() {
        // as ScannerActivity opens it with the scanned device
        val device = DeviceBaseInfo("dev1", "D0002", "A级", "", "2019-01-01", "", "", "", "2号电梯", "1栋地下室", "", "", "损坏", "", "", "电梯", "", "")
        // isTask false and the scanned DeviceBaseInfo in data prefill the four device fields
        // checked next.
        val form = start(RepairDeviceActivity::class.java, Intent().putExtra("isTask", false).putExtra("property", property()).putExtra("data", device)).get()
        assertEquals(listOf("1栋地下室", "2号电梯", "D0002", "损坏"),
            listOf(R.id.tv_device_address, R.id.tv_device_name, R.id.tv_device_sn, R.id.tv_device_status).map { form.text(it) })
        pickTypeAndLevel(form, R.id.tv_repair_type, TypeEntity("t3", "公共设施"), R.id.tv_repair_level, "特急")
        form.findViewById<EditText>(R.id.edt_content).setText("电梯停在负一层")
        pickPhoto(form, R.id.tv_add_image)
        form.click(R.id.tv_report)
        waitFor("submitted") { form.isFinishing }
        assertEquals(3, next(form, OptionSucActivity::class.java).intent.getIntExtra("type", 0))
        val r = lastRepair()
        // The stored row keeps the scanned device's id, code and name, and the urgent level l3.
        assertEquals(listOf("3", "dev1", "D0002", "2号电梯", "l3"),
            listOf("classification", "repairObjectId", "deviceCode", "deviceName", "repairLevelId").map { r.get(it).asString })
    }
}
