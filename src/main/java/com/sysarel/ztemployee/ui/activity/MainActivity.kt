/*
 * Hosts the app's three bottom-tab fragments and switches between them from a radio group, showing
 * the home tab first. `currentPage` and the fixed order of `fragments` are shared by the tab
 * listener, the broadcast receiver, `shareProperty` and `onDestroy`. While the activity lives, it
 * mirrors network availability into `EmployeeApp` through a connectivity callback. A local
 * broadcast receiver reacts to token invalidation and task starts. It also logs into the IM
 * service with the stored user; when that login reports false, it fetches a new token, saves it
 * into the stored user, and logs in again.
 */
package com.sysarel.ztemployee.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.extension.remove
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.FragmentHelper
import com.sysarel.zhongtian.helper.StatusBarHelper
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.AppViewModel
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.UserEntity
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.friend.FriendFragment
import com.sysarel.ztemployee.ui.fragment.HomeFragment
import com.sysarel.ztemployee.ui.fragment.PersonalFragment
import com.sinata.download.utils.Logger
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {
    /**
     * Scoped to this activity; `onCreate` observes its `tokenResult`, and `loginRong` triggers
     * `getRongToken` on it.
     */
    private val mainViewModel: AppViewModel by lazy { ViewModelProviders.of(this).get(AppViewModel::class.java) }
    /**
     * Order matters: indices 0, 1 and 2 match `rb_friend`, `rb_home` and `rb_personal`, and index
     * 1 is cast to `HomeFragment` in several places.
     */
    private val fragments: ArrayList<BaseFragment> by lazy {
        arrayListOf(//底部菜单切换fragment集合
                FriendFragment(),
                HomeFragment(),
                PersonalFragment()
        )
    }
    /**
     * Starts at 1, so the home tab is shown first; each tab switch hides `fragments[currentPage]`
     * before overwriting this index.
     */
    private var currentPage = 1//当前显示fragment索引
    /**
     * Stops repeated token-invalid broadcasts from opening more than one `LoginActivity`.
     */
    private var isLaunchLoginActivity = false//是否已经启动过登录了
    override fun getLayoutResId(): Int = R.layout.activity_main
    /**
     * Assigned in `onCreate` and unregistered in `onDestroy`, so `onDestroy` depends on `onCreate`
     * having run.
     */
    private lateinit var mainReceiver: BroadcastReceiver
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each branch shows the chosen fragment and hides the current one, then updates
        // `currentPage`; e.g. going from home to personal shows `fragments[2]`, hides
        // `fragments[1]` and sets `currentPage` to 2. Only the friend tab uses the light status
        // bar mode.
        rb_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_friend -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[0], fragments[currentPage])
                    currentPage = 0
                    StatusBarHelper.statusBarLightMode(this)
                }
                R.id.rb_home -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[1], fragments[currentPage])
                    currentPage = 1
                    StatusBarHelper.statusBarDarkMode(this)
                }
                R.id.rb_personal -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[2], fragments[currentPage])
                    currentPage = 2
                    StatusBarHelper.statusBarDarkMode(this)
                }
            }
        }
        // Dark mode matches the home tab that is displayed at start.
        StatusBarHelper.statusBarDarkMode(this)
        // Null is passed as the fragment to hide because nothing is shown yet.
        FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[currentPage], null)
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).run {
            // The default request matches any network; availability goes to false on lost or
            // unavailable and to true on available, and the callback is kept so `onDestroy` can
            // unregister it.
            requestNetwork(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
                override fun onUnavailable() {
                    super.onUnavailable()
                    EmployeeApp.setNetWorkEnable(false)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    EmployeeApp.setNetWorkEnable(false)
                }
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    EmployeeApp.setNetWorkEnable(true)
                }
            }.also { networkCallback = it })
        }
        // These actions are only received through `LocalBroadcastManager`, registered below, so
        // only senders in this process reach the receiver.
        val filter = IntentFilter()
        filter.run {
            addAction("action_token_invalid")
            addAction("action_start_task")
            addAction("action_finish_task")
        }
        mainReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_token_invalid" -> {
                        if (!isLaunchLoginActivity) {
                            isLaunchLoginActivity = true
                            // The stored token is cleared before the login screen opens and this
                            // activity finishes.
                            this@MainActivity.remove("token")
                            startActivity<LoginActivity>()
                            finish()
                        }
                    }
                    "action_start_task" -> {
                        // Task start tells the home fragment to begin location tracking.
                        Log.e("mmp","巡逻开始，启动定位")
                        (fragments[1] as HomeFragment).startLocation()
                    }
                    "action_finish_task"->{
                        Log.e("mmp","巡逻开始，启动定位")
                        (fragments[1] as HomeFragment).startLocation()
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, filter)
        // The first login uses whatever user is stored; the observer below repeats it after a new
        // token arrives.
        loginRong()
        mainViewModel.run {
            tokenResult.observe(this@MainActivity, Observer {
                // On success, the stored user JSON under `"user"` is rewritten with the new token
                // and login is retried; a success without a `"token"` field does nothing. A
                // failure only shows the message, or an empty toast if there is none.
                if (it.status == Constants.RESPONSE_OK) {
                    val jsonObject = it.data
                    if (jsonObject != null && jsonObject.has("token")) {
                        val user = getUser(this@MainActivity)
                        // The safe call skips the assignment when no user is stored.
                        user?.token = jsonObject.get("token").asString
                        val toJson = Gson().toJson(user)
                        this@MainActivity.putString("user", toJson)
                        loginRong()
                    }
                } else {
                    Toast.makeText(this@MainActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun loginRong() {
        val user: UserEntity? = getUser(this@MainActivity)
        // Id and token are passed as they are, and both are null when no user is stored.
        ImRongHelper.getInstance().loginIM(user?.id, user?.token, object : io.reactivex.Observer<Boolean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            // True only logs. False requests a new token, whose result reaches the `tokenResult`
            // observer, which calls this method again. `onError` only logs and does not retry.
            override fun onNext(t: Boolean) {
                if (t)
                    Logger.e("ImRongHelper", "登陆成功")
                else {
                    mainViewModel.getRongToken(2)
                }
            }

            override fun onError(e: Throwable) {
                Logger.e("ImRongHelper", "登陆失败" + e.message)
            }
        })
    }

    /**
     * Uses a safe cast, so the caller gets null rather than an exception if index 1 is not a
     * `HomeFragment`.
     */
    fun shareProperty(): PropertyEntity? {
        return (fragments[1] as? HomeFragment)?.property
    }

    /**
     * Releases the receiver and the network callback registered in `onCreate`, and flags the home
     * fragment as destroyed before the base class teardown.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver)
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        (fragments[1] as HomeFragment).isDestroy=true
        super.onDestroy()
    }
}
