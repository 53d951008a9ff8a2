/*
 * Ten tests open the house-file, owner, device and report screens with the extras their openers
 * pass, against a seeded backend, and check what each screen renders, what it asks the backend for
 * (`backend.received`) and which screen it starts. Most tests begin with `loggedIn()`.
 * Asynchronous loads are awaited with `waitFor` on a visible effect before anything is asserted.
 * The private helpers work on seeded data: `device` parses a seeded scan device with Gson, and
 * `records` finds a record tab's list by its "state" argument. `cacheChecks` writes seeded check
 * records into the local database for project p1, so it must run before a screen opens with
 * `offlineMode`.
 */
package com.sysarel.ztemployee.records

import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.db.DBHelper
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.DeviceInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairInfoEntity
import com.sysarel.ztemployee.entity.SimpleListEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.device.DeviceActivity
import com.sysarel.ztemployee.ui.device.DeviceBaseInfoFragment
import com.sysarel.ztemployee.ui.device.DeviceInfoActivity
import com.sysarel.ztemployee.ui.device.DeviceInfoActivityV2
import com.sysarel.ztemployee.ui.device.DeviceTypeActivity
import com.sysarel.ztemployee.ui.device.RepairInfoDetailActivity
import com.sysarel.ztemployee.ui.device.RepairInfoFragment
import com.sysarel.ztemployee.ui.house.HouseCostFragment
import com.sysarel.ztemployee.ui.house.HouseInfoActivity
import com.sysarel.ztemployee.ui.house.HouseInfoFragment
import com.sysarel.ztemployee.ui.house.HouseOwnerFragment
import com.sysarel.ztemployee.ui.house.HouseServiceFragment
import com.sysarel.ztemployee.ui.owner.OwnerActivity
import com.sysarel.ztemployee.ui.owner.OwnerHouseFragment
import com.sysarel.ztemployee.ui.owner.OwnerInfoActivity
import com.sysarel.ztemployee.ui.owner.OwnerInfoFragment
import com.sysarel.ztemployee.ui.owner.OwnerParkingFragment
import com.sysarel.ztemployee.ui.reporform.NewReportFormFragment
import com.sysarel.ztemployee.ui.reporform.ReportFormActivity
import com.sysarel.ztemployee.ui.reporform.ReportFormDataFragment
import com.sysarel.ztemployee.ui.reporform.ReportFormFragment
import com.sysarel.ztemployee.ui.reporform.ReportFormNumbersActivity
import com.sysarel.ztemployee.ui.reporform.ReportFormTypesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** One test per job H1-H10, each from the screen's opener (or with the extras it gives). */
class RecordsJobsTest : RecordsTestBase() {

