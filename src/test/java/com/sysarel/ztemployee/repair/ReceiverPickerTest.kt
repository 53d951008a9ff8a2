/*
 * Drives the receiver pickers of the indoor and device repair forms and checks what they show,
 * what they send to the backend and what they hand back. The indoor half picks a house first,
 * because the picker is started with that house and its project. It then switches the receiver
 * type twice before taking a row, so the later choice is the one the query carries. The device
 * half checks the multi-select department picker. Confirming with nothing ticked only toasts. Two
 * ticked rows come back joined by a comma, both in the form's label and in the result's
 * receiverId.
 */
package com.sysarel.ztemployee.repair

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.repair.DeviceRepairReceiverActivity
import com.sysarel.ztemployee.ui.repair.IndoorRepairReceiverActivity
import com.sysarel.ztemployee.ui.repair.RepairDeviceActivity
import com.sysarel.ztemployee.ui.repair.RepairIndoorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** R10: the receiver pickers of the indoor and device forms (employee of a department; several departments). */
class ReceiverPickerTest : RepairTestBase() {

    /** The receiver types the picker shows. */
    private fun Activity.types() =
        findViewById<RadioGroup>(R.id.rg_type).views().filterIsInstance<RadioButton>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    @Test
    fun receiversArePickedByKind() {
        loggedIn()
        grantDevices()
        val indoor = start(RepairIndoorActivity::class.java, Intent().putExtra("property", property())).get()
        indoor.click(R.id.ll_pick_house)
        // The house answer carries the house id p1-h1102, and the picker's houseId extra asserted
        // below comes from it.
        answer(indoor, Intent().putExtra("data", HouseInfoEntity("中天花园", "一区1栋1单元1层102", SimpleMapEntity(6, "p1-h1102", "102", "", ""))))
        indoor.click(R.id.ll_receiver)
        val picker = next(indoor, IndoorRepairReceiverActivity::class.java)
        assertEquals(listOf("p1-h1102", "p1"), listOf(picker.intent.getStringExtra("houseId"), picker.intent.getStringExtra("propertyId")))
        assertEquals(listOf("前台（白天）/监控室（夜间）", "部门", "班组", "员工"), picker.types())
        picker.click(R.id.rb_maintenance_group)
        picker.settle()
        // The maintenance group is picked and then replaced by the project button, so the query
        // recorded for api/queryReceiveUser must carry the later type.
        picker.click(R.id.rb_project)
        picker.settle()
        val names = picker.findViewById<RecyclerView>(R.id.ll_name)
        clickRow(names, 0)
        // The confirm handler is called directly with a throwaway View, and the first row's
        // employee becomes the form's receiver label.
        picker.onReceiverViewClick(View(picker))
        returnResult(indoor, picker)
        assertEquals("张伟", indoor.text(R.id.tv_repair_receiver))
        assertEquals(listOf("4", "4", "p1-h1102"), listOf("type", "departmentId", "housesId").map { field("api/queryReceiveUser", it) })

        val device = start(RepairDeviceActivity::class.java, Intent().putExtra("property", property())).get()
        device.click(R.id.tv_repair_receiver)
        val departments = next(device, DeviceRepairReceiverActivity::class.java)
        assertEquals(listOf("部门", "员工"), departments.types())
        departments.onReceiverViewClick(View(departments))
        // With no department ticked, confirming only shows the please-choose-a-receiver toast.
        assertEquals("请选择接收人", lastToast())
        val list = departments.findViewById<RecyclerView>(R.id.ll_name)
        clickRow(list, 0)
        // Rows 0 and 3 are ticked, and the expected label and ids keep that row order.
        clickRow(list, 3)
        departments.onReceiverViewClick(View(departments))
        returnResult(device, departments)
        assertEquals("工程部,客服部", device.text(R.id.tv_repair_receiver))
        assertEquals("4,7", shadowOf(departments).resultIntent.getStringExtra("receiverId"))
    }
}
