/*
 * Shows each friend of one contact group as an avatar and a name, with the constructor's list as
 * the adapter's data and default_avatar passed as the fallback image.
 */
package com.sysarel.zhongtian.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.SimpleViewHolder

class ContactFriendAdapter(friendList: List<Contact.Friend>? = null) :
    BaseQuickAdapter<Contact.Friend, SimpleViewHolder>(
        R.layout.layout_contact_friend_item,
        friendList
    ) {


    override fun convert(helper: SimpleViewHolder, item: Contact.Friend) {
        helper.loadAvatar(R.id.iv_photo, item.img, R.mipmap.default_avatar)
        helper.setText(R.id.tv_name, item.name)
    }
}
