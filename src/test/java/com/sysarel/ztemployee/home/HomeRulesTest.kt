/*
 * Checks the home page and profile screens where the app refuses, narrows a choice or does
 * nothing: a user with no project, nothing pending, bad input and version answers. Each test opens
 * its own screen through main, loggedIn or start. The results are read from views, toasts, the
 * calls recorded by called, and the started intents. Where an answer comes later, a test waits on
 * a view model value, a toast or the loading fragment before it asserts.
 */
package com.sysarel.ztemployee.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.MenuEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.ui.activity.ModifyActivity
import com.sysarel.ztemployee.ui.activity.ModifyAvatarActivity
import com.sysarel.ztemployee.ui.activity.ModifyPwdActivity
import com.sysarel.ztemployee.ui.activity.ModifySloganActivity
import com.sysarel.ztemployee.ui.activity.MyHouseActivity
import com.sysarel.ztemployee.ui.activity.PreferenceActivity
import com.sysarel.ztemployee.ui.activity.TaskMsgActivity
import com.sysarel.ztemployee.ui.notice.NoticeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import androidx.lifecycle.ViewModelProviders
import com.sysarel.ztemployee.ui.viewmodel.HomeViewModel

/**
 * Home and profile checks whose outcome is a refusal, a toast or no change.
 */
class HomeRulesTest : HomeTestBase() {

    /** M2/M3: lina's grid has her four entries; without a location grant there is no project, so the
     *  project entries and header buttons say so, and leaving the picker without a choice keeps it that way. */
    @Test
    fun menuByPermissionAndNoProject() {
        // No lngLat is given, and the next checks confirm that no project request was sent.
        val main = main("lina")
        val home = home(main).requireView()
        val rv = home.findViewById<RecyclerView>(R.id.rv_menus)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("报修", "访客放行", "公告", "用户投诉"), (rv.adapter as BaseQuickAdapter<MenuEntity, *>).data.map { it.text })
        assertTrue(called("api/getInitProperty").isEmpty())
        val before = ShadowToast.shownToastCount()
        // Rows 0, 1 and 3 are 报修, 访客放行 and 用户投诉; with the four header buttons they make the seven
        // toasts.
        listOf(0, 1, 3).forEach { clickRow(rv, it) }
        listOf(R.id.tv_scanner, R.id.tv_receive, R.id.tv_open_door, R.id.tv_task).forEach { home.findViewById<View>(it).performClick() }
        assertEquals(7, ShadowToast.shownToastCount() - before)
        assertEquals("请选择楼盘", lastToast())
        // only the location permission was asked for
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS"), started(main).map { it.action })
        // Row 2, 公告, opens even without a project.
        clickRow(rv, 2)
        next(main, NoticeActivity::class.java)