    @Test
    fun h1_houseRecordWithItsFourTabs() {
        loggedIn()
        // as HomeFragment opens the house file: the project as the picker's root, in house-file mode
        val picker = open(HousePickerActivity::class.java, "houseFile" to true, "data" to SimpleMapEntity(1, "p1", "中天花园", "", ""))
        // Each level is picked in turn, from area down to room. After the last pick, `next` takes
        // the `HouseInfoActivity` that the picker started.
        listOf("一区", "1栋", "1单元", "1层", "101").forEach { pick(picker, it) }
        val house = next(picker, HouseInfoActivity::class.java)
        val info = house.page(HouseInfoFragment::class.java)
        // The house file arrives after the screen opens, so the assertions wait until the value
        // column holds text; read earlier, it would be empty.
        waitFor("house file") { info.text(R.id.tv_right).isNotEmpty() }
        // Tab titles are read from each tab's custom view by `TabLayout.shown` in the base class.
        assertEquals(listOf("房屋信息", "住户信息", "服务记录", "缴费记录"), house.findViewById<TabLayout>(R.id.tab_house).shown())
        // The value column has one value per line, each ending in a newline, so the whole string
        // ends with "\n".
        assertEquals("已入住\n89.50\n72.30\n90.00\n2\n1-101\n2019-03-01\n2020-06-30\n2020-07-15\n", info.text(R.id.tv_right))
        assertEquals("A-018\nA-019\n", info.text(R.id.tv_parking))
        // each subsidiary value stands beside its label, the second block too
        val sub = info.text(R.id.tv_left_sub).lines().zip(info.text(R.id.tv_right_sub).lines())
        // The filter keeps only the pairs holding these two values. Comparing with a two-item list
        // checks that each value sits beside its own label, appears once, and comes in this order.
        assertEquals(listOf("房屋" to "车库储物间G-12", "实际入伙日期" to "2020-08-01"), sub.filter { it.second == "车库储物间G-12" || it.second == "2020-08-01" })
        // Index 5 pins the sixth label/value pair, so a shift in the block's line order fails
        // here.
        assertEquals("签约日期" to "2019-03-01", sub[5])
        val owners = house.page(HouseOwnerFragment::class.java).findViewById<LinearLayout>(R.id.ll_info)
        assertEquals(2, owners.childCount)
        // Child 1 is the second of the two views in `ll_info`; its value column lists this
        // resident's fields one per line.
        assertEquals("已入住\n李强\n男\n13900000011\n户口簿\n420102198001010033\n2020-07-20", owners.getChildAt(1).text(R.id.tv_right))
        val service = house.page(HouseServiceFragment::class.java).findViewById<RecyclerView>(R.id.rv_service)
        assertEquals(listOf("厨房水管漏水", "客厅插座没电"), service.texts(R.id.tv_theme))
        // `rows()[1]` is the second service record. Its fourth line is empty, and it still takes
        // its place, so the later values keep their positions.
        assertEquals("李强\n2024-04-10 18:05\n\n张伟\n处理中", service.rows()[1].text(R.id.tv_right_1))
        // Both payment records run into one text, and each block of five values ends with an empty
        // line ("\n\n").
        assertEquals("赵敏\n张伟\n物业费\n2023-12-01 10:00\n241.0\n\n李强\n李娜\n停车费\n2023-12-15 16:30\n200.0\n\n",
            house.page(HouseCostFragment::class.java).text(R.id.tv_right))
    }

