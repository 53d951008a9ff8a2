/*
 * Binds each contact group to a row with its name, an online/total count and a collapsible nested
 * list of its friends. Expansion is kept in the item's isSelect flag, so a recycled row is rebuilt
 * from data on each bind, and a title click flips both the flag and the view. Friend taps are
 * forwarded to the one callback set by setContactClick.
 */
package com.sysarel.zhongtian.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.SimpleViewHolder

class ContactAdapter :
    BaseQuickAdapter<Contact, SimpleViewHolder>(R.layout.layout_contact_item) {

    override fun convert(helper: SimpleViewHolder?, item: Contact?) {
        helper?.setText(R.id.tv_title, item?.name)

        val indicator = helper?.getView<View>(R.id.iv_indicator)
        helper?.setText(
            R.id.tv_count,
            String.format("%d/%d", item?.online, item?.number)
        )

        val recyclerView = helper?.getView<RecyclerView>(R.id.rv_child)
        // A new layout manager and child adapter are made on every bind, so a recycled row never
        // keeps the previous group's friends.
        recyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context)

        val adapter = ContactFriendAdapter(item?.list)
        recyclerView?.adapter = adapter

        // Applying isSelect here keeps a row correctly expanded or collapsed after it scrolls away
        // and is bound again.
        if (item?.isSelect == true) {
            recyclerView?.visibility = View.VISIBLE
            indicator?.rotation = 90f
        } else {
            recyclerView?.visibility = View.GONE
            indicator?.rotation = 0f
        }

        // Toggles the friend list and rotates the indicator accordingly
        helper?.getView<LinearLayout>(R.id.title_layout)?.setOnClickListener {
            if (recyclerView?.visibility == View.VISIBLE) {
                item?.isSelect = false
                recyclerView.visibility = View.GONE
                indicator?.rotation = 0f
            } else {
                item?.isSelect = true
                recyclerView?.visibility = View.VISIBLE
                indicator?.rotation = 90f
            }
        }

        // The position indexes the same list the child adapter was built from; if setContactClick
        // was never called, the tap is ignored.
        adapter.setOnItemClickListener { _, _, position ->
            val friend = item?.list?.get(position)
            mContactClick?.onFriendClick(friend)
        }
    }

    private var mContactClick: ContactClickListener? = null

    fun setContactClick(friendClick: (Contact.Friend?) -> Unit) {
        mContactClick = object : ContactClickListener {
            override fun onFriendClick(friend: Contact.Friend?) {
                friendClick.invoke(friend)
            }
        }
    }

    interface ContactClickListener {
        fun onFriendClick(friend: Contact.Friend?)
    }
}
