package com.sysarel.ztemployee.chat

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.luck.picture.lib.tools.ToastUtils
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import io.rong.imkit.ImStore
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the chat, door and push tests: the app started as a user starts it, rows as the lists draw them. */
abstract class ChatTestBase : AppTestBase() {

    val store: ImStore get() = ImStore.getInstance()

    /**
     * PictureSelector's ToastUtils.s (the door screens' and the recall's toasts) drops a toast that comes within
     * 1.5 s of its last one; a fresh app, or a user who waits, sees the next one.
     */
    @Before
    fun toastsAgain() {
        ToastUtils::class.java.getDeclaredField("lastToastTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Logged in as [user] and started from the splash screen: the main screen, connected to the IM. */
    fun mainScreen(user: String = "zhangwei"): MainActivity {
        loggedIn(user)
        val splash = start(SplashActivity::class.java).get()
        waitFor("main screen") { splash.isFinishing }
        val main = next(splash, MainActivity::class.java)
        waitFor("IM connected") { store.status == ConnectionStatus.CONNECTED }
        // what the main screen started itself (its permission requests) is not what the tests follow
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /** The activity [from] started last, resolved as Android resolves it (rong:// links too), then started. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        val info = from.packageManager.resolveActivity(intent, 0) ?: throw AssertionError("nothing answers $intent")
        assertEquals(cls.name, info.activityInfo.name)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Row [i] of a ListView as its adapter draws it. */
    fun ListView.row(i: Int): View = adapter.getView(i, null, this)
}
