package com.sysarel.ztemployee.ui.friend

import android.os.Bundle
import android.view.View
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.ztemployee.R
import io.rong.imkit.fragment.ConversationListFragment

/**
 * Conversations tab of FriendFragment: holds the IM kit's conversation list.
 */
class MConversationListFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_conversation_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added once; the child manager restores it with the fragment
        if (childFragmentManager.findFragmentById(R.id.fl_conversation_list) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_conversation_list, ConversationListFragment())
                .commit()
        }
    }
}
