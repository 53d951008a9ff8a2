/*
 * Checks the branches behind the scan jobs. These are the offline fallback to the local device
 * table, which code prefixes each scanner mode accepts, and the 5-second preview restart after a
 * refusal. Also covered are server refusals, a denied camera, visitor and fee refusals, pickers
 * that survive recreation, and where each result type's back button leads. Like ScanJobsTest, it
 * uses ScanTestBase's scanner, pick and wheel helpers and opens screens with the extras their real
 * openers send. It reads the fake backend's received requests and rows to tell whether a request
 * left the app. Where a code is refused, tests advance the main looper through Robolectric's
 * shadow to run posted toasts and the delayed restart.
 */
package com.sysarel.ztemployee.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.db.DBHelper
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.HouseEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.entity.VisitorEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.ReceiveMoneyActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.activity.TypePickerActivity
import com.sysarel.ztemployee.ui.device.DeviceInfoActivityV2
import com.sysarel.ztemployee.ui.device.PositionInfoActivity
import com.sysarel.ztemployee.ui.patrol.PatrolTaskActivity
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import com.sysarel.ztemployee.ui.repair.RepairDeviceActivity
import com.sysarel.ztemployee.ui.repair.RepairTypeActivity
import com.sysarel.ztemployee.ui.visitor.VisitorInfoActivity
import com.sysarel.ztemployee.ui.visitor.VisitorVerifyActivity
import com.uuzuche.lib_zxing.activity.CaptureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The rules, branches and error paths the scan, visitor, fee and result jobs rest on. */
class ScanRulesTest : ScanTestBase() {

