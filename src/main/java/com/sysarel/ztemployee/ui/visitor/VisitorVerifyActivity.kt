/*
 * Shows a visitor that arrives as a Parcelable under the "data" extra, and lets the user open the
 * door for that visitor. The address, owner and visitor blocks are built locally with no network
 * request. Only the open-door button calls openDoor on the view model, and this screen observes
 * the result through openDoorModel. Success opens OptionSucActivity with type 6, while failure
 * shows the message as a toast and keeps this screen open so the user can tap again.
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
import com.sysarel.ztemployee.entity.VisitorEntity
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.viewmodel.VisitorViewModel
import org.jetbrains.anko.startActivity

class VisitorVerifyActivity: BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(VisitorViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_visitor_verify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        // The entity is nullable, and every use goes through a safe call. Without the extra,
        // StringBuilder appends "null" for each field.
        val entity = intent.getParcelableExtra<VisitorEntity>("data")
        findViewById<TextView>(R.id.tv_address).text = entity?.houses

        StringBuilder().let { ownerText ->
            StringBuilder().let { visitorText ->

                ownerText.append(entity?.ownerName).append("\n")
                    .append(entity?.phone)

                visitorText.append(entity?.visitorsName).append("\n")
                // Any sex value other than 1, or a missing entity, selects the second label.
                visitorText.append(if (entity?.sex == 1) "男士" else "女士").append("\n")
                visitorText.append("${entity?.num}人").append("\n")
                visitorText.append(entity?.inviteTime).append("\n")
                visitorText.append("${entity?.visitorsNum}次")

                findViewById<TextView>(R.id.tv_owner).text = ownerText
                findViewById<TextView>(R.id.tv_visitor).text = visitorText
            }
        }

        // The observer is registered once in onCreate, so each tap's result comes back to this
        // single listener.
        viewModel.openDoorModel.observe(this) {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                startActivity<OptionSucActivity>("type" to 6)
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.tv_open_door).setOnClickListener {
            showLoading()
            // Calling toString on the nullable id turns a missing entity or id into the text
            // "null", and that text is what gets passed to openDoor.
            viewModel.openDoor(entity?.id.toString())
        }
    }


}
