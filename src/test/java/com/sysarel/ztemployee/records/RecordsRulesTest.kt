/*
 * Tests the refusals, empty states, restarts and step-backs behind the record and report jobs,
 * again through seeded backend data. An unknown house, owner or record has to end in a toast, a
 * finishing screen or a failed status, not in a half-filled view. Searches must not send a request
 * while the field is empty. Back presses must climb the device filter levels before the screen
 * closes. Where an empty list gives nothing to wait on, the tests wait on the `DeviceViewModel`'s
 * live status instead of on rows.
 */
package com.sysarel.ztemployee.records

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.DeviceInfoEntity
import com.sysarel.ztemployee.entity.SimpleListEntity
import com.sysarel.ztemployee.ui.activity.MyHouseActivity
import com.sysarel.ztemployee.ui.device.DeviceActivity
import com.sysarel.ztemployee.ui.device.DeviceBaseInfoFragment
import com.sysarel.ztemployee.ui.device.DeviceInfoActivity
import com.sysarel.ztemployee.ui.device.DeviceInfoActivityV2
import com.sysarel.ztemployee.ui.device.DeviceTypeActivity
import com.sysarel.ztemployee.ui.device.DeviceTypeFragment
import com.sysarel.ztemployee.ui.viewmodel.DeviceViewModel
import com.sysarel.ztemployee.ui.device.RepairInfoDetailActivity
import com.sysarel.ztemployee.ui.device.RepairInfoFragment
import com.sysarel.ztemployee.ui.house.HouseInfoActivity
import com.sysarel.ztemployee.ui.house.HouseInfoFragment
import com.sysarel.ztemployee.ui.house.HouseServiceFragment
import com.sysarel.ztemployee.ui.owner.OwnerActivity
import com.sysarel.ztemployee.ui.owner.OwnerInfoActivity
import com.sysarel.ztemployee.ui.owner.OwnerParkingFragment
import com.sysarel.ztemployee.ui.reporform.ReportFormActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules, branches and error paths the record and report jobs rest on. */
class RecordsRulesTest : RecordsTestBase() {

