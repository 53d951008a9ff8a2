/*
 * Collects the outcome of a repair job and returns it to the caller through setResult: a written
 * result, optional third-party unit details (unit, contact person, phone) and the images uploaded
 * so far. Each image is taken or picked through a dialog, stamped on an IO thread with the current
 * user's name and a time text, then uploaded through RepairViewModel. The upload observer adds the
 * image to the adapter only on an OK status. Third-party units are requested for propertyId during
 * onCreate and fill the options picker. Choosing a unit fills the company, contact and phone
 * fields and sets thirdId.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.FileHelper
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.helper.WatermarkHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.ThirdCompany
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RepairAddPictureActivity : BaseActivity() {
    /**
     * Read from the launching intent and passed to queryTripartiteUnit; it is null when the extra
     * is missing.
     */
    private val propertyId by lazy { intent.getStringExtra("propertyId") }
    private val repairImageAdapter by lazy { RepairImageAdapter() }

    private var thirdPicker: OptionsPickerView<String>? = null
    /**
     * Replaced whenever the unit query succeeds; its order must match the picker options so a
     * picked index maps back to the right unit.
     */
    private val companys = ArrayList<ThirdCompany>()
    /**
     * Stays empty until a unit is picked; while rb_yes is checked, an empty value blocks submit.
     */
    private var thirdId = ""

    val repairViewModel by lazy { ViewModelProviders.of(this).get(RepairViewModel::class.java) }
    /**
     * Both temp fields are set in onActivityResult and read later by the upload observer, so they
     * always hold the values of the latest pick.
     */
    var tempLocalImage = ""
    var tempWatermark = ""
    /**
     * Holds the watermark subscriptions so onDestroy can clear them.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar)!!.setNavigationOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rv_images)?.apply {
            adapter = repairImageAdapter
            layoutManager = LinearLayoutManager(this@RepairAddPictureActivity)
        }

        // The listener forwards only the first option index, since the picker shows a single list
        // of unit names.
        thirdPicker = PickerHelper.buildVisitTimePicker(this@RepairAddPictureActivity,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    onThirdCompanyPicked(options1)
                },
                {
                    val titleView = it.findViewById<TextView>(R.id.tv_title)
                    titleView.text = "选择三方单位"
                    val submitBtn = it.findViewById<View>(R.id.tv_confirm)
                    // This replaces the picker's default confirm action. returnData() fires the
                    // OnOptionsSelectListener, which calls onThirdCompanyPicked, before the picker
                    // is dismissed.
                    submitBtn.setOnClickListener {
                        thirdPicker?.returnData()
                        thirdPicker?.dismiss()
                    }
                })


        findViewById<ImageView>(R.id.tv_pick)?.setOnClickListener {
            // The cap is ten images; with 7 already added the count passed is 3, though
            // showImagePicker uses it only for multiple picks.
            if (repairImageAdapter.data.size < 10) {
                showImagePicker(10 - repairImageAdapter.data.size)
            } else {
                Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
            }
        }


        // Loading is shown just before the upload starts, so it is dismissed here on both success
        // and failure; the added entity pairs the server's data with the local path and watermark
        // of the latest pick.
        repairViewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                repairImageAdapter.addData(
                        RepairImageEntity(this.tempLocalImage, it.data, this.tempWatermark))
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // The listener is set before rb_yes is checked below, so that first check also runs this
        // visibility logic.
        findViewById<RadioGroup>(R.id.rg_type)!!.setOnCheckedChangeListener { group, i ->
            findViewById<TextView>(R.id.tv_picture_title).visibility = if (i == R.id.rb_yes) View.VISIBLE else View.GONE
            findViewById<Group>(R.id.group_third).visibility = if (i == R.id.rb_yes) View.VISIBLE else View.GONE
        }
        // "Yes" is the default, so the third-party fields and the signature title start visible.
        findViewById<RadioButton>(R.id.rb_yes).isChecked = true


        // A failed status leaves the previous list and picker options unchanged.
        repairViewModel.thirdCompanyModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {

                this.companys.clear()
                // Null data clears the list instead of failing.
                this.companys.addAll(it.data ?: arrayListOf())
                thirdPicker?.let { picker ->
                    picker.setPicker(companys.map { it.name })
                }

            }
        })
        // Requested after the observer is registered, so the response is delivered to it.
        repairViewModel.queryTripartiteUnit(propertyId)
        findViewById<TextView>(R.id.tv_company).setOnClickListener {
            thirdPicker?.show()
        }

        findViewById<TextView>(R.id.tv_submit)!!.setOnClickListener {

            // Built from the adapter's images and sent unchanged in the "imageList" extra.
            val imageList: String = repairImageAdapter.images.toString()

            val hasThird = this.findViewById<RadioButton>(R.id.rb_yes).isChecked
            // With third party chosen, the checks run in order (unit, contact name, phone,
            // images); the first that fails shows a toast and stops submit.
            if (hasThird) {
                if (thirdId.isEmpty()) {
                    Toast.makeText(this, "请选择三方单位", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val name = this.findViewById<EditText>(R.id.et_name).text
                if (name.isNullOrEmpty()) {
                    Toast.makeText(this, "请填写三方联系人", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val phone = this.findViewById<EditText>(R.id.et_phone).text
                if (phone.isNullOrEmpty()) {
                    Toast.makeText(this, "请填写联系人电话", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (imageList.isEmpty()) {
                    Toast.makeText(this, "请上传三方签字", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // The result text is required whichever option is checked.
            val content = this.findViewById<EditText>(R.id.edt_content)!!.text
            if (content.isNullOrEmpty()) {
                Toast.makeText(this, "请输入处理结果", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // When rb_yes is unchecked the third-party extras are empty strings, so values left in
            // the hidden fields are not returned.
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("content", this.findViewById<EditText>(R.id.edt_content)!!.text.toString())
                    .putExtra("imageList", imageList)
                    .putExtra("thirdId", if (this.findViewById<RadioButton>(R.id.rb_yes).isChecked) thirdId else "")
                    .putExtra("thirdName", if (this.findViewById<RadioButton>(R.id.rb_yes).isChecked) this.findViewById<EditText>(R.id.et_name).text.toString() else "")
                    .putExtra("thirdPhone", if (this.findViewById<RadioButton>(R.id.rb_yes).isChecked) this.findViewById<EditText>(R.id.et_phone).text.toString() else ""))
            finish()
        }
    }

    private fun onThirdCompanyPicked(pos: Int) {
        // pos indexes companys directly, which works because the picker options are built from
        // this same list in the same order; with no companies there is nothing to pick.
        val companyBean = companys.getOrNull(pos) ?: return
        findViewById<TextView>(R.id.tv_company).text = companyBean.name
        findViewById<TextView>(R.id.et_name).text = companyBean.supervisor
        findViewById<TextView>(R.id.et_phone).text = companyBean.supervisorPhone
        this.thirdId = companyBean.id
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_add_picture
    }

    override fun onDestroy() {
        // A watermark job still running is disposed, so it neither holds this screen nor uploads.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * single defaults to true, so maxCount only reaches pickMultipleImage when a caller passes
     * false; the call above uses the default.
     */
    private fun showImagePicker(maxCount : Int, single : Boolean = true) {
        val dialog = ImagePickerDialog.newInstance()
        dialog.setCallback {
            // 0: take a photo, 1: pick from the album
            when (it) {
                0 -> PictureSelectorHelper.takePicture(this)
                1 -> {
                    if(!single){
                        PictureSelectorHelper.pickMultipleImage(this, maxCount)
                    }else{
                        PictureSelectorHelper.pickSingleImage(this)
                    }
                }
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * onPickResult calls the block with the picked paths only for a picker result; only the first
     * path is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            // Built here so the same text is stamped on the image and kept for the adapter entry.
            this.tempWatermark = "${getUser(this)?.name} ${TimeHelper.formatWatermarkTime()}"
            this.tempLocalImage = it.first()
            addWatermark(this.tempLocalImage, this.tempWatermark) {
                showLoading()
                // The watermarked copy is uploaded, not the original; the reply arrives through
                // uploadModel.
                repairViewModel.upload("file", it, "2")
            }
        }
    }

    protected fun addWatermark(path: String, content: String, callback: (String) -> Unit) {
        // just("") only triggers the chain; decode, stamp and save run in map on the IO scheduler,
        // and the saved path is delivered on the main thread.
        Observable.just("")
                .map {
                    val sample = BitmapFactory.decodeFile(path)
                    val text = WatermarkHelper.addTextWatermark(sample,
                            content, 25, Color.WHITE, 80f, 50f, false, true)
                    // A fresh path from FileHelper; saveBitmap writes the stamped bitmap there and
                    // that path becomes the emitted value.
                    val image = FileHelper.makeImageUrl(this)
                    WatermarkHelper.saveBitmap(image, text)
                    image
                }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<String> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering here lets onDestroy dispose a job that has not finished.
                        disposables.add(d)
                    }

                    override fun onNext(t: String) {
                        // Runs on the main thread, so the callback can update views and show
                        // loading.
                        callback(t)
                    }

                    // A failure to decode or save ends the chain here with a toast; no upload
                    // starts and no loading is shown.
                    override fun onError(e: Throwable) {
                        Toast.makeText(this@RepairAddPictureActivity, e.localizedMessage
                                ?: "", Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
