/*
 * Lets the user edit a text passed in under the "data" extra and returns the edited text to the
 * caller under the same key with RESULT_OK. Closing from the toolbar finishes without setting a
 * result.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import kotlinx.android.synthetic.main.activity_modify_slogan.*

class ModifySloganActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_modify_slogan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        tv_submit.setOnClickListener {
            // An empty field does nothing: the screen stays open and no result is set.
            if (edt_content.text.isNotEmpty()) {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", edt_content.text.toString()))
                finish()
            }
        }
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 50, for example "12/50" for 12 characters; a
                // null Editable counts as 0.
                tv_count.text = "${s?.length ?: 0}/50"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // This runs after the watcher is attached, so the prefilled text updates the counter too.
        // The cursor is then moved to the end of the text.
        edt_content.setText(intent.getStringExtra("data"))
        edt_content.setSelection(edt_content.text.length)
    }



}
