/*
 * Robolectric tests of the door screens: the door list of a project, the QR code a tapped door
 * gets, and the Bluetooth unlock screen reached from that QR screen. Each test starts the app
 * through mainScreen, then opens DoorListActivity with the project extras. The helpers doorList,
 * qr and openDoor chain by taking the activity each tap started. UnlockHelper.doorAnswer is a
 * static value that picks the unlock result, so it is cleared before every test, and Bluetooth LE
 * is turned on there as well.
 */
package com.sysarel.ztemployee.chat

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.net.DoorViewModel
import com.ajb.opendoor.UnlockHelper
import com.sysarel.zhongtian.ui.door.DoorListActivity
import com.sysarel.zhongtian.ui.door.OpenDoorActivity
import com.sysarel.zhongtian.ui.door.QrOpenDoorActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DoorTest : ChatTestBase() {

    @Before
    fun bluetoothOn() {
        // Both the LE feature and an enabled adapter are the default here;
        // unlockNeedsBluetoothOnAndLowEnergy switches them off itself.
        shadowOf(app.context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // a code a test set and did not use must not reach the next test
        UnlockHelper.doorAnswer = null
    }

    /** The door list as the home screen's "门禁" opens it for project [propertyId], after the app's start. */
    private fun doorList(user: String = "zhangwei", propertyId: String = "p1", name: String = "中天花园·一期"): DoorListActivity {
        // The app is started and connected first, then the door list is opened directly with the
        // same extras the home screen passes.
        mainScreen(user)
        val list = start(DoorListActivity::class.java, Intent(app.context, DoorListActivity::class.java)
            .putExtra("propertyName", name).putExtra("propertyId", propertyId)).get()
        // The list counts as loaded once its view model's door list holds a value, not merely once
        // the activity exists.
        waitFor("door list") { ViewModelProviders.of(list).get(DoorViewModel::class.java).doorListModel.value != null }
        return list
    }

    private fun DoorListActivity.doors() = findViewById<RecyclerView>(R.id.rv_door).rows()

    /** The QR screen that tapping door [i] opens. */
    private fun DoorListActivity.qr(i: Int): QrOpenDoorActivity {
        doors()[i].performClick()
        // The tap starts the QR screen only after the code request answers, so the test polls for
        // the started intent before next reads it.
        waitFor("QR code") { shadowOf(this).peekNextStartedActivity() != null }
        return next(this, QrOpenDoorActivity::class.java)
    }

    /** "蓝牙开门" on the QR screen of the first door. */
    private fun openDoor(): OpenDoorActivity {
        val qr = doorList().qr(0)
        qr.click(R.id.tv_bluetooth)
        // Same wait for the Bluetooth screen, which starts only after its code arrives.
        waitFor("Bluetooth code") { shadowOf(qr).peekNextStartedActivity() != null }
        return next(qr, OpenDoorActivity::class.java)
    }

    @Test
    fun c8_doorListShowsTheProjectsDoors() {
        val list = doorList()
        assertEquals("当前项目：中天花园·一期", list.text(R.id.project_name))
        // Door names are compared in the order the adapter draws them.
        assertEquals(listOf("中天花园东门", "中天花园西门", "1栋1单元门"), list.doors().map { it.text(R.id.door_name) })
        // a project the employee does not work in lists nothing
        assertEquals(0, doorList("lina", "p2", "中天广场·二期").doors().size)
    }

    @Test
    fun c9_aDoorGetsAQrCode() {
        val qr = doorList().qr(0)
        // Tapping one door stores exactly one code row, and that row's code is the one handed to
        // the QR screen as door_code.
        val code = backend.rows("chatQrCodes").single()
        assertEquals(code.get("code").asString, qr.intent.getStringExtra("door_code"))
        // The last backend request carried the tapped door's id d1 and type "1".
        assertEquals("d1" to "1", backend.received.last().let { it["id"] to it["type"] })
        assertEquals("中天花园·一期", qr.text(R.id.tv_building))
        assertEquals("中天花园东门", qr.text(R.id.tv_house))
        // The QR image is drawn asynchronously, so it is awaited rather than read at once.
        waitFor("QR image") { qr.findViewById<ImageView>(R.id.iv_qr).drawable != null }
    }

    @Test
    fun c10_bluetoothUnlockOpensTheDoorAndShowsSuccess() {
        val open = openDoor()
        // The first door's Bluetooth address arrives as the bluetooth_code extra.
        assertEquals("A4:C1:38:00:00:01", open.intent.getStringExtra("bluetooth_code"))
        open.click(R.id.tv_open_door)
        val suc = next(open, OptionSucActivity::class.java)
        // With no doorAnswer set, the unlock succeeds and the success screen receives type 6.
        assertEquals(6, suc.intent.getIntExtra("type", 0))
        assertEquals("开门成功", suc.text(R.id.tv_content))
    }

    @Test
    fun doorCodesTheServerRefusesShowWhy() {
        val list = doorList()
        // Removing the first door from the backend makes the code request for it fail; the error
        // text is toasted and nothing is started.
        backend.table("chatDoors").remove(0)
        list.doors()[0].performClick()
        waitFor("refusal") { lastToast() == "记录不存在" }
        assertNull(shadowOf(list).peekNextStartedActivity())
        // Resets the toast throttle, since the next toast follows this one within 1.5 s.
        toastsAgain()
        // the door without a Bluetooth module has a QR code only
        val qr = list.qr(2)
        qr.click(R.id.tv_bluetooth)
        waitFor("no Bluetooth code") { lastToast() == "获取门禁信息失败" }
        assertNull(shadowOf(qr).peekNextStartedActivity())
    }

    @Test
    fun unlockResultCodesShowTheirMessages() {
        val open = openDoor()
        // Each pair is a doorAnswer value and the toast it must produce. None of them opens the
        // success screen, as checked after the loop.
        for ((code, text) in listOf(6 to "超时", 0 to "开锁码有误", 7 to "蓝牙已断开", 8 to "未找到指定门禁蓝牙", 2 to "开锁码过期", 5 to "未检测到门禁蓝牙")) {
            UnlockHelper.doorAnswer = code
            // Six toasts in a row would fall inside the throttle window without this reset.
            toastsAgain()
            open.findViewById<android.view.View>(R.id.tv_open_door).performClick()
            // While unlocking, the button shows its busy label; after the result it returns to its
            // idle two-line label.
            assertEquals("开锁中", open.text(R.id.tv_open_door))
            // a second tap while unlocking is ignored
            open.click(R.id.tv_open_door)
            assertEquals(text, lastToast())
            assertEquals("点击\n开锁", open.text(R.id.tv_open_door))
        }
        assertNull(shadowOf(open).peekNextStartedActivity())
    }

    @Test
    fun unlockNeedsBluetoothOnAndLowEnergy() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val open = openDoor()
        // With Bluetooth off, the screen asks to enable it with startActivityForResult.
        val ask = shadowOf(open).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.action)
        // A cancelled answer leaves the button idle and starts nothing; after the adapter is
        // enabled and an OK answer arrives, a tap starts the next screen.
        shadowOf(open).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        open.click(R.id.tv_open_door)
        assertEquals("点击\n开锁", open.text(R.id.tv_open_door))
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(open).receiveResult(ask.intent, Activity.RESULT_OK, null)
        open.click(R.id.tv_open_door)
        assertNotNull(shadowOf(open).peekNextStartedActivity())

        // Without the LE feature, the screen toasts and finishes as soon as it is created, even
        // with a valid bluetooth_code.
        shadowOf(app.context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        val old = start(OpenDoorActivity::class.java, Intent().putExtra("bluetooth_code", "A4:C1:38:00:00:01")).get()
        assertEquals("蓝牙版本过低", lastToast())
        assertTrue(old.isFinishing)
    }
}
