/*
 * Checks that JPush, started when the privacy policy is accepted, delivers a message sent to the
 * logged-in user's alias and rejects one sent to another user's alias. The test accepts the
 * policy, logs in through the login form, and then pushes a message. Delivery is proven three
 * ways: deliverMessage returns true, the receiver log shows an onMessage call, and both broadcasts
 * have one of the app's receivers.
 */
package com.sysarel.ztemployee.chat

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.jpush.android.api.JPushInterface
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.jpush.JMessageReceiver
import com.sysarel.ztemployee.jpush.JSimpleReceiver
import com.sysarel.ztemployee.ui.activity.LoginActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PushTest : ChatTestBase() {

    /** The app's receivers for the last broadcast of [action]. */
    private fun receiversOf(action: String) =
        shadowOf(app.context).broadcastIntents.last { it.action == action }.let { shadowOf(app.context).getReceiversForIntent(it) }

    @Test
    fun n1_pushSetUpAtConsentReachesTheReceiversForTheLoggedInAlias() {
        val splash = start(SplashActivity::class.java).get()
        splash.dialog()!!.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        waitFor("login screen") { splash.isFinishing }
        val login = next(splash, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_account).setText("zhangwei")
        login.findViewById<EditText>(R.id.edt_password).setText("123456")
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.click(R.id.tv_login)
        // The login screen finishes once the login succeeds, which is when the alias is set.
        waitFor("logged in") { login.isFinishing }

        assertTrue(JPushInterface.deliverMessage(app.context, "user_1001", "报修提醒", "您有一条新的报修单", null))
        // Idling runs the broadcasts the delivery queued before the logs and receivers are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("JPushMessageReceiver").any { it.msg.startsWith("onMessage") })
        assertTrue(receiversOf(JPushInterface.ACTION_RECEIVE_MESSAGE).any { it is JMessageReceiver })
        assertTrue(receiversOf(JPushInterface.ACTION_MESSAGE_RECEIVED).any { it is JSimpleReceiver })
        // a push for another employee does not reach this phone
        assertFalse(JPushInterface.deliverMessage(app.context, "user_1002", "报修提醒", "您有一条新的报修单", null))
    }
}