    @Test
    fun scannerFallsBackToTheLocalDeviceTableWhenTheServerIsUnreachable() {
        loggedIn()
        // Copies device d3 from the fake backend into the local table for project p1, the only
        // source left once the server is unreachable.
        val device = Gson().fromJson(backend.find("scanDevices", "d3"), DeviceBaseInfo::class.java)
        DBHelper.getInstance(app.context).insertDevice(listOf(device), "p1")
        // Binding port 0 gives a free port, and the socket is closed at once. The server URL then
        // points at a port where nothing listens, so every request fails.
        System.setProperty("ztemployee.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        val repair = scanner(2, "property" to property())
        // DSB1003 is d3's code with the D prefix; the repair form must still get the device, now
        // from the local table.
        repair.scan("DSB1003")
        waitFor("local device") { repair.isFinishing }
        assertEquals("消防主机", started(repair, RepairDeviceActivity::class.java).getParcelableExtra<DeviceBaseInfo>("data")!!.name)
        val home = scanner(7, "property" to property())
        home.scan("DSB1003")
        waitFor("local device file") { home.isFinishing }
        val file = started(home, DeviceInfoActivityV2::class.java)
        // In home mode the device file is opened with offlineMode true along with the local
        // device.
        assertTrue(file.getBooleanExtra("offlineMode", false) && file.getParcelableExtra<DeviceBaseInfo>("data")!!.code == "SB1003")
        // No request reached the fake backend at all, so both results came from the local table.
        assertTrue(backend.received.isEmpty())
    }

    @Test
    fun scannerCodePrefixesPerMode() {
        loggedIn()
        // repair scans act on D codes only: anything else asks nothing, is refused, and the preview restarts after 5 s
        val repair = scanner(2, "property" to property())
        // Repair mode takes only D codes, so a P code is refused before any request.
        repair.scan("Ppos1")
        // idle() runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(repair.isFinishing || backend.received.isNotEmpty())
        assertEquals("未知类型二维码...", lastToast())
        // Moving the main looper clock on by 5 seconds runs the delayed preview restart, after
        // which scan returns true again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(repair.scan("Ppos1"))
        // The home scanner shows the same refusal text, so without this reset the check below
        // could pass on the old toast.
        ShadowToast.reset()
        // home scans know D, P and V; another prefix is refused and the preview restarts after 5 s
        val home = scanner(7, "property" to property())
        home.scan("XSB1001")
        assertEquals("未知类型二维码...", lastToast())
        // Straight after a refusal the preview is stopped, so even a valid code is not taken.
        assertFalse(home.scan("Ppos1"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(home.scan("Ppos1"))
        waitFor("point") { home.isFinishing }
        // In home mode the point id goes to PositionInfoActivity as the "id" extra. Patrol mode
        // instead passes it as "data" to TaskInvokeActivity.
        assertEquals("pos1", started(home, PositionInfoActivity::class.java).getStringExtra("id"))
        // an image without a code
        val blank = scanner(7, "property" to property())
        // Idles first so the capture fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (blank.supportFragmentManager.findFragmentById(R.id.fl_zxing_container) as CaptureFragment).handBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888))
        assertEquals("解析失败...", lastToast())
        // patrol scans take only the task's own points (another is refused, and the preview restarts after 5 s), and need the task
        val point = scanner(6, "patrol" to patrol())
        // pos3 is not among the points of patrol(), which holds only pos1 and pos2.
        point.scan("Ppos3")
        assertEquals("巡逻点无法识别，请重新扫码", lastToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        point.scan("Ppos1")
        assertEquals("pos1", started(point, TaskInvokeActivity::class.java).getStringExtra("data"))
        // Patrol mode without the "patrol" extra: a point code starts nothing.
        val noTask = scanner(6)
        noTask.scan("Ppos1")
        assertNull(shadowOf(noTask).nextStartedActivity)
    }

    @Test
    fun scannerRefusalsAndDeniedCamera() {
        loggedIn()
        // unknown invite: the server's message, and the scanner closes
        val visitor = scanner(5, "property" to property())
        // The server rejects an unknown invite, its message is shown, and the scanner closes,
        // unlike the expired invite, which kept the scanner open.
        visitor.scan("Vnone")
        waitFor("refusal") { visitor.isFinishing }
        assertEquals("访客邀请不存在", lastToast())
        // unknown point: a dialog, and the scanner closes
        val point = scanner(7, "property" to property())
        point.scan("Pnone")
        // An unknown point gets the dialog tagged "alert" instead of a toast, and its OK button
        // closes the scanner.
        waitFor("point dialog") { point.dialog("alert") != null }
        point.dialog("alert")!!.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(point.isFinishing)
        // a device of another project, known nowhere here
        val device = scanner(7, "property" to property())
        device.scan("DSB2001")
        waitFor("device dialog") { device.dialog("alert") != null }
        assertEquals("没有找到对应设备，请检查网络配置", device.dialog("alert")!!.dialog!!.findViewById<android.widget.TextView>(R.id.tv_content).text.toString())
        // an unknown device to repair: "下一步" opens the form for entry by hand, in the project
        val repair = scanner(2, "property" to property())
        // In repair mode an unknown device is not a dead end: OK on the dialog starts the form
        // with the project but no device, as checked below.
        repair.scan("DSB9999")
        waitFor("repair dialog") { repair.dialog("alert") != null }
        repair.dialog("alert")!!.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        val form = started(repair, RepairDeviceActivity::class.java)
        assertEquals("p1" to null, form.getParcelableExtra<PropertyEntity>("property")!!.id to form.getParcelableExtra<DeviceBaseInfo>("data"))
        // camera refused
        val denied = start(ScannerActivity::class.java, Intent(app.context, ScannerActivity::class.java).putExtra("type", 7)).get()
        // Request code 1 with grant result -1, the value of PackageManager.PERMISSION_DENIED, acts
        // as the user refusing the camera.
        denied.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertTrue(denied.isFinishing)
    }

    @Test
    fun visitorRefusals() {
        loggedIn()
        // a record that does not exist: the server's message, and the screen closes
        val info = start(VisitorInfoActivity::class.java, Intent(app.context, VisitorInfoActivity::class.java).putExtra("id", "none")).get()
        waitFor("refusal") { info.isFinishing }
        assertEquals("访客邀请不存在", lastToast())
        // an invite with no visits left: the door stays shut and the screen stays
        val used = Gson().fromJson(backend.find("scanVisitors", "v2"), VisitorEntity::class.java)
        val verify = start(VisitorVerifyActivity::class.java, Intent(app.context, VisitorVerifyActivity::class.java).putExtra("data", used)).get()
        verify.click(R.id.tv_open_door)
        waitFor("refusal") { lastToast() == "有效次数已用完" }
        assertFalse(verify.isFinishing)
        // Nothing was started, so no success screen opened.
        assertNull(shadowOf(verify).nextStartedActivity)
    }

    @Test
    fun feeRules() {
        loggedIn()
        // without a project the house picker does not open; without house and item nothing is paid
        val none = start(ReceiveMoneyActivity::class.java).get()
        none.click(R.id.tv_room)
        assertEquals("请先选择楼盘", lastToast())
        none.click(R.id.tv_pay)
        // No dialog means the pay methods are not offered before a house and an item are chosen.
        assertNull(none.dialog())
        // a house whose bills of the item are paid: nothing owed, and no pay code
        val pay = start(ReceiveMoneyActivity::class.java, Intent(app.context, ReceiveMoneyActivity::class.java).putExtra("property", property())).get()
        pay.click(R.id.tv_project)
        val wheel = wheelIn(pay.window.decorView)!!
        waitFor("charge items") { wheel.displayedValues?.size == 2 }
        assertEquals("收费项目", pay.text(R.id.tv_title))
        // Confirms without moving the wheel, so its current selection is taken.
        pay.click(R.id.tv_confirm)
        pay.click(R.id.tv_room)
        // House 102 is built by hand and returned as the picker's result, skipping the picker
        // screens.
        val house = HouseEntity("1栋", "102", "p1-h1102", "中天花园", "p1", "1单元", "1层", "一区", null)
        shadowOf(pay).receiveResult(started(pay, HousePickerActivity::class.java), Activity.RESULT_OK, Intent().putExtra("house", house))
        waitFor("arrears") { pay.text(R.id.tv_amount).isNotEmpty() }
        // A zero balance still shows the owner and the amount 0.0元.
        assertEquals("钱进\n0.0元", pay.text(R.id.tv_amount))
        pay.click(R.id.tv_pay)
        // The refusal comes after a method (here tv_zfb) is chosen, not when the dialog opens.
        pay.dialog()!!.dialog!!.findViewById<View>(R.id.tv_zfb).performClick()
        waitFor("refusal") { lastToast() == "该房屋暂无欠费" }
        assertNull(shadowOf(pay).nextStartedActivity)
        // No order row proves the refusal came before an order was created.
        assertTrue(backend.rows("scanPayOrders").isEmpty())
    }

    @Test
    fun pickersKeepTheirLevelWhenRotated() {
        loggedIn()
        val house = start(HousePickerActivity::class.java, Intent().putExtra("data", SimpleMapEntity(1, "p1", "中天花园", "", "")))
        pick(house.get(), "一区")
        // recreate() destroys and rebuilds the activity as a rotation does; the new instance must
        // still show the area level picked before.
        val houses = house.recreate().get()
        assertEquals("当前项目：中天花园一区", houses.text(R.id.tv_building))
        listOf("1栋", "1单元", "2层", "202").forEach { pick(houses, it) }
        val picked = shadowOf(houses).resultIntent.getParcelableExtra<HouseEntity>("house")!!
        // The picked house keeps the area chosen before recreation.
        assertEquals(listOf("一区", "1栋", "p1-h1202"), listOf(picked.area, picked.buildingName, picked.housesId))
        val run = start(TypePickerActivity::class.java)
        pick(run.get(), "水电维修")
        // The type picker is checked the same way. After recreation its header still names the
        // chosen parent type, and picking a child finishes with t12.
        val types = run.recreate().get()
        assertEquals("当前类型：水电维修", types.text(R.id.tv_building))
        pick(types, "电路故障")
        waitFor("leaf type") { types.isFinishing }
        assertEquals("t12", shadowOf(types).resultIntent.getParcelableExtra<TypeEntity>("data")!!.id)
    }

    @Test
    fun everyResultTypeShowsItsTextAndLeadsBack() {
        // Today's date in yyyy-MM-dd, the form type 7 and the patrol repair menu must pass on as
        // "time".
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // type and extras as each opener sends them -> the screen back leads to (null: none, the one below shows)
        val cases = listOf(
            Intent().putExtra("type", 1) to RepairTypeActivity::class.java,
            Intent().putExtra("type", 2).putExtra("property", property()).putExtra("isTask", false) to RepairTypeActivity::class.java,
            Intent().putExtra("type", 3).putExtra("isTask", true) to TaskInvokeActivity::class.java,
            Intent().putExtra("type", 6) to null,
            Intent().putExtra("type", 7).putExtra("property", property()) to PatrolTaskActivity::class.java,
            Intent().putExtra("type", 8) to null
        )
        // Each case opens a fresh result screen and presses back; the screen must finish whether
        // or not it starts another.
        cases.forEach { (extras, target) ->
            val done = start(OptionSucActivity::class.java, Intent(app.context, OptionSucActivity::class.java).putExtras(extras)).get()
            val type = extras.getIntExtra("type", 0)
            // Every type must fill both the toolbar title and the content text; the "type" message
            // shows which case failed.
            assertTrue("type $type", done.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text.isNotEmpty() && done.text(R.id.tv_content).isNotEmpty())
            done.onBackPressed()
            assertTrue(done.isFinishing)
            val back = shadowOf(done).nextStartedActivity
            // A null target means nothing is started and back only finishes; comparing class names
            // lets null match null.
            assertEquals("type $type", target?.name, back?.component?.className)
            // Any screen started from back carries CLEAR_TOP and SINGLE_TOP.
            if (back != null) assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
            // Types 2 and 7 carry the project on to the screen back opens.
            if (type == 2 || type == 7) assertEquals("p1", back!!.getParcelableExtra<PropertyEntity>("property")!!.id)
            if (type == 7) assertEquals(today, back!!.getStringExtra("time"))
        }
        // type 9's 继续报修 opens the repair menu for a patrol; back from it reopens today's patrols
        val menu = start(RepairTypeActivity::class.java, Intent().putExtra("data", "patrol").putExtra("property", property())).get()
        menu.onBackPressed()
        // Back from that menu starts PatrolTaskActivity with today's date as "time", the same as
        // type 7's back.
        assertEquals(today, next(menu, PatrolTaskActivity::class.java).intent.getStringExtra("time"))
    }
}
