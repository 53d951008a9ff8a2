/*
 * Shows the details of one visitor record, which it fetches by id through the shared visitor view
 * model. It fills the time, status, owner and visitor text views from the response. onCreate
 * attaches the observer to visitorInfoModel before it shows the loading indicator and calls
 * queryVisitorsInfo, so the result, which clears the loading indicator, always reaches a listener
 * that is already attached. A non-OK status shows the message as a toast and closes the screen.
 */
package com.sysarel.ztemployee.ui.visitor

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.viewmodel.VisitorViewModel

class VisitorInfoActivity: BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(VisitorViewModel::class.java)
    }

    private val id by lazy {
        // A missing "id" extra becomes an empty string, and that empty string is still passed to
        // queryVisitorsInfo.
        intent.getStringExtra("id") ?: ""
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_visitor_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        viewModel.visitorInfoModel.observe(this) {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                findViewById<TextView>(R.id.tv_visit_time).text = it.data?.inviteTime
                // Any state other than "1", "2" or "3", including null data, leaves the status
                // label empty.
                findViewById<TextView>(R.id.tv_status).text = when (it.data?.state) {
                    "1" -> "等待到访"
                    "2" -> "已到访"
                    "3" -> "未到访"
                    else -> ""
                }

                // StringBuilder writes a null field as the literal text "null", so missing data
                // appears as that word rather than as a blank line.
                StringBuilder().let { ownerText ->
                    StringBuilder().let { visitorText ->

                        ownerText.append(it.data?.houses).append("\n")
                        ownerText.append(it.data?.ownerName).append("\n")
                        ownerText.append(it.data?.phone)

                        visitorText.append(it.data?.visitorsName).append("\n")
                        // Any sex value other than 1, including null data, selects the second
                        // label.
                        visitorText.append(if (it.data?.sex == 1) "男士" else "女士").append("\n")
                        visitorText.append("${it.data?.num}人").append("\n")
                        visitorText.append(it.data?.inviteTime).append("\n")
                        visitorText.append("${it.data?.visitorsNum}次")
                        findViewById<TextView>(R.id.tv_owner).text = ownerText
                        findViewById<TextView>(R.id.tv_visitor).text = visitorText
                    }
                }
            } else {
                // The screen closes after a failed lookup, so an empty detail page is never left
                // showing.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        showLoading()
        viewModel.queryVisitorsInfo(id)
    }
}