        home.findViewById<View>(R.id.tv_house).performClick()
        val picker = next(main, MyHouseActivity::class.java)
        // Backing out hands back no choice, so the header still asks for a project.
        picker.onBackPressed()
        returnResult(main, picker)
        assertEquals("请选择项目", home.findViewById<TextView>(R.id.tv_house).text.toString())
    }

    /** M5: nothing pending shows no badges; "暂不处理" on the draft reminder only closes it. */
    @Test
    fun noBadgesAndReminderPutOff() {
        // The stored draft is enough to bring up the single reminder found below.
        app.context.getDatabase().insertDraft(2, "{}")
        val main = main("wangqiang", lngLat = 114.25 to 30.60)
        val model = ViewModelProviders.of(home(main))[HomeViewModel::class.java]
        // Waits for both answers, so the badge and dot are hidden because of the answers and not
        // because nothing has arrived yet.
        waitFor("count and unread") { model.upcomingTaskNumModel.value != null && model.unreadModel.value != null }
        val home = home(main).requireView()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_task_num).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.iv_dot).visibility)
        val reminder = home(main).childFragmentManager.fragments.filterIsInstance<AlertDialog>().single()
        reminder.dialog!!.findViewById<View>(R.id.tv_cancel).performClick()
        // 暂不处理 starts no activity, whereas 确定 in HomeTest opens the drafts.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    /** M7: a count request the server refuses shows its message and closes the screen. */
    @Test
    fun taskCountsRefused() {
        loggedIn()
        // The intent carries no project, so the request lacks propertyId, and the server's message
        // is shown as the screen closes.
        val counts = start(TaskMsgActivity::class.java).get()
        waitFor("refusal") { counts.isFinishing }
        assertEquals("缺少参数propertyId", lastToast())
    }

    /** M10/M11: empty name or signature is not taken, each is cut to its length; a pick without an image uploads nothing. */
    @Test
    fun profileInputChecks() {
        loggedIn()
        val name = start(ModifyActivity::class.java, Intent().putExtra("data", "张伟")).get()
        name.findViewById<EditText>(R.id.edt_content).setText("")
        name.click(R.id.tv_submit)
        // An empty name keeps the screen open.
        assertFalse(name.isFinishing)
        name.findViewById<EditText>(R.id.edt_content).setText("一二三四五六七八九十十一")
        // The 12 characters are cut to the first 10.
        assertEquals(10, name.text(R.id.edt_content).length)

        val slogan = start(ModifySloganActivity::class.java, Intent().putExtra("data", "").putExtra("isSlogan", true)).get()
        slogan.click(R.id.tv_submit)
        assertFalse(slogan.isFinishing)
        slogan.findViewById<EditText>(R.id.edt_content).setText("好".repeat(60))
        // 60 characters are cut to 50, so the counter reads 50/50.
        assertEquals("50/50", slogan.text(R.id.tv_count))

        val avatar = start(ModifyAvatarActivity::class.java, Intent().putExtra("data", "")).get()
        avatar.click(R.id.iv_more)
        avatar.dialog()!!.dialog!!.findViewById<View>(R.id.tv_album).performClick()
        // Hands back a pick with only a path set, so there is nothing to upload.
        shadowOf(avatar).receiveResult(shadowOf(avatar).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = "/sdcard/raw.jpg" })))
        assertTrue(called("base/uploadFile").isEmpty())
        avatar.onBackPressed()
        // Backing out after that pick returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(avatar).resultCode)
    }

    /** M12: the checks in their order, then the server's refusal of a wrong old password. */
    @Test
    fun passwordChecks() {
        loggedIn()
        val pwd = start(ModifyPwdActivity::class.java).get()
        // Each triple is the old, new and repeated password. The third has a 5-character repeat
        // that also differs from the new one, yet it gets the length message, so length is checked
        // before the match.
        val toasts = listOf(
            arrayOf("", "abc123", "abc123"), arrayOf("123456", "abc12", "abc123"), arrayOf("123456", "abc123", "abc12"),
            arrayOf("123456", "abc123", "abc124"), arrayOf("654321", "abc123", "abc123")
        ).map { (old, new, again) ->
            pwd.findViewById<EditText>(R.id.edt_pwd).setText(old)
            pwd.findViewById<EditText>(R.id.edt_new_pwd).setText(new)
            pwd.findViewById<EditText>(R.id.edt_new_pwd_again).setText(again)
            pwd.click(R.id.tv_ok)
            // Waits until no loading fragment is added, so the toast read is the answer to this
            // submit.
            waitFor("answer") { pwd.supportFragmentManager.findFragmentByTag("loading")?.isAdded != true }
            lastToast()
        }
        assertEquals(listOf("请输入旧密码", "请输入6-18位密码", "请输入6-18位密码", "两次密码不一致", "原密码错误"), toasts)
        assertFalse(pwd.isFinishing)
        // Only the last triple passes every local check, so the server is called once.
        assertEquals(1, called("api/updatePassword").size)
    }

    /** M13: the server's version is the app's own. */
    @Test
    fun updateCheckWhenUpToDate() {
        loggedIn()
        val settings = start(PreferenceActivity::class.java).get()
        settings.click(R.id.tv_update)
        waitFor("version answer") { lastToast() != null }
        assertEquals("已是最新版本啦～", lastToast())
        // The server's version equals the installed one, so only the toast appears and no dialog.
        assertNull(settings.dialog())
    }

    /** M13: versions compare by number, so 1.10.0 on the server is offered over 1.9.0 installed. */
    @Test
    fun updateCheckComparesVersionsByNumber() {
        loggedIn()
        // As text, "1.10.0" sorts before "1.9.0", so the update is offered only when the versions
        // are compared by number.
        shadowOf(app.context.packageManager).getInternalMutablePackageInfo(app.context.packageName).versionName = "1.9.0"
        backend.table("versions").add(com.google.gson.JsonParser.parseString("""{"type":2,"versionCode":"1.10.0"}"""))
        val settings = start(PreferenceActivity::class.java).get()
        settings.click(R.id.tv_update)
        // Waits for either answer; the missing toast then shows that the dialog came instead.
        waitFor("version answer") { settings.dialog() != null || lastToast() != null }
        assertNull(lastToast())
    }
}