    @Test
    fun h2_ownerListWithSearch() {
        loggedIn()
        val list = open(OwnerActivity::class.java, "property" to property())
        val rows = list.findViewById<RecyclerView>(R.id.rv_owner)
        // The owners must appear in this order; a different order fails the wait rather than a
        // later assert.
        waitFor("owners") { rows.texts() == listOf("赵敏", "钱进", "孙丽") }
        assertEquals("当前项目：中天花园", list.text(R.id.tv_building))
        // The text is set first, then `IME_ACTION_SEARCH` is sent as the keyboard's search key
        // would send it.
        list.findViewById<EditText>(R.id.edt_search).apply { setText("孙") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { rows.texts() == listOf("孙丽") }
        // The last request must carry page 1, size 20, the project id from `property()` and the
        // typed text, and no other field.
        assertEquals(mapOf("pageNum" to "1", "size" to "20", "propertyId" to "p1", "search" to "孙"), backend.received.last().fields)
        rows.tap("孙丽")
        // `started` reads the intent the list started for the tapped row; o3 is the seeded id of
        // that owner.
        assertEquals("o3", started(list, OwnerInfoActivity::class.java).getStringExtra("ownerId"))
    }

    @Test
    fun h3_ownerRecordWithItsThreeTabs() {
        loggedIn()
        val owner = open(OwnerInfoActivity::class.java, "ownerId" to "o1")
        val info = owner.page(OwnerInfoFragment::class.java)
        waitFor("owner file") { info.text(R.id.tv_right).isNotEmpty() }
        assertEquals(listOf("业主信息", "房屋", "车位"), owner.findViewById<TabLayout>(R.id.tab_owner).shown())
        assertEquals("赵敏\n女\n13900000001\n居民身份证\n420102198502030021", info.text(R.id.tv_right))
        val house = owner.page(OwnerHouseFragment::class.java)
        // Only the first line of each column is compared here: the room label beside the joined
        // area, building, unit, floor and room.
        assertEquals("房间号" to "一区1栋1单元1层101", house.text(R.id.tv_left).lines()[0] to house.text(R.id.tv_right).lines()[0])
        // `substringAfter` drops that first line, so the rest of the value column is compared as
        // one string.
        assertEquals("已入住\n89.50\n72.30\n90.00\n1-101\n2019-03-01\n2020-06-30\n2020-07-15\n", house.text(R.id.tv_right).substringAfter("\n"))
        val parking = owner.page(OwnerParkingFragment::class.java)
        // Each parking space takes three lines, and the two spaces follow one after the other.
        assertEquals("中天花园\nA-018\n地下一层A区\n中天花园\nA-019\n地下一层A区\n", parking.text(R.id.tv_right))
        // The empty hint stays hidden because this owner has spaces; `RecordsRulesTest` checks the
        // opposite case with o2.
        assertEquals(View.GONE, parking.findViewById<View>(R.id.tv_empty).visibility)
    }

    @Test
    fun h4_deviceTypesOrSearch() {
        loggedIn()
        val devices = open(DeviceActivity::class.java, "property" to property())
        val rows = devices.findViewById<RecyclerView>(R.id.rv_device)
        waitFor("types") { rows.texts() == listOf("电梯", "给排水", "消防", "空调") }
        rows.tap("电梯")
        val type = started(devices, DeviceTypeActivity::class.java)
        // Both extras are compared in one pair: the tapped type's id and the project's id.
        assertEquals("dt1" to "p1", type.getParcelableExtra<SimpleListEntity>("data")!!.id to type.getParcelableExtra<PropertyEntity>("property")!!.id)
        devices.findViewById<EditText>(R.id.edt_search).apply { setText("客梯") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { rows.texts() == listOf("1号客梯", "2号客梯") }
        rows.tap("2号客梯")
        // A search result opens `DeviceInfoActivityV2` directly, skipping the type screen, with
        // the tapped device passed as `DeviceBaseInfo`.
        assertEquals("SB1004", started(devices, DeviceInfoActivityV2::class.java).getParcelableExtra<DeviceBaseInfo>("data")!!.code)
    }

    @Test
    fun h5_filterByGradeAndStateThenDevices() {
        loggedIn()
        val type = open(DeviceTypeActivity::class.java, "data" to SimpleListEntity("dt1", "电梯"), "property" to property())
        // Each filter level adds a fragment, and the earlier ones stay hidden. The last fragment
        // that is not hidden therefore holds the list of the current level.
        fun shown() = type.supportFragmentManager.fragments.last { !it.isHidden }.requireView().findViewById<RecyclerView>(R.id.rv_device)
        waitFor("grades") { shown().texts() == listOf("A级", "B级", "C级") }
        shown().tap("A级")
        // The states are asserted right after the tap's looper idle, with no `waitFor`.
        assertEquals(listOf("正常", "停机", "有故障", "维修"), shown().texts())
        shown().tap("正常")
        waitFor("devices") { shown().texts() == listOf("1号客梯", "2号客梯") }
        // The header joins type, grade and state with "·".
        assertEquals("当前选择：电梯·A级·正常", type.text(R.id.tv_display))
        // The tapped grade and type are sent by their ids, and the state 正常 goes as "0", together
        // with page 1, size 20 and the project.
        assertEquals(mapOf("pageNum" to "1", "size" to "20", "deviceGradeId" to "g1", "deviceTypeId" to "dt1", "state" to "0", "propertyId" to "p1"),
            backend.received.last().fields)
        shown().tap("1号客梯")
        assertEquals("d1", started(type, DeviceInfoActivityV2::class.java).getParcelableExtra<DeviceBaseInfo>("data")!!.id)
    }

    @Test
    fun h6_deviceDetailWithRecordsOnlineAndOffline() {
        loggedIn()
        val d1 = device("d1")
        val online = open(DeviceInfoActivityV2::class.java, "data" to d1, "property" to property())
        val base = online.page(DeviceBaseInfoFragment::class.java)
        waitFor("base info") { base.text(R.id.tv_code).isNotEmpty() }
        // Each view id maps to its text in order, so one list comparison covers all six fields.
        assertEquals(listOf("SB1001", "1号客梯", "A级", "电梯", "正常", "2019/03/01"),
            listOf(R.id.tv_code, R.id.tv_name, R.id.tv_level, R.id.tv_type, R.id.tv_state, R.id.tv_buy_time).map { base.text(it) })
        val tabs = online.findViewById<TabLayout>(R.id.tab_device)
        tabs.select(1)
        // The wait counts the execution-time views so that all three maintenance rows are bound
        // before their positions are read.
        waitFor("maintenance") { records(online, 3).texts(R.id.tv_do_time).size == 3 }
        assertEquals(listOf("1号客梯季度保养", "1号客梯月度保养", "1号客梯月度保养"), records(online, 3).texts(R.id.tv_check_position))
        tabs.select(2)
        waitFor("repairs") { records(online, 2).texts(R.id.tv_check_position) == listOf("1号客梯维修") }
        // offline, as the scanner opens it without the server: the records the home screen cached
        cacheChecks("mc1", "mr1")
        // The same device is opened again with `offlineMode`. Its records can then only come from
        // what `cacheChecks` stored.
        val offline = open(DeviceInfoActivityV2::class.java, "data" to d1, "property" to property(), "offlineMode" to true)
        offline.findViewById<TabLayout>(R.id.tab_device).select(1)
        // Two records were cached, but the maintenance list shows only one of them.
        waitFor("cached maintenance") { records(offline, 3).texts(R.id.tv_check_position) == listOf("1号客梯月度保养") }
        assertEquals("执行时间：2024-03-01 09:40", records(offline, 3).rows()[0].text(R.id.tv_do_time))
        // Opening the offline screen and switching its tab leaves the count of maintenance
        // requests at two.
        assertEquals(2, backend.received.count { it.path == "api/queryDeviceMaintenance" })
    }

    @Test
    fun h7_maintenanceRecordDetail() {
        loggedIn()
        val device = open(DeviceInfoActivityV2::class.java, "data" to device("d1"), "property" to property())
        device.findViewById<TabLayout>(R.id.tab_device).select(1)
        waitFor("maintenance") { records(device, 3).rows().size == 3 }
        // The second of the three maintenance rows is tapped, and `next` takes the detail screen
        // it started.
        records(device, 3).rows()[1].performClick()
        val detail = next(device, RepairInfoDetailActivity::class.java)
        val items = detail.findViewById<RecyclerView>(R.id.rv_repair_item)
        waitFor("items") { items.rows().size == 2 }
        // Each item's text is its number prefix followed by the item name.
        assertEquals(listOf("检查项1:曳引机润滑", "检查项2:轿厢照明"), items.texts(R.id.tv_content))
        assertEquals(listOf("合格", "不合格"), items.texts(R.id.tv_is_pass))
    }

    @Test
    fun h8_deviceStaticSheet() {
        // no screen opens it; it shows the device it is given
        val sheet = DeviceInfoEntity("SB1003", "消防主机", "JB-QB", "A级", "消防", 3, "1栋消控室", "赵工", "13700000003", "海湾安全",
            "4008009012", "2019-03", "2019-05-01", "2019-07-01", "2024-07-01", "全区", "消控室", "2024-04-20", null)
        val shown = open(DeviceInfoActivity::class.java, "data" to sheet)
        // The state 3 shows as 有故障, the final null field reads 暂无, and an empty line sits before
        // the last date.
        assertEquals("SB1003\n消防主机\nJB-QB\nA级\n消防\n有故障\n1栋消控室\n赵工\n13700000003\n海湾安全\n4008009012\n2019-03\n" +
            "2019-05-01\n2019-07-01\n2024-07-01\n全区\n消控室\n\n2024-04-20\n暂无", shown.text(R.id.tv_right))
    }

    @Test
    fun h9_reportTabsAndTheCockpit() {
        loggedIn()
        // menu 0 (驾驶舱) opens it with isCockpit; menu 11 (报表概览) without
        val cockpit = open(ReportFormActivity::class.java, "isCockpit" to true)
        val tabs = cockpit.findViewById<TabLayout>(R.id.tab_form)
        // The tabs are built once the report list arrives, so the test waits for the count instead
        // of asserting right away.
        waitFor("report list") { tabs.tabCount == 2 }
        assertEquals("驾驶舱", cockpit.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text.toString())
        assertEquals(listOf("设备状态", "缴费项目"), tabs.shown())
        // The selected first tab's title is bold.
        assertEquals(Typeface.DEFAULT_BOLD, (tabs.getTabAt(0)!!.customView as TextView).typeface)
        // The lambda reads the fragment manager again on each call, because the second page exists
        // only after its tab is selected.
        val pages = { cockpit.supportFragmentManager.fragments.filterIsInstance<NewReportFormFragment>().map { it.requireView() } }
        // `reportHtml` stays null until the page's web view has been given its HTML.
        waitFor("first page") { reportHtml(pages()[0]) != null }
        // Only the end of the HTML is compared: the report's heading and its table of name/count
        // rows.
        assertTrue(reportHtml(pages()[0])!!.endsWith("<h3>设备状态</h3><table><tr><td>正常</td><td>5</td></tr><tr><td>有故障</td><td>1</td></tr><tr><td>停机</td><td>1</td></tr><tr><td>维修</td><td>1</td></tr></table>"))
        tabs.select(1)
        waitFor("second page") { pages().size == 2 && reportHtml(pages()[1]) != null }
        assertTrue(reportHtml(pages()[1])!!.endsWith("<h3>缴费项目</h3><table><tr><td>物业费</td><td>2</td></tr><tr><td>停车费</td><td>1</td></tr></table>"))
        // Opened without `isCockpit`, the screen lists one more report, three in all.
        val all = open(ReportFormActivity::class.java)
        waitFor("all reports") { all.findViewById<TabLayout>(R.id.tab_form).tabCount == 3 }
        assertEquals(listOf("设备状态", "报修分类", "缴费项目"), all.findViewById<TabLayout>(R.id.tab_form).shown())
    }

    @Test
    fun h10_reportFormScreens() {
        // nothing opens them; each opens and shows what it is given
        val numbers = open(ReportFormNumbersActivity::class.java).findViewById<RecyclerView>(R.id.rv_numbers)
        // This list shows ten rows without any extras or backend wait.
        assertEquals(10, numbers.rows().size)
        val types = open(ReportFormTypesActivity::class.java)
        assertEquals("报表", types.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text.toString())
        // A bare `FragmentActivity` serves as host. `commitNow` adds the fragment at once, so its
        // child pages can be observed from the first wait.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ReportFormFragment.newInstance("report/page?id=rp1")).commitNow()
        val children = { host.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<ReportFormDataFragment>() }
        waitFor("today") { children().size == 1 }
        // Choosing the month view adds a second child page and keeps the first one.
        host.findViewById<View>(R.id.rb_month).performClick()
        waitFor("month") { children().size == 2 }
        // The first page (dimens 0) is now hidden and the month page (dimens 2) is shown.
        assertEquals(listOf(0 to true, 2 to false), children().map { it.requireArguments().getInt("dimens") to it.isHidden })
    }

    /**
     * Parses the seeded scan-device JSON for `id` into the entity the device screens take as
     * "data".
     */
    private fun device(id: String): DeviceBaseInfo = Gson().fromJson(backend.find("scanDevices", id), DeviceBaseInfo::class.java)

    /** The record list of the device screen's tab for records of [type] (3 maintenance, 2 repair). */
    private fun records(screen: FragmentActivity, type: Int): RecyclerView {
        // Calling `page` first waits until the pager has made the base-info page. After that,
        // `single` fails if no record fragment, or more than one, has the given state.
        screen.page(DeviceBaseInfoFragment::class.java)
        return screen.supportFragmentManager.fragments.filterIsInstance<RepairInfoFragment>().single { it.requireArguments().getInt("state") == type }
            .requireView().findViewById(R.id.rv_history)
    }

    /** Fills the offline table of device records as the home screen does, with these seeded records. */
    private fun cacheChecks(vararg ids: String) {
        // Each seeded check record is parsed with Gson into the entity the database insert
        // expects.
        val checks = ids.map { Gson().fromJson(backend.find("recordsDeviceChecks", it), RepairInfoEntity::class.java) }
        // The records are stored under project p1, the project `property()` stands for in these
        // tests, so the offline screen for that project finds them.
        DBHelper.getInstance(app.context).insertDeviceCheck(checks, "p1")
    }
}
