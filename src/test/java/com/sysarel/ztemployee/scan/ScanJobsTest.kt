/*
 * Walks each scan-related job end to end on Robolectric. The jobs are the scanner in its repair,
 * home and patrol modes (types 2, 7 and 6), letting a visitor in, visitor history, patrol point
 * records, collecting a fee by QR code, the house and type pickers, and the result screen's back
 * button. All but v7 call loggedIn() first, then open the first screen with the extras its real
 * opener passes. Each test follows the started intents screen by screen, using waitFor on
 * asynchronous loads before asserting. The fake backend is the shared state: tests read its
 * received requests and stored rows (scanVisitors, scanPayOrders) to prove a tap reached the
 * server, not only the screen.
 */
package com.sysarel.ztemployee.scan

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.HouseEntity
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.ReceiveMoneyActivity
import com.sysarel.ztemployee.ui.activity.ReceiveMoneyCodeActivity
import com.sysarel.ztemployee.ui.activity.TypePickerActivity
import com.sysarel.ztemployee.ui.device.DeviceInfoActivityV2
import com.sysarel.ztemployee.ui.device.PositionInfoActivity
import com.sysarel.ztemployee.ui.device.RepairInfoDetailActivity
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import com.sysarel.ztemployee.ui.repair.RepairDeviceActivity
import com.sysarel.ztemployee.ui.visitor.VisitorHistoryActivity
import com.sysarel.ztemployee.ui.visitor.VisitorInfoActivity
import com.sysarel.ztemployee.ui.visitor.VisitorVerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** One test per job V1-V7, each from the screen's opener with its extras. */
class ScanJobsTest : ScanTestBase() {

    @Test
    fun v1_scannerInItsModes() {
        loggedIn()
        // repair scan, as RepairTypeActivity opens it: a D code opens the device repair form with the device
        val repair = scanner(2, "property" to property())
        repair.scan("DSB1001")
        waitFor("repair form") { repair.isFinishing }
        assertEquals("1号客梯", started(repair, RepairDeviceActivity::class.java).getParcelableExtra<DeviceBaseInfo>("data")!!.name)
        // home scan, as HomeFragment opens it: a D code of the project opens the device file
        val home = scanner(7, "property" to property())
        // The first letter picks the kind of code: D marks a device, and the rest, SB1002, is what
        // the scanner sends on, as the request check below shows.
        home.scan("DSB1002")
        waitFor("device file") { home.isFinishing }
        assertEquals("生活水泵", started(home, DeviceInfoActivityV2::class.java).getParcelableExtra<DeviceBaseInfo>("data")!!.name)
        // Pins the exact form fields of the last device query. The prefix is stripped ("DSB1002"
        // becomes code "SB1002"), and the project id, p1, comes from the property extra.
        assertEquals(mapOf("code" to "SB1002", "propertyId" to "p1"), backend.received.last { it.path == "api/queryDeviceInfo1" }.fields)
        // patrol point, as TaskInvokeActivity opens it: a point of the task opens the task at that point
        val point = scanner(6, "patrol" to patrol())
        point.scan("Ppos2")
        val task = started(point, TaskInvokeActivity::class.java)
        assertEquals("pos2", task.getStringExtra("data"))
        assertEquals("pt1", task.getParcelableExtra<PatrolInfoEntity>("patrol")!!.id)
    }

    @Test
    fun v2_letVisitorInAndExpiredInvite() {
        loggedIn()
        // Visitor mode is type 5; a V code names an invite, here v1.
        val scan = scanner(5, "property" to property())
        scan.scan("Vv1")
        waitFor("invite") { scan.isFinishing }
        val verify = next(scan, VisitorVerifyActivity::class.java)
        assertEquals("中天花园1栋1单元101", verify.text(R.id.tv_address))
        // Five fields are joined with newlines, so one comparison pins both their order and the
        // separators.
        assertEquals("陈晨\n男士\n2人\n2024-05-03 10:00\n2次", verify.text(R.id.tv_visitor))
        verify.click(R.id.tv_open_door)
        // Opening the door is asynchronous, so the test waits until some activity has been started
        // before taking the success screen.
        waitFor("door") { shadowOf(verify).peekNextStartedActivity() != null }
        assertEquals("开门成功", next(verify, OptionSucActivity::class.java).text(R.id.tv_content))
        // The invite row is read back from the fake backend, so this proves the server recorded
        // the entry and not only that the success text appeared.
        val invite = backend.find("scanVisitors", "v1")
        assertEquals("2" to 1, invite.str("state") to invite.get("visitorsNum").asInt)
        // an expired invite: the result screen says so and the scanner stays, scanning again once back
        val again = scannerRun(5, "property" to property())
        again.get().scan("Vv3")
        waitFor("expired") { shadowOf(again.get()).peekNextStartedActivity() != null }
        val expired = next(again.get(), OptionSucActivity::class.java)
        assertEquals("邀请码已失效，返回重新验证", expired.text(R.id.tv_content))
        // On an expired invite the scanner starts the result screen but does not finish, unlike
        // the success path above, where isFinishing was awaited.
        assertFalse(again.get().isFinishing)
        expired.click(R.id.tv_back)
        assertTrue(expired.isFinishing)
        // Pausing and resuming stands for coming back from the result screen. The true return
        // shows the scanner takes a new code afterwards.
        again.pause().resume()
        assertTrue(again.get().scan("Vv4"))
    }

