/*
 * Lists the user's contacts and opens a private Rong chat with the one tapped. The AppViewModel
 * comes from the activity, so friendResult is shared with the other fragments of that activity. A
 * pull-to-refresh, or the autoRefresh started when the view is created, calls getContactList.
 * Every result posted there, whoever asked for it, ends the refresh and, when successful with
 * data, replaces the list.
 */
package com.sysarel.ztemployee.ui.friend

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.adapter.ContactAdapter
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.AppViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import io.rong.imlib.model.Conversation

class ContactFragment : BaseFragment() {

    private val viewModel: AppViewModel by lazy {
        // Activity scope means this fragment must be attached when the value is first read, or the
        // !! throws.
        ViewModelProviders.of(activity!!).get(AppViewModel::class.java)
    }

    private val contactAdapter by lazy { ContactAdapter() }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_contact
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            adapter = contactAdapter
            layoutManager = LinearLayoutManager(context)
        }



        viewModel.friendResult.observe(this,
            Observer<HttpResult<List<Contact>>> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh()
                if (it.status == Constants.RESPONSE_OK) {
                    // A failed result or null data keeps the current rows and shows no message.
                    it.data?.let { contactAdapter.setNewData(it) }
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            viewModel.getContactList()
        }
        // Runs the refresh listener above, so the list loads without the user pulling.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        contactAdapter.setContactClick {
            // A null contact from the adapter is ignored.
            it?.let {
                // The Rong user id is built from the contact's id and type: type 1 is an
                // employee, any other an owner.
                ImRongHelper.getInstance().startConversation(
                    activity,
                    Conversation.ConversationType.PRIVATE,
                    ImRongHelper.getInstance().getRongUserId(it.id, if (it.type == 1) ImRongHelper.USER_TYPE_EMPLOYEE else ImRongHelper.USER_TYPE_OWNER),
                    it.name,
                    null
                )
            }

        }
    }


}
