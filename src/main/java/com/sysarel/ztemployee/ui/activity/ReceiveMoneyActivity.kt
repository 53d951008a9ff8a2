/*
 * Lets staff pick a charge item and a house, shows the owner and the outstanding bills for that
 * pair, and then requests a payment QR code. onCreate builds the charge picker, registers
 * observers on the view model's four results and loads all charges. Choosing a charge in the
 * picker or a house in onActivityResult fills chargeId or houseId and calls loadChargesIfNeed,
 * which queries the bills once both are set. The bills observer totals amount, and the QR
 * observers pass that amount with the returned link to ReceiveMoneyCodeActivity.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.PayDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.ChargeEntity
import com.sysarel.ztemployee.entity.HouseEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.viewmodel.ReceveMoneyViewModel

import kotlinx.android.synthetic.main.activity_receive_money.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ReceiveMoneyActivity : BaseActivity() {
    /**
     * Lazy, so the view model is first fetched during onCreate, after super.onCreate.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ReceveMoneyViewModel::class.java)
    }
    override fun getLayoutResId() = R.layout.activity_receive_money
    /**
     * Stays null until onCreate builds it.
     */
    var pickerView: OptionsPickerView<String>? = null
    /**
     * Empty until a house comes back from the house picker; both ids must be non-empty before
     * bills are queried or payment is offered.
     */
    private var houseId = ""
    private var chargeId = ""
    private val requestHousePickCode = 1
    /**
     * Read once from the "property" extra; when it is absent, house picking is refused with a
     * toast.
     */
    private val property: PropertyEntity? by lazy { intent.getParcelableExtra<PropertyEntity>("property") }
    /**
     * Total of the last loaded bills, sent to the code screen with the QR link.
     */
    private var amount = 0.00
    /**
     * Holds the same items, in the same order, as the names given to the picker, so a picker index
     * maps straight back to an item.
     */
    private val charges = arrayListOf<ChargeEntity>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        pickerView = PickerHelper.buildVisitTimePicker(this, OnOptionsSelectListener { options1, option2, options3, v ->
            chargeId = charges[options1].id
            tv_project.text = charges[options1].name
            // If a house is already chosen, picking a charge loads its bills at once.
            loadChargesIfNeed()
        }) {
            it.findViewById<TextView>(R.id.tv_title).text = "收费项目"
            it.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                // returnData fires the select listener above before the picker closes; before the
                // charges came back (or with none) there is nothing to pick.
                if (charges.isNotEmpty()) pickerView?.returnData()
                pickerView?.dismiss()
            }
        }
        // On a failed response, the old list and the picker stay as they were.
        viewModel.chargesModel.observe(this, Observer { res ->
            if (res.status == Constants.RESPONSE_OK) {
                charges.clear()
                // A null data field leaves the list empty.
                charges.addAll(res?.data ?: arrayListOf())
                pickerView?.setPicker(res?.data?.map { it.name })
            }
        })
        // Both QR observers treat res.data as the link to encode.
        viewModel.zfbQrCodeModel.observe(this, Observer { res ->
            dismissLoading()
            if (res.status == Constants.RESPONSE_OK) {
                startActivity<ReceiveMoneyCodeActivity>("link" to res.data, "amount" to amount)
            } else {
                Toast.makeText(this, res.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.wxQrCodeModel.observe(this, Observer { res ->
            dismissLoading()
            if (res.status == Constants.RESPONSE_OK) {
                startActivity<ReceiveMoneyCodeActivity>("link" to res.data, "amount" to amount)
            } else {
                Toast.makeText(this, res.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.payItemsModel.observe(this, Observer { res ->
            dismissLoading()
            if (res.status == Constants.RESPONSE_OK) {
                var projects = StringBuilder()
                var prices = StringBuilder()
                // Reset so that a reload does not add onto the previous total.
                amount = 0.00
                res.data?.bills?.forEach {
                    projects.append(it.name).append("\n")
                    prices.append(it.amount).append("元").append("\n")
                    // Added as decimals, so 120.5 and 120.08 give 240.58 and not 240.57999999999998.
                    amount = (amount.toBigDecimal() + it.amount.toBigDecimal()).toDouble()
                }
                tv_amount_title.text = "业主姓名\n欠费金额"
                // The Double prints as is, so bills of 120.5 and 120.08 show "240.58元", and a
                // whole sum shows as "240.0元".
                tv_amount.text = "${res.data?.owner?.name}\n${amount}元"
                tv_amount_detail_title.text = projects
                tv_amount_detail.text = prices
            } else {
                Toast.makeText(this, res.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.queryAllCharges()
    }

    /**
     * Called after both the charge pick and the house pick, so whichever comes second starts the
     * query.
     */
    private fun loadChargesIfNeed() {
        if (houseId.isNotEmpty() && chargeId.isNotEmpty()) {
            showLoading()
            viewModel.queryPayItems(chargeId, houseId)
        }
    }

    fun onReceiveMoneyViewClick(view: View) {
        when (view.id) {
            R.id.tv_pay -> {
                // Does nothing until both a house and a charge are chosen.
                if (houseId.isNotEmpty() && chargeId.isNotEmpty()) {
                    val dialog = PayDialog.newInstance()
                    // 0 = WeChat, 1 = Alipay
                    dialog.setCallback { payMethod ->
                        showLoading()
                        when (payMethod) {
                            0 -> {
                                viewModel.createQrCodeByWx(chargeId, houseId)
                            }
                            1 -> {
                                viewModel.createQrCodeByZfb(chargeId, houseId)
                            }
                        }
                    }
                    dialog.showDialog(this.supportFragmentManager)
                }
            }
            R.id.tv_project -> {
                pickerView?.show()
            }
            else -> {
                if (property != null) {
                    // The last two fields are passed as empty strings.
                    val entity = SimpleMapEntity(property!!.dataType, property!!.id, property!!.name, "", "")
                    startActivityForResult<HousePickerActivity>(requestHousePickCode, "data" to entity)
                } else {
                    Toast.makeText(this, "请先选择楼盘", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // type defaults to 0, and only 4 closes this screen.
        val type = intent?.getIntExtra("type", 0)
        if (type == 4) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any OK result that carries a "house" extra is
        // applied; with no extra, nothing changes.
        if (resultCode == Activity.RESULT_OK) {
            val house = data?.getParcelableExtra<HouseEntity>("house")
            house?.run {
                houseId = housesId
                tv_date.text = area
                tv_building.text = buildingName
                tv_unit.text = unitName
                tv_room.text = code
                // Loads the bills only if a charge was already picked.
                loadChargesIfNeed()
            }
        }
    }
}
