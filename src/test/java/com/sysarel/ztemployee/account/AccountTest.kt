/*
 * Drives the account flows through the app's own screens: the privacy dialog and version check on
 * the splash screen, login and its checks, the SMS password reset, the web pages, an expired
 * token, logout and the main shell with its IM login. Each test seeds the default preferences or
 * the backend's tables, starts an activity, taps its views, then polls with waitFor for replies
 * that come later. Results are read back from the preferences, the backend's stored rows and
 * received requests, the last toast, and the intents Robolectric's shadows recorded as started.
 */
package com.sysarel.ztemployee.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.activity.LoginActivity
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.activity.PreferenceActivity
import com.sysarel.ztemployee.ui.activity.ResetPwdActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import com.sysarel.ztemployee.ui.activity.WebViewActivity
import io.rong.imkit.ImStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTestBase() {

    /**
     * A getter, so every use reads the current default preferences, the same store the app writes
     * "agree_app_policy", "token" and "user" to.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app.context)

    /**
     * The dialog!! throws if the BaseDialog has not built its Dialog yet, so call it only after
     * the dialog is shown.
     */
    private fun BaseDialog.click(id: Int) = dialog!!.findViewById<View>(id).performClick()

    @Test
    fun freshInstallAgreesAndReachesLogin() {
        val splash = start(SplashActivity::class.java).get()
        // With no stored agreement the splash screen's dialog is the privacy dialog; tv_ok agrees
        // to it.
        splash.dialog()!!.click(R.id.tv_ok)
        waitFor("login screen") { splash.isFinishing }
        next(splash, LoginActivity::class.java)
        assertTrue(prefs.getBoolean("agree_app_policy", false))
    }

    @Test
    fun privacyDialogDisagreeClosesAndItsLinksOpenThePages() {
        val splash = start(SplashActivity::class.java).get()
        val policy = splash.dialog()!!
        val content = policy.dialog!!.findViewById<TextView>(R.id.tv_content).text as Spanned
        val links = content.getSpans(0, content.length, ClickableSpan::class.java)
        // The policy text carries exactly two clickable links.
        assertEquals(2, links.size)
        links.forEach { it.onClick(splash.window.decorView) }
        val shadow = shadowOf(splash)
        // nextStartedActivity removes the intent it returns, so the two calls read the two pages
        // the links started; a set makes their order irrelevant.
        val keys = setOf(shadow.nextStartedActivity.getStringExtra("key"), shadow.nextStartedActivity.getStringExtra("key"))
        assertEquals(setOf("privacyPolicy", "userServicesAgreement"), keys)
        // Disagreeing finishes the splash screen, starts nothing and leaves the agreement flag
        // false.
        policy.click(R.id.tv_cancel)
        assertTrue(splash.isFinishing)
        assertNull(shadow.nextStartedActivity)
        assertFalse(prefs.getBoolean("agree_app_policy", false))
    }

    @Test
    fun forcedUpdateDownloadsAndInstallsAfterThePermission() {
        // The APK bytes are served under files/, and fileUrl points at them so the download
        // returns "APK-2".
        backend.uploads["v2.apk"] = "APK-2".toByteArray()
        backend.table("versions").add(JsonObject().apply {
            addProperty("type", 2); addProperty("versionCode", "2.0.0"); addProperty("forcedUpdate", 1)
            addProperty("fileUrl", backend.url + "files/v2.apk"); addProperty("versionBulletin", "修复问题")
        })
        // A stored agreement skips the privacy dialog, so the next dialog the splash screen shows
        // is the update dialog.
        prefs.edit().putBoolean("agree_app_policy", true).apply()
        val splash = start(SplashActivity::class.java).get()
        var update: BaseDialog? = null
        waitFor("update dialog") { update = splash.dialog(); update != null }
        assertEquals("强制升级", update!!.dialog!!.findViewById<TextView>(R.id.tv_title).text.toString())
        update!!.click(R.id.tv_ok)
        // Confirming first asks for storage permission; Robolectric records that request as an
        // activity started for a result.
        val ask = shadowOf(splash).nextStartedActivityForResult.intent
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.action)
        shadowOf(app.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The test grants the permission, then reports the grant itself, with 0 being
        // PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        // downloaded, then the installer asks for the "unknown sources" setting, then the APK goes to the installer
        waitFor("download") { shadowOf(splash).peekNextStartedActivityForResult() != null }
        // After the download the app opens a settings screen for a result; answering RESULT_OK
        // lets it hand the file to the installer.
        val settings = shadowOf(splash).nextStartedActivityForResult
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null)
        val install = shadowOf(splash).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installed file must hold exactly the bytes the backend served.
        assertEquals("APK-2", java.io.File(install.data!!.path!!).readText())
    }

    @Test
    fun refusingTheForcedUpdateCloses() {
        // No fileUrl here: the test stops at the dialog, where cancelling a forced update finishes
        // the splash screen without opening any screen.
        backend.table("versions").add(JsonObject().apply {
            addProperty("type", 2); addProperty("versionCode", "2.0.0"); addProperty("forcedUpdate", 1)
        })
        prefs.edit().putBoolean("agree_app_policy", true).apply()
        val splash = start(SplashActivity::class.java).get()
        var update: BaseDialog? = null
        waitFor("update dialog") { update = splash.dialog(); update != null }
        update!!.click(R.id.tv_cancel)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aTenthMinorReleaseIsNewerThanTheNinth() {
        // Installed 1.9.0 against a server 1.10.0: compared as text, "1.10.0" sorts below "1.9.0"
        // because '1' < '9', so only a part-by-part numeric comparison offers the update.
        shadowOf(app.context.packageManager).getInternalMutablePackageInfo(app.context.packageName).versionName = "1.9.0"
        backend.table("versions").add(JsonObject().apply {
            addProperty("type", 2); addProperty("versionCode", "1.10.0"); addProperty("forcedUpdate", 1)
        })
        prefs.edit().putBoolean("agree_app_policy", true).apply()
        val splash = start(SplashActivity::class.java).get()
        // Either outcome ends the wait; a splash screen that finished moved on without showing the
        // forced update.
        waitFor("version answer") { splash.dialog() != null || splash.isFinishing }
        assertFalse("the forced update was skipped", splash.isFinishing)
    }

    /**
     * Fills the agreement box, account and password, then taps login; agree defaults to true so
     * only the checkbox test turns it off.
     */
    private fun LoginActivity.logIn(account: String, password: String, agree: Boolean = true) {
        findViewById<android.widget.CheckBox>(R.id.cb_agree).isChecked = agree
        findViewById<EditText>(R.id.edt_account).setText(account)
        findViewById<EditText>(R.id.edt_password).setText(password)
        click(R.id.tv_login)
    }

    @Test
    fun logInStoresTheSessionSetsTheAliasAndOpensMain() {
        val login = start(LoginActivity::class.java).get()
        login.logIn("zhangwei", "123456")
        waitFor("main screen") { login.isFinishing }
        next(login, MainActivity::class.java)
        // The stored token must be one the backend issued for employee 1001, the account zhangwei.
        val token = prefs.getString("token", "")!!
        assertEquals("1001", backend.tokens[token]!!.get("id").asString)
        assertTrue(prefs.getString("user", "")!!.contains("\"token\":\"$token\""))
        // The push alias is derived from the employee id: 1001 gives "user_1001".
        assertEquals("user_1001", app.context.getSharedPreferences("jpush", 0).getString("alias", null))
    }

    @Test
    fun logInChecksAgreementAccountPasswordThenTheServer() {
        val login = start(LoginActivity::class.java).get()
        // The three local checks run in this order, each stopping the login with its toast at
        // once, so no wait is needed.
        login.logIn("zhangwei", "123456", agree = false)
        assertEquals("请仔细阅读并同意用户协议和隐私政策", lastToast())
        login.logIn("", "123456")
        assertEquals("请输入员工账号", lastToast())
        login.logIn("zhangwei", "")
        assertEquals("请输入密码", lastToast())
        // None of the refused attempts reached the server; only the wrong password below does.
        assertTrue(backend.received.isEmpty())
        login.logIn("zhangwei", "wrong")
        waitFor("refusal") { lastToast() == "密码错误" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun resetPasswordWithTheSmsCode() {
        val reset = start(ResetPwdActivity::class.java).get()
        reset.findViewById<EditText>(R.id.edt_tel).setText("13800000002")
        // Tapping the countdown button sends the SMS request; the button turning disabled shows
        // the countdown began, by which time the backend has stored the code under the phone
        // number.
        reset.click(R.id.tv_count_down)
        val countDown = reset.findViewById<TextView>(R.id.tv_count_down)
        waitFor("countdown") { !countDown.isEnabled }
        val code = backend.db.getAsJsonObject("smsSent").get("13800000002").asString
        reset.findViewById<EditText>(R.id.edt_code).setText(code)
        reset.findViewById<EditText>(R.id.edt_pwd).setText("newpass")
        // Mismatched passwords are refused on the screen before any request, which is why the
        // toast is checked without waiting.
        reset.findViewById<EditText>(R.id.edt_pwd_again).setText("newpass2")
        reset.click(R.id.tv_ok)
        assertEquals("两次密码不一致", lastToast())
        // A wrong code passes the local checks and is refused by the server.
        reset.findViewById<EditText>(R.id.edt_code).setText("000000")
        reset.findViewById<EditText>(R.id.edt_pwd_again).setText("newpass")
        reset.click(R.id.tv_ok)
        waitFor("refusal") { lastToast() == "验证码错误" }
        reset.findViewById<EditText>(R.id.edt_code).setText(code)
        reset.click(R.id.tv_ok)
        waitFor("reset") { reset.isFinishing }
        // The phone 13800000002 belongs to employee 1002, whose stored password the reset
        // replaced.
        assertEquals("newpass", backend.find("employees", "1002").get("password").asString)
    }

    /**
     * Opens WebViewActivity with the given string extras and returns the WebView it placed as the
     * first child of its container.
     */
    private fun web(vararg extras: Pair<String, String>): WebView {
        val intent = Intent(app.context, WebViewActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val activity = start(WebViewActivity::class.java, intent).get()
        return activity.findViewById<android.view.ViewGroup>(R.id.layout_web_container).getChildAt(0) as WebView
    }

    @Test
    fun webPagesByUrlContentOrKey() {
        assertEquals("https://example.org/a", shadowOf(web("url" to "https://example.org/a")).lastLoadedUrl)
        // Content is shown as HTML, with each newline turned into <br/>.
        assertTrue(shadowOf(web("title" to "说明", "content" to "第一行\n第二行")).lastLoadDataWithBaseURL.data.contains("第一行<br/>第二行"))
        val byKey = web("title" to "关于我们", "key" to "aboutUs")
        // A key makes the page fetch its content from the server, so the loaded data arrives
        // later.
        waitFor("page") { shadowOf(byKey).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(byKey).lastLoadDataWithBaseURL.data.contains("幸福管家是中天物业"))
    }

    @Test
    fun anExpiredTokenBringsBackTheLoginScreenOnce() {
        // loggedIn seeds a session; replacing its token with one the backend never issued makes
        // the main screen's requests fail as expired.
        loggedIn()
        prefs.edit().putString("token", "expired").apply()
        val main = start(MainActivity::class.java).get()
        waitFor("login screen") { main.isFinishing }
        // The login screen is started exactly once even though the main screen sends several
        // requests that all fail, and the token is cleared.
        assertEquals(listOf(LoginActivity::class.java.name), started(main).mapNotNull { it.component?.className })
        assertEquals("", prefs.getString("token", ""))
    }

    @Test
    fun logOutFromTheSettingsScreen() {
        loggedIn()
        val main = start(MainActivity::class.java).get()
        main.click(R.id.rb_personal)
        main.click(R.id.iv_preference)
        val request = shadowOf(main).nextStartedActivityForResult
        // The settings screen is built from the intent main sent, so its result can be routed back
        // to main below.
        val settings = Robolectric.buildActivity(PreferenceActivity::class.java, request.intent).setup().get()
        settings.click(R.id.tv_logout)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The settings screen only sets RESULT_OK; main reacts to that result by opening login,
        // having cleared the token and the push alias.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("", prefs.getString("token", ""))
        assertNull(app.context.getSharedPreferences("jpush", 0).getString("alias", null))
    }

    @Test
    fun mainShellTabsAndImLoginWithAFreshImTokenWhenRefused() {
        loggedIn()
        val splash = start(SplashActivity::class.java).get()
        // Revoking the IM token the seeded user holds makes the IM refuse it, so the app must
        // request a new one.
        ImStore.getInstance().revokeToken("t-zhangwei")
        waitFor("main screen") { splash.isFinishing }
        val main = next(splash, MainActivity::class.java)
        waitFor("IM token") { prefs.getString("user", "")!!.contains("im-1001") }
        waitFor("IM login") { ImStore.getInstance().currentUserId == "u1001" }
        // The refresh goes through api/getToken with type 2, and the new token im-1001 is saved in
        // the stored user.
        assertTrue(backend.received.any { it.path == "api/getToken" && it["type"] == "2" })
        val connectivity = shadowOf(app.context.getSystemService(android.net.ConnectivityManager::class.java))
        // Losing and regaining the network through the registered callbacks flips
        // EmployeeApp.netWorkEnable each time.
        connectivity.networkCallbacks.forEach { it.onLost(org.robolectric.shadows.ShadowNetwork.newInstance(1)) }
        assertFalse(com.sysarel.ztemployee.app.EmployeeApp.netWorkEnable)
        connectivity.networkCallbacks.forEach { it.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1)) }
        assertTrue(com.sysarel.ztemployee.app.EmployeeApp.netWorkEnable)
        main.click(R.id.rb_friend)
        // Each tab shows one fragment at a time; the friend tab's is FriendFragment.
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is com.sysarel.ztemployee.ui.friend.FriendFragment)
        main.click(R.id.rb_personal)
        assertEquals("张伟", main.text(R.id.tv_nick))
    }
}
