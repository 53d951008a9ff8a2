/*
 * Hosts a conversation-list tab and a contacts tab and opens friend search. Each tab change
 * restyles its label and calls changeFragment, which hands two child fragments to
 * FragmentHelper.showHideFragment in an order chosen from the tab and its selection state.
 * Contacts come from friendResult on the activity-scoped AppViewModel, which ContactFragment also
 * fills, so mContactList may already be loaded when search is tapped. When it is still empty, a
 * tap requests the list, and isClickSearch makes the result observer open search once that result
 * arrives.
 */
package com.sysarel.ztemployee.ui.friend

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.FragmentHelper
import com.sysarel.zhongtian.net.AppViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.ui.friend.SearchFriendActivity
import com.sysarel.ztemployee.R

class FriendFragment : BaseFragment() {
    /**
     * Set only by a search tap that had to load contacts first; the observer clears it after every
     * result, so one tap opens search at most once.
     */
    private var isClickSearch = false
    /**
     * Indexes match the tab positions passed to changeFragment: 0 is the conversation list, 1 the
     * contacts.
     */
    private val fragments = arrayListOf<Fragment>(MConversationListFragment(), ContactFragment())
    private val viewModel: AppViewModel by lazy {
        ViewModelProviders.of(activity!!).get(AppViewModel::class.java)
    }
    private val mContactList = ArrayList<Contact>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_friend
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TabLayout>(R.id.tab_friend).getTabAt(0)?.setCustomView(R.layout.tab_text)
        requireView().findViewById<TabLayout>(R.id.tab_friend).getTabAt(1)?.setCustomView(R.layout.tab_text)


        requireView().findViewById<TabLayout>(R.id.tab_friend).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {
                // The tab_text custom view holds its label at android.R.id.text1.
                val textView: TextView? = p0?.customView?.findViewById(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack80))
                changeFragment(p0!!.position, true)
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                val textView: TextView? = p0?.customView?.findViewById(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT
                textView?.setTextColor(ContextCompat.getColor(context!!, R.color.color999))
                changeFragment(p0!!.position, false)
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                val textView: TextView? = p0?.customView?.findViewById(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack80))
                changeFragment(p0!!.position, true)
            }
        })

        // The listener is added after tab 0 is already selected, so that tab's bold style and its
        // fragment are applied here by hand.
        val textView: TextView? = requireView().findViewById<TabLayout>(R.id.tab_friend).getTabAt(0)?.customView?.findViewById(android.R.id.text1)
        textView?.typeface = Typeface.DEFAULT_BOLD
        textView?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack80))

        changeFragment(0, true)

        requireView().findViewById<TextView>(R.id.edt_search).setOnClickListener {
            // The list stays empty until a successful result with data arrives, so a fresh request
            // is made and search waits for it.
            if (mContactList.isEmpty()){
                showLoading()
                viewModel.getContactList()
                isClickSearch = true
            }else
                startSearch()
        }

        viewModel.friendResult.observe(
            this,
            Observer<HttpResult<List<Contact>>> {
                dismissLoading()
                if (it.status == Constants.RESPONSE_OK)
                    it.data?.run {
                        // Replaces rather than appends, so repeated results from ContactFragment
                        // refreshes do not duplicate contacts.
                        mContactList.clear()
                        mContactList.addAll(this)
                        if (isClickSearch){
                            startSearch()
                        }
                    }
                isClickSearch = false
            })
    }

    private fun startSearch() {
        val intent = Intent(context, SearchFriendActivity::class.java)
            .putParcelableArrayListExtra("FriendList", getFriendList())
        startActivity(intent)
    }

    /**
     * Flattens each contact's list into one ArrayList and skips null or empty lists; contacts
     * holding 2, null and 3 friends give 5.
     */
    private fun getFriendList(): ArrayList<Contact.Friend>{
        val friendList = ArrayList<Contact.Friend>()
        for (contact in mContactList){
            if (!contact.list.isNullOrEmpty()){
                friendList.addAll(contact.list!!)
            }
        }
        return friendList
    }

    fun changeFragment(
        position: Int,
        isSelect: Boolean
    ) {
        // The second index is isSelect, inverted for position 1: selecting 0 passes fragments 0
        // and 1, selecting 1 passes 1 and 0, and unselecting 0 or 1 passes the same fragment
        // twice.
        FragmentHelper.showHideFragment(childFragmentManager, R.id.fl_container, fragments[position], fragments[position.let {
            if (position == 1)
                return@let !isSelect
            return@let isSelect
        }.let {
            if (it){
                return@let 1
            }
            return@let 0
        }])
    }
}
