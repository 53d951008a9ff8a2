/*
 * Lets the user pick exactly one receiver from a list and returns that choice to the calling
 * screen. The list is loaded through ReceiverViewModel. When the searchAble extra is true, it
 * queries by propertyId and a typed name. Otherwise it queries distribution users and hides the
 * search box. Each response arrives through the observed receiverModel and either fills
 * ReceiverAdapter or shows the error message. Taps replace the adapter's checked list, and the
 * confirm button sends the first checked entry's name and id back as the result.
 */
package com.sysarel.ztemployee.ui.visit

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ReceiverAdapter
import com.sysarel.ztemployee.ui.viewmodel.ReceiverViewModel

import kotlinx.android.synthetic.main.activity_receiver_search.*

import org.jetbrains.anko.toast

class ReceiverWithSearchActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_receiver_search
    }

    private val viewModel by lazy { ViewModelProviders.of(this)[ReceiverViewModel::class.java] }
    private val adapter by lazy { ReceiverAdapter() }
    private val propertyId by lazy { intent.getStringExtra("propertyId") }
    private var name = ""
    /**
     * Defaults to false when the extra is absent, which hides the search box and uses the
     * distribution-user query instead.
     */
    private val searchAble by lazy { intent.getBooleanExtra("searchAble",false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar_title.setNavigationOnClickListener { finish() }
        rv_receiver.layoutManager = LinearLayoutManager(this)
        rv_receiver.adapter = adapter
        // Every response, success or error, dismisses the loading indicator shown before the first
        // query, and on success the adapter data is replaced rather than appended.
        viewModel.receiverModel.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                adapter.setNewData(it.data)
            } else {
                toast(it.msg ?: "")
            }
        })
        if (!searchAble){
            edt_search.visibility = View.GONE
        }else{
            // Only the IME search action runs a query, sending the current box text as name along
            // with propertyId. The keyboard is hidden and true is returned for every action, so
            // the event is always consumed.
            edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        name = edt_search.text.toString()
                        viewModel.queryAllUser(hashMapOf("propertyId" to propertyId, "name" to name))
                    }
                    hideKeyboard()
                    return true
                }
            })
        }

        // Single selection: only the tapped receiver stays checked
        adapter.setOnItemClickListener { adapter, view, position ->
            this.adapter.checked.clear()
            this.adapter.checked.add(this.adapter.data[position])
            this.adapter.notifyDataSetChanged()
        }
        showLoading()
        if (searchAble){
            // At this point name has not yet been set from the search box, so it still holds its
            // initial value.
            viewModel.queryAllUser(hashMapOf("propertyId" to propertyId, "name" to name))
        }else{
            viewModel.queryDistributionUser()
        }
        tv_ok.setOnClickListener {
            if (adapter.checked.isEmpty()) {
                toast("请选择人员")
            } else {
                // putExtra returns the same incoming intent, so its original extras travel back
                // alongside name and id. Taps in this screen clear checked before adding, so index
                // 0 is the last tapped receiver.
                setResult(Activity.RESULT_OK,intent.putExtra("name",adapter.checked[0].name).putExtra("id",adapter.checked[0].id))
                finish()
            }
        }
    }
    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edt_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