    @Test
    fun v3_visitorHistoryAndRecord() {
        loggedIn()
        val scan = scanner(5, "property" to property())
        // In visitor mode the toolbar option opens the visit history instead of scanning.
        scan.click(R.id.tv_option)
        val history = next(scan, VisitorHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.rv_visitor)
        // The list loads from the backend; waiting for exactly three rows avoids reading a
        // half-filled adapter.
        waitFor("history") { list.rows().size == 3 }
        assertEquals(listOf("陈晨 等待到访", "林琳 已到访", "吴涛 未到访"), list.rows().map { it.text(R.id.tv_autograph) + " " + it.text(R.id.tv_visit_status) })
        // Row index 2 is the third visitor, the one not yet visited. The record screen below must
        // show that same status and that visitor's house and owner.
        list.rows()[2].performClick()
        val info = next(history, VisitorInfoActivity::class.java)
        waitFor("record") { info.text(R.id.tv_status).isNotEmpty() }
        assertEquals("未到访", info.text(R.id.tv_status))
        assertEquals("中天花园2栋1单元101\n孙丽\n13900000003", info.text(R.id.tv_owner))
    }

    @Test
    fun v4_patrolPointHistoryAndRecord() {
        loggedIn()
        // In home mode a P code opens the point's information screen rather than a patrol task,
        // since no task is passed.
        val scan = scanner(7, "property" to property())
        scan.scan("Ppos1")
        waitFor("point") { scan.isFinishing }
        val point = next(scan, PositionInfoActivity::class.java)
        val list = point.findViewById<RecyclerView>(R.id.rv_repair_item)
        // Four rows: one header for the point, then its three execution records.
        waitFor("records") { list.rows().size == 4 }
        val header = list.rows()[0]
        assertEquals("1栋大堂: 消防通道是否畅通\n照明是否正常\n门禁是否完好", header.text(R.id.tv_name) + ": " + header.text(R.id.tv_unit))
        // Records are listed newest first; drop(1) skips the header.
        assertEquals(listOf("执行时间：2024-05-03 08:03", "执行时间：2024-05-02 08:12", "执行时间：2024-05-01 08:05"), list.rows().drop(1).map { it.text(R.id.tv_do_time) })
        // Index 2 is the second record, dated 2024-05-02, whose detail lists three check items
        // with the second one failing.
        list.rows()[2].performClick()
        val record = next(point, RepairInfoDetailActivity::class.java)
        val items = record.findViewById<RecyclerView>(R.id.rv_repair_item)
        waitFor("check items") { items.rows().size == 3 }
        assertEquals("检查项2:照明是否正常 不合格", items.rows()[1].let { it.text(R.id.tv_content) + " " + it.text(R.id.tv_is_pass) })
    }

