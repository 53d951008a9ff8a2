/*
 * Shows a QR code for one door and offers a Bluetooth fallback for opening it. The property name,
 * door code and Door all come from intent extras. The door code is encoded into a 250dp QR bitmap
 * on an IO thread and shown on the main thread. Tapping the Bluetooth option shows a loading
 * indicator and asks DoorViewModel for the door's Bluetooth data. The observer on
 * blueOpenDoorModel then hides the indicator and either opens OpenDoorActivity or shows a toast.
 */
package com.sysarel.zhongtian.ui.door

import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.luck.picture.lib.tools.ToastUtils
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.extension.dp2px
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.DoorViewModel
import com.uuzuche.lib_zxing.encoding.EncodingHandler
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_qr_door.*
import org.jetbrains.anko.startActivity

class QrOpenDoorActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(DoorViewModel::class.java) }
    /**
     * These three extras are required, because each `!!` throws as soon as onCreate first reads
     * the value when the caller left it out.
     */
    private val propertyName by lazy { intent.getStringExtra("propertyName")!! }
    private val door_code by lazy { intent.getStringExtra("door_code")!! }
    private val door by lazy { intent.getParcelableExtra<Door>("door")!! }

    override fun getLayoutResId(): Int {
        return R.layout.activity_qr_door
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        tv_building.text = propertyName
        tv_house.text = door.name
        // Encode the door code off the main thread, then show the bitmap on the main thread
        Observable.fromCallable { EncodingHandler.createQRCode(door_code, dp2px(250f)) }
            .compose(ObservableTransformer<Bitmap, Bitmap> { it.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) })
            .subscribe { iv_qr.setImageBitmap(it) }

        tv_bluetooth.setOnClickListener {
            showLoading()
            // Throws if the passed Door has a null id; the loading dialog stays up until the
            // observer fires.
            viewModel.queryBlueOpenDoorModel(door.id!!)
        }
        viewModel.blueOpenDoorModel.observe(this, Observer {
            dismissLoading()
            // A null value only dismisses the loading dialog, with no toast.
            it?.run {
                if (this.status == Constants.RESPONSE_OK) {
                    // Only the first record's bluetooth_code is forwarded, so a list of three
                    // records opens with element 0.
                    if (!this.data.isNullOrEmpty())
                        startActivity<OpenDoorActivity>("bluetooth_code" to data!![0].bluetooth_code)
                    else
                        ToastUtils.s(this@QrOpenDoorActivity, "获取门禁信息失败")
                } else ToastUtils.s(this@QrOpenDoorActivity, this.msg)
            }
        })
    }
}
