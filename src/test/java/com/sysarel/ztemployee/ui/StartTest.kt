package com.sysarel.ztemployee.ui

import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.activity.LoginActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTestBase() {
    @Test
    fun freshInstallAgreesAndReachesLogin() {
        val splash = start(SplashActivity::class.java).get()
        val policy = splash.dialog()!!
        policy.dialog!!.findViewById<android.view.View>(R.id.tv_ok).performClick()
        waitFor("login screen") { splash.isFinishing }
        val login = next(splash, LoginActivity::class.java)
        assertEquals(true, login.findViewById<android.view.View>(R.id.tv_login) != null)
    }
}