    @Test
    fun v5_collectFeesByQrCode() {
        loggedIn()
        // a bill in cents: the total is the exact sum
        backend.find("scanBills", "b2").addProperty("amount", 120.08)
        // The project is passed as the property extra; without it the house picker refuses to
        // open, as feeRules shows.
        val pay = start(ReceiveMoneyActivity::class.java, Intent(app.context, ReceiveMoneyActivity::class.java).putExtra("property", property())).get()
        pay.click(R.id.tv_project)
        val wheel = wheelIn(pay.window.decorView)!!
        // The charge items arrive asynchronously in the option wheel, so the test waits until both
        // names are displayed.
        waitFor("charge items") { wheel.displayedValues?.toList() == listOf("物业费", "停车费") }
        // Index 0 selects the first item, whose id c1 shows up later in the order.
        wheel.value = 0
        pay.click(R.id.tv_confirm)
        assertEquals("物业费", pay.text(R.id.tv_project))
        pay.click(R.id.tv_room)
        // The house picker is started for a result. The test runs that same request intent in its
        // own picker and hands the result back with receiveResult, since Robolectric does not pass
        // results between activities on its own.
        val request = started(pay, HousePickerActivity::class.java)
        val picker = start(HousePickerActivity::class.java, request).get()
        // Drills down through area, building, unit, floor and room; room 101 in project p1 becomes
        // housesId p1-h1101.
        listOf("一区", "1栋", "1单元", "1层", "101").forEach { pick(picker, it) }
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        waitFor("arrears") { pay.text(R.id.tv_amount).isNotEmpty() }
        // Owner name and the total owed are on two lines; the detail has one line per unpaid bill,
        // each ending in a newline.
        assertEquals("赵敏\n240.58元", pay.text(R.id.tv_amount))
        assertEquals("2024年1月物业费\n2024年2月物业费\n", pay.text(R.id.tv_amount_detail_title))
        pay.click(R.id.tv_pay)
        // The pay dialog offers the methods; tv_wx picks the one recorded as "wx" in the order.
        pay.dialog()!!.dialog!!.findViewById<View>(R.id.tv_wx).performClick()
        waitFor("pay code") { shadowOf(pay).peekNextStartedActivity() != null }
        val code = next(pay, ReceiveMoneyCodeActivity::class.java)
        assertEquals("240.58元", code.text(R.id.tv_amount))
        // single() also proves exactly one order was created for the one tap.
        val order = backend.rows("scanPayOrders").single()
        assertEquals(listOf("wx", "p1-h1101", "c1", "240.58"), listOf("method", "housesId", "chargesId", "amount").map { order.str(it) })
        // The QR bitmap is read back with ScanTestBase's decode(). It must encode the backend's
        // pay URL for this method and the new order's id.
        val shown = (code.findViewById<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap
        assertEquals(backend.url + "pay/wx/" + order.str("id"), decode(shown))
    }

    @Test
    fun v6_housePickerAndTypePicker() {
        loggedIn()
        val root = SimpleMapEntity(1, "p1", "中天花园", "", "")
        val picker = start(HousePickerActivity::class.java, Intent(app.context, HousePickerActivity::class.java).putExtra("data", root)).get()
        pick(picker, "一区")
        pick(picker, "2栋")
        // After 一区 and 2栋 the picker shows the units of 2栋. Back returns one level up, to the
        // buildings of the area, whose header names project and area, and the picker stays open.
        picker.onBackPressed()
        assertEquals("当前项目：中天花园一区", picker.text(R.id.tv_building))
        listOf("1栋", "1单元", "2层", "202").forEach { pick(picker, it) }
        assertTrue(picker.isFinishing)
        // The result carries two extras: a HouseEntity under "house" with every level's name, and
        // a HouseInfoEntity under "data" whose buildingStr joins area, building, unit, floor and
        // room.
        val house = shadowOf(picker).resultIntent.getParcelableExtra<HouseEntity>("house")!!
        assertEquals(listOf("p1-h1202", "202", "一区", "1栋", "1单元", "2层"), listOf(house.housesId, house.code, house.area, house.buildingName, house.unitName, house.floor))
        assertEquals("一区1栋1单元2层202", shadowOf(picker).resultIntent.getParcelableExtra<HouseInfoEntity>("data")!!.buildingStr)
        val types = start(TypePickerActivity::class.java).get()
        // a pull down reloads the level and the header settles
        types.settle()
        val pull = types.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // A hand-made drag at x 100: down at y 10, moves to 300 and 600, up at 600. It is large
        // enough that the test expects a refresh, as the wait below checks.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
            .forEach { (action, y) -> pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
        // The refresh counts as done only once the header shows its finished text.
        waitFor("refresh finished") { pull.views().any { it is TextView && it.text.toString() == "刷新完成" } }
        pick(types, "水电维修")
        pick(types, "电路故障")
        // Only picking the leaf type closes the picker; picking the parent just opened the next
        // level.
        waitFor("leaf type") { types.isFinishing }
        assertEquals("t12", shadowOf(types).resultIntent.getParcelableExtra<TypeEntity>("data")!!.id)
    }

    @Test
    fun v7_resultScreenAndItsBackButton() {
        // as RepairPublicActivity opens it for a report made at a patrol point
        val intent = Intent(app.context, OptionSucActivity::class.java).putExtra("type", 9).putExtra("property", property()).putExtra("isTask", true)
        val done = start(OptionSucActivity::class.java, intent).get()
        assertEquals("公区报修 提交成功", done.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text.toString() + " " + done.text(R.id.tv_content))
        done.click(R.id.tv_back)
        val back = started(done, TaskInvokeActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings back an existing TaskInvokeActivity and drops what lies
        // above it, rather than stacking a new task screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
        assertEquals("p1", back.getParcelableExtra<PropertyEntity>("property")!!.id)
        assertTrue(done.isFinishing)
    }
}
