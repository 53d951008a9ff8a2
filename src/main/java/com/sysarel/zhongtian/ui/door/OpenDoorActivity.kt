/*
 * Opens a door lock over Bluetooth LE using the code passed in the "bluetooth_code" extra.
 * onCreate checks for BLE support and asks the user to turn Bluetooth on if needed. Only once it
 * is on, either now or through onActivityResult, does initLock set up OpenDoorHelper, start its
 * scan and wire the button. Each press starts one unlock, and isUnlocking blocks further presses
 * until the helper's listener reports a result code. That result resets the button and shows a
 * message or, on success, opens the success screen; the helper is released in onDestroy.
 */
package com.sysarel.zhongtian.ui.door

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import com.luck.picture.lib.tools.ToastUtils
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.OpenDoorHelper
import com.sysarel.zhongtian.im.ImRongHelper
import kotlinx.android.synthetic.main.activity_open_door.*

class OpenDoorActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_open_door
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        simpleToolbar.setNavigationOnClickListener { finish() }

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙！", Toast.LENGTH_SHORT).show()
        }

        // Without BLE support the screen closes before any Bluetooth or helper setup.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "蓝牙版本过低", Toast.LENGTH_SHORT).show()
            finish()
            return
        }


        if (!bluetoothAdapter.isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
        } else {
            initLock()
        }
    }

    private fun initLock() {
        if (unlockHelper.init()) {
            unlockHelper.setUnlockListener {
                isUnlocking = false
                tv_open_door.text = "点击\n开锁"
                // result codes reported by OpenDoorHelper
                when (it) {
                    6 -> ToastUtils.s(this@OpenDoorActivity, "超时")
                    0 -> ToastUtils.s(this@OpenDoorActivity, "开锁码有误")
                    1 -> {
                        startActivity(Intent(this@OpenDoorActivity, ImRongHelper.getInstance().constCallback.optionSucActivity).putExtra("type", 6))
                    }
                    7 -> ToastUtils.s(this@OpenDoorActivity, "蓝牙已断开")
                    8 -> ToastUtils.s(this@OpenDoorActivity, "未找到指定门禁蓝牙")
                    2 -> ToastUtils.s(this@OpenDoorActivity, "开锁码过期")
                    5 -> ToastUtils.s(this@OpenDoorActivity, "未检测到门禁蓝牙")
                }

            }
            // Scanning starts as soon as the helper is ready, before the user presses the button.
            unlockHelper.startBelScan()


            // The guard stops a second unlock from being sent while one is pending; the listener
            // above clears it.
            tv_open_door.setOnClickListener {
                if (!isUnlocking) {
                    unlockHelper.unlock(arrayOf(bluetoothCode ?: ""))
                    isUnlocking = true
                    tv_open_door.text = "开锁中"
                }
            }

        } else {
            Toast.makeText(this, "当前设备蓝牙不可用", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private var isUnlocking = false
    private val bluetoothCode by lazy { intent.getStringExtra("bluetooth_code") }
    private val REQUEST_ENABLE_BT = 100
    private val unlockHelper by lazy { OpenDoorHelper(this) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // If the user declines to enable Bluetooth, initLock never runs and the button stays
        // without a click listener.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_ENABLE_BT -> initLock()
        }
    }

    override fun onDestroy() {
        unlockHelper.release()
        super.onDestroy()
    }

}
