/*
 * Shows one IM conversation taken from the intent's data uri: the last path segment picks the
 * conversation type, the targetId query parameter the peer, and the title parameter the toolbar
 * text. onCreate and onNewIntent both go through showConversation, which reads the activity's
 * current intent, so onNewIntent has to call setIntent before it. A uri without a known type or a
 * target id closes the screen.
 */
package com.sysarel.ztemployee.ui.friend

import android.content.Intent
import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_conversation.*

/**
 * Chat screen opened by rong://<package>/conversation/<type>?targetId=..&title=..
 * (ImRongHelper.startConversation, conversation list).
 */
class ConversationActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_conversation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // After a restore the fragment manager already holds the conversation
        showConversation(savedInstanceState == null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Single-top: a link to another chat replaces the one shown
        setIntent(intent)
        showConversation(true)
    }

    private fun showConversation(addFragment: Boolean) {
        val uri = intent.data
        // The match ignores case, so a last segment "PRIVATE" and one of "private" pick the same
        // type.
        val type = Conversation.ConversationType.values()
            .firstOrNull { it.getName().equals(uri?.lastPathSegment, ignoreCase = true) }
        val targetId = uri?.getQueryParameter("targetId")
        // Finishing before any fragment is placed means a bad link never shows an empty chat.
        if (type == null || targetId.isNullOrEmpty()) {
            finish()
            return
        }
        // The title parameter is optional; without it the target id is shown.
        simpleToolbar.setText(uri.getQueryParameter("title") ?: targetId)
        // replace rather than add, so a second link swaps the old chat out instead of stacking on
        // it.
        if (addFragment) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_conversation, ConversationFragment.newInstance(type, targetId))
                .commit()
        }
    }
}