    @Test
    fun houseAndOwnerFilesRefuseUnknownIdsAndHideWhatIsEmpty() {
        loggedIn()
        // This house id has no file in the seed, so the screen is expected to close itself; the
        // wait is on `isFinishing`.
        val none = open(HouseInfoActivity::class.java, "houseId" to "p1-h1201")
        waitFor("refusal") { none.isFinishing }
        assertEquals("暂无该房屋档案", lastToast())
        // a house without parking or subsidiary property hides both sections, and lists no service
        val bare = open(HouseInfoActivity::class.java, "houseId" to "p1-h1102")
        val info = bare.page(HouseInfoFragment::class.java)
        waitFor("house") { info.text(R.id.tv_right).isNotEmpty() }
        // Both sections' visibilities are compared as one pair.
        assertEquals(View.GONE to View.GONE, info.findViewById<View>(R.id.ll_parking).visibility to info.findViewById<View>(R.id.ll_sub).visibility)
        // The service list is read once the house has loaded and must hold no rows.
        assertEquals(0, bare.page(HouseServiceFragment::class.java).findViewById<RecyclerView>(R.id.rv_service).rows().size)
        val stranger = open(OwnerInfoActivity::class.java, "ownerId" to "o9")
        waitFor("refusal") { stranger.isFinishing }
        assertEquals("记录不存在", lastToast())
        // an owner without parking gets the empty hint
        val parking = open(OwnerInfoActivity::class.java, "ownerId" to "o2").page(OwnerParkingFragment::class.java)
        // The empty hint has no text to wait on, so the wait watches its visibility instead.
        waitFor("owner") { parking.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
    }

    @Test
    fun houseAndOwnerFilesSurviveRotation() {
        loggedIn()
        // `start` is used instead of `open` because the test needs the controller for `recreate`.
        // `settle` lets the first load finish before the restart.
        val house = start(HouseInfoActivity::class.java, Intent(app.context, HouseInfoActivity::class.java).putExtra("houseId", "p1-h1101"))
        house.get().settle()
        // `recreate` builds a new activity instance, and the page of that new instance must show
        // the house file again.
        val info = house.recreate().get().page(HouseInfoFragment::class.java)
        waitFor("house file") { info.text(R.id.tv_right).startsWith("已入住") }
        val owner = start(OwnerInfoActivity::class.java, Intent(app.context, OwnerInfoActivity::class.java).putExtra("ownerId", "o1"))
        owner.get().settle()
        val parking = owner.recreate().get().page(OwnerParkingFragment::class.java)
        waitFor("owner file") { parking.text(R.id.tv_right).startsWith("中天花园") }
    }

    @Test
    fun ownerSearchNeedsTextAndFollowsTheProject() {
        loggedIn()
        val list = open(OwnerActivity::class.java, "property" to property())
        val rows = list.findViewById<RecyclerView>(R.id.rv_owner)
        waitFor("owners") { rows.rows().size == 3 }
        // The request count is noted before the empty search, so any request the empty search sent
        // would show as a difference.
        val asked = backend.received.size
        list.findViewById<EditText>(R.id.edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Idling the main looper runs any pending work before the count is compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(asked, backend.received.size)
        // by phone too; a project's search does not find another project's owners
        list.findViewById<EditText>(R.id.edt_search).apply { setText("00000002") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("phone search") { rows.texts() == listOf("钱进") }
        list.findViewById<EditText>(R.id.edt_search).apply { setText("周") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // `asked + 2` counts the phone search and this one. The wait also requires that the second
        // of them left the list empty.
        waitFor("no match") { backend.received.size == asked + 2 && rows.rows().isEmpty() }
        // switching the project (MyHouseActivity) reloads with its owners
        list.click(R.id.tv_switch)
        // `started` gives the intent the switch button sent. The test then starts the project
        // picker from that same intent.
        val request = started(list, MyHouseActivity::class.java)
        val projects = start(MyHouseActivity::class.java, request).get()
        val choices = projects.findViewById<RecyclerView>(R.id.rv_houses)
        waitFor("projects") { choices.rows().size == 2 }
        choices.rows()[1].performClick()
        // Robolectric does not pass results between activities on its own, so the picker's result
        // intent is handed to the list by hand.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(projects).resultIntent)
        waitFor("other project") { rows.texts() == listOf("周杰") }
        assertEquals("当前项目：中天广场", list.text(R.id.tv_building))
    }

    @Test
    fun deviceSearchClearsAndFilterLevelsStepBack() {
        loggedIn()
        val devices = open(DeviceActivity::class.java, "property" to property())
        val rows = devices.findViewById<RecyclerView>(R.id.rv_device)
        waitFor("types") { rows.rows().size == 4 }
        val asked = backend.received.size
        devices.findViewById<EditText>(R.id.edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(asked, backend.received.size)
        devices.findViewById<EditText>(R.id.edt_search).apply { setText("水泵") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("search") { rows.texts() == listOf("生活水泵", "消防水泵") }
        // The clear button shows while the field holds text.
        assertEquals(View.VISIBLE, devices.findViewById<View>(R.id.iv_clear).visibility)
        devices.click(R.id.iv_clear)
        waitFor("types again") { rows.texts() == listOf("电梯", "给排水", "消防", "空调") }
        assertEquals("", devices.text(R.id.edt_search))
        // a state no device of the grade is in lists nothing; back steps up a level, then leaves
        val type = open(DeviceTypeActivity::class.java, "data" to SimpleListEntity("dt1", "电梯"), "property" to property())
        fun shown() = type.supportFragmentManager.fragments.last { !it.isHidden }.requireView().findViewById<RecyclerView>(R.id.rv_device)
        waitFor("grades") { shown().rows().size == 3 }
        shown().tap("A级")
        shown().tap("停机")
        // The newest fragment is the device level opened by tapping 停机.
        val stopped = type.supportFragmentManager.fragments.last() as DeviceTypeFragment
        // An empty list cannot signal that the load finished, so the wait checks that the view
        // model's device load reached status 200.
        waitFor("devices") { ViewModelProviders.of(stopped)[DeviceViewModel::class.java].devicesModel.value?.status == 200 }
        assertEquals(emptyList<String>(), shown().texts())
        // The first back press returns to the state level: the header drops the state and four
        // states are listed again.
        type.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("当前选择：电梯·A级" to 4, type.text(R.id.tv_display) to shown().rows().size)
        type.onBackPressed()
        // The second press returns to the grades, and the third closes the screen.
        type.onBackPressed()
        assertTrue(type.isFinishing)
    }

    @Test
    fun recordsOfflineComeOnlyFromTheCacheAndAnUnknownRecordShowsNothing() {
        loggedIn()
        val device = Gson().fromJson(backend.find("scanDevices", "d2"), DeviceBaseInfo::class.java)
        val offline = open(DeviceInfoActivityV2::class.java, "data" to device, "property" to property(), "offlineMode" to true)
        offline.page(DeviceBaseInfoFragment::class.java)
        offline.findViewById<TabLayout>(R.id.tab_device).select(1)
        val records = offline.supportFragmentManager.fragments.filterIsInstance<RepairInfoFragment>().single { it.requireArguments().getInt("state") == 3 }
        // `isDataLoaded` is true even though nothing was cached in this test, so the list is
        // loaded and empty.
        assertTrue(records.isDataLoaded && records.requireView().findViewById<RecyclerView>(R.id.rv_history).rows().isEmpty())
        // No request reached the backend at any point in this test.
        assertTrue(backend.received.isEmpty())
        val detail = open(RepairInfoDetailActivity::class.java, "id" to "nope")
        // An unknown record id ends in status 500 in the view model; that status is the only
        // signal to wait on, since the list stays empty.
        waitFor("answer") { ViewModelProviders.of(detail)[DeviceViewModel::class.java].deviceRepairDetailModel.value?.status == 500 }
        assertEquals(0, detail.findViewById<RecyclerView>(R.id.rv_repair_item).rows().size)
    }

    @Test
    fun reportsNeedASessionAndTheSheetShowsUnknownStatesBlank() {
        // There is no `loggedIn()` here, so the report screen runs without a session.
        val reports = open(ReportFormActivity::class.java)
        waitFor("refusal") { lastToast() != null }
        assertEquals("token过期，请重新登录", lastToast())
        assertEquals(0, reports.findViewById<TabLayout>(R.id.tab_form).tabCount)
        // No request under "report/" is sent once the session is refused.
        assertFalse(backend.received.any { it.path.startsWith("report/") })
        // the device sheet: a state outside 0..3 leaves its line blank, missing dates read 暂无
        val sheet = DeviceInfoEntity("SB1001", "1号客梯", null, null, null, 9, null, null, null, null, null, null, null, null, null, null, null, null, null)
        val lines = open(DeviceInfoActivity::class.java, "data" to sheet).text(R.id.tv_right).lines()
        assertEquals(listOf("SB1001", "", "暂无", "暂无"), listOf(lines[0], lines[5], lines[18], lines[19]))
    }
}
