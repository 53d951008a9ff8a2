/*
 * Shows a paged message list with pull-to-refresh and load-more, both driven by one `page`
 * counter. The listeners change `page` and then query the view model, and the observer reads
 * `page` to decide whether to replace the list or append to it. `autoRefresh` starts the first
 * load, and tapping an item opens its detail screen.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.MessageAdapter
import com.sysarel.ztemployee.ui.viewmodel.MessageViewModel
import kotlinx.android.synthetic.main.activity_message.*
import org.jetbrains.anko.startActivity

class MessageActivity : BaseActivity() {
    private val messageAdapter by lazy {
        MessageAdapter()
    }
    private val viewModel: MessageViewModel by lazy {
        ViewModelProviders.of(this)[MessageViewModel::class.java]
    }
    /**
     * The page number starts at 1; refresh resets it to 1, load-more increments it before
     * querying, and a failed load-more rolls it back.
     */
    private var page = 1
    override fun getLayoutResId(): Int = R.layout.activity_message
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_message.run {
            adapter = messageAdapter
            layoutManager = LinearLayoutManager(this@MessageActivity)
        }
        // The clicked entity is passed under `"data"`, the key `MessageInfoActivity` reads.
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<MessageInfoActivity>("data" to messageAdapter.data[position])
        }
        viewModel.run {
            messageModel.observe(this@MessageActivity, Observer {
                if (it.status == Constants.RESPONSE_OK) {
                    // Page 1 replaces the list; a result with fewer items than
                    // `Constants.PAGE_SIZE` (or null data, counted as 0) marks that no more pages
                    // exist.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        messageAdapter.setNewData(it.data)
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        // Null data appends nothing but still ends the load.
                        messageAdapter.addData(it.data ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    if (page == 1)
                        smartRefreshLayout.finishRefresh(false)
                    else {
                        smartRefreshLayout.finishLoadMore(false)
                        // The rollback makes the next load-more ask for the same page again; e.g.
                        // a failed page 3 sets `page` to 2, and the retry requests 3.
                        page--
                    }
                }
            })
        }
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            viewModel.queryMessages(page)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            viewModel.queryMessages(page)
        }
        // This fires the refresh listener, so the first query is for page 1.
        smartRefreshLayout.autoRefresh()
    }
}
