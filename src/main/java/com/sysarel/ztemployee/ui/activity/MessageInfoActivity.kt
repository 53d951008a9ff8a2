/*
 * Shows the title, time and content of the `MessageEntity` passed under `"data"` by
 * `MessageActivity`; the toolbar's back button closes it.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.MessageEntity
import kotlinx.android.synthetic.main.activity_message_info.*

class MessageInfoActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_message_info
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        // If the extra is missing, all three text views get null.
        val parcelableExtra = intent.getParcelableExtra<MessageEntity>("data")
        tv_title.text=parcelableExtra?.title
        tv_time.text=parcelableExtra?.insertTime
        tv_content.text=parcelableExtra?.content

    }
}
