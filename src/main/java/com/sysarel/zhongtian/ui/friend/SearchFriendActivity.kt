/*
 * Searches a friend list passed in by the caller and opens a private chat with the tapped match.
 * Typing or pressing search runs queryFriend, which clears and refills adapterList and then
 * notifies the adapter. The adapter shows that same list, so any change to it shows up only after
 * the notify call.
 */
package com.sysarel.zhongtian.ui.friend

import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.adapter.ContactFriendAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.im.ImRongHelper
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_search_friend.*

class SearchFriendActivity : BaseActivity() {
    // With the extra missing, this is an empty list, so every search finds nothing.
    private val  mDataList by lazy { intent.getParcelableArrayListExtra<Contact.Friend>("FriendList") ?: arrayListOf()}
    // Being lazy means adapterList, declared below, is already set when onCreate first reads the
    // adapter.
    private val adapter by lazy { ContactFriendAdapter(adapterList) }
    private val adapterList = arrayListOf<Contact.Friend>()
    override fun getLayoutResId(): Int {
        return R.layout.activity_search_friend
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = adapter
        // Returning true consumes only the search action; every other action returns false and
        // keeps its default handling.
        edt_search.setOnEditorActionListener { _, p1, _ ->
            if (p1 == EditorInfo.IME_ACTION_SEARCH) {
                queryFriend()
                return@setOnEditorActionListener true
            }
            false
        }
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Filters again on every keystroke, so the search button and typing give the same
            // result.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                queryFriend()
            }
        })
        adapter.setOnItemClickListener { _, _, index ->
            val friend = adapterList[index]
            // A friend with type 1 gets an employee Rong id, and every other type gets an owner
            // id.
            ImRongHelper.getInstance().startConversation(this@SearchFriendActivity, Conversation.ConversationType.PRIVATE, ImRongHelper.getInstance().getRongUserId(friend.id, if (friend.type == 1) ImRongHelper.USER_TYPE_EMPLOYEE else ImRongHelper.USER_TYPE_OWNER), friend.name, null)
        }
    }

    private fun queryFriend() {
        val key = edt_search.text.toString()
        adapterList.clear()
        // An empty key shows no rows rather than all friends. The match is a case-sensitive
        // substring, so "Li" matches "Li Ming" but not "li ming". Null names become "" and so
        // never match.
        if (key.isNotEmpty()) {
            adapterList.addAll(mDataList.filter {
                (it.name ?: "").contains(key)
            })
        }
        adapter.notifyDataSetChanged()
    }
}
