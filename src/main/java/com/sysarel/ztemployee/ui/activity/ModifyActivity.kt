/*
 * Lets the user edit one piece of text passed in through the "data" extra and returns the edited
 * text to the caller. onCreate wires the toolbar back button, the submit button, the clear icon
 * and a watcher that shows the clear icon only while there is text. It then sets a length limit
 * chosen by the "isSlogan" extra and fills the field last.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import kotlinx.android.synthetic.main.activity_modify.*

class ModifyActivity : BaseActivity() {

    // Read lazily from the launching intent; when the extra is absent it is false, which selects
    // the 10-character limit.
    private val isSlogan by lazy {
        intent.getBooleanExtra("isSlogan", false)
    }

    override fun getLayoutResId(): Int = R.layout.activity_modify

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            this.finish()
        }

        // Tapping submit on an empty field does nothing and the screen stays open; otherwise the
        // text goes back as RESULT_OK under "data".
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (edt_content.text.isNotEmpty()) {
                this.setResult(
                    Activity.RESULT_OK, Intent().putExtra(
                        "data",
                        edt_content.text.toString()
                    )
                )
                this.finish()
            }
        }
        iv_clear.setOnClickListener {
            edt_content.setText("")
        }
        // The watcher is added before the setText below, so the prefill also triggers
        // afterTextChanged and sets the clear icon's first visibility.
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_clear.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The filter is set before the prefill, so a 60-character incoming slogan shows only its
        // first 50 characters.
        if (isSlogan) {
            edt_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        } else {
            edt_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        }
        edt_content.setText(intent.getStringExtra("data"))
        // Moves the cursor after the last character so typing continues at the end.
        edt_content.setSelection(edt_content.text.length)
    }


}
