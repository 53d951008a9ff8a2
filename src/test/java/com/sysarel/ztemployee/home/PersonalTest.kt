/*
 * Drives the personal tab and the screens it opens through Robolectric, checking both what the UI
 * shows and what the test backend stores. A test either builds MainActivity with HomeTestBase.main
 * and switches to the personal tab with personal(), or starts one screen directly after
 * loggedIn(). Child screens are reached with next(), and results go back with returnResult(), so
 * steps inside a test must keep their order: a later check reads what an earlier save wrote.
 * employee() confirms on the server side what the screens sent.
 */
package com.sysarel.ztemployee.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.house.HouseInfoActivity
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.activity.ModifyActivity
import com.sysarel.ztemployee.ui.activity.ModifyAvatarActivity
import com.sysarel.ztemployee.ui.activity.ModifyPwdActivity
import com.sysarel.ztemployee.ui.activity.ModifySloganActivity
import com.sysarel.ztemployee.ui.activity.MyPropertyActivity
import com.sysarel.ztemployee.ui.activity.PreferenceActivity
import com.sysarel.ztemployee.ui.activity.ProfileActivity
import com.sysarel.ztemployee.ui.activity.WebViewActivity
import com.sysarel.ztemployee.ui.fragment.PersonalFragment
import com.sysarel.ztemployee.ui.quality.QualityModifyActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class PersonalTest : HomeTestBase() {

    /**
     * Returns the root view of the personal page. Tapping the bottom radio button is what creates
     * the fragment. The wait is needed because the fragment's view exists only after the
     * transaction runs, and single() throws if there is no PersonalFragment or more than one.
     */
    private fun personal(main: MainActivity): View {
        main.findViewById<RadioButton>(R.id.rb_personal).performClick()
        waitFor("personal tab") { main.supportFragmentManager.fragments.any { it is PersonalFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single().requireView()
    }

    /**
     * Reads one field of employee row 1001 as a string. Callers use !!, so a missing field fails
     * the test there.
     */
    private fun employee(name: String) = backend.find("employees", "1001").str(name)

    /** M9: the stored user on the personal page, and each entry's screen with its extras. */
    @Test
    fun personalPageAndEntries() {
        // With a fix, main() waits until the home screen has a default project, and the property
        // extras asserted below carry its id p1. Without lngLat they would be empty.
        val main = main(lngLat = 114.30 to 30.59)
        val page = personal(main)
        assertEquals("张伟", page.findViewById<android.widget.TextView>(R.id.tv_nick).text.toString())
        // The position line joins three parts with newlines: organisation, expiry date and intro.
        assertEquals("所属机构：中天物业第一项目部\n到期时间：2030-12-31\n简介：认真负责",
            page.findViewById<android.widget.TextView>(R.id.tv_position).text.toString())
        val entries = listOf(R.id.iv_preference, R.id.tv_nick, R.id.tv_building, R.id.tv_access, R.id.tv_task, R.id.tv_task_pending_handle,
            R.id.tv_task_handling, R.id.tv_task_pending_acceptance, R.id.tv_quality_pending_check, R.id.tv_quality_pending_handle,
            R.id.tv_quality_handling, R.id.tv_quality_pending_acceptance, R.id.tv_repair_view, R.id.tv_quality_view)
        // Each tap must start exactly one activity, which is read right away. The intent is
        // reduced to "ShortName/propertyId/index", plus "/access" when that extra is present. For
        // example, tv_access gives "MyPropertyActivity//-1/access": there is no property, so the
        // id is empty, and there is no index, so it is -1.
        val opened = entries.map { id ->
            page.findViewById<View>(id).performClick()
            val intent = shadowOf(main).nextStartedActivity
            intent.component!!.shortClassName.substringAfterLast('.') + "/" +
                (intent.getParcelableExtra<PropertyEntity>("property")?.id ?: "") + "/" + intent.getIntExtra("index", -1) +
                (if (intent.hasExtra("isAccess")) "/access" else "")
        }
        // The expected signatures follow the order of entries. Both families send an index for the
        // tab to open, but they order their states differently: for repairs, "handling" is 2 and
        // "pending acceptance" is 4; for quality, handling is 4 and pending acceptance is 2.
        assertEquals(listOf("PreferenceActivity//-1", "ProfileActivity//-1", "MyPropertyActivity//-1", "MyPropertyActivity//-1/access",
            "TaskForwardActivity/p1/-1", "RepairHistoryActivity/p1/1", "RepairHistoryActivity/p1/2", "RepairHistoryActivity/p1/4",
            "QualityTaskActivity/p1/1", "QualityModifyActivity/p1/1", "QualityModifyActivity/p1/4", "QualityModifyActivity/p1/2",
            "RepairHistoryActivity/p1/-1", "QualityTypeActivity/p1/-1"), opened)
        // "处理中" opens the rectifications on their own tab
        page.findViewById<View>(R.id.tv_quality_handling).performClick()
        val handling = next(main, QualityModifyActivity::class.java)
        // The index extra of 4 is what selects the fifth tab. This check proves the screen reads
        // that extra.
        assertEquals(4, handling.findViewById<TabLayout>(R.id.tab_modify).selectedTabPosition)
        // the repairs' "待验收" opens the tab of state 4
        page.findViewById<View>(R.id.tv_task_pending_acceptance).performClick()
        val acceptance = next(main, RepairHistoryActivity::class.java)
        assertEquals(4, acceptance.findViewById<TabLayout>(R.id.tab_history).selectedTabPosition)
        // Selecting tab 4 must also query repairs with state "4"; the tab alone is not enough.
        waitFor("state 4 asked") { backend.received.any { it.path == "api/getHistoryRepair" && it["state"] == "4" } }
    }

    /** M10: name, gender, birthday and signature saved; the stored user and the personal page follow. */
    @Test
    fun editProfile() {
        // No location is given, because editing the profile does not need a default project.
        val main = main()
        val page = personal(main)
        page.findViewById<View>(R.id.tv_nick).performClick()
        val profile = next(main, ProfileActivity::class.java)
        assertEquals("张伟|男|1990-05-01", profile.text(R.id.tv_name) + "|" + profile.text(R.id.tv_gender) + "|" + profile.text(R.id.tv_birthday))

        profile.click(R.id.tv_name)
        val name = next(profile, ModifyActivity::class.java)
        assertEquals("张伟", name.text(R.id.edt_content))
        name.findViewById<EditText>(R.id.edt_content).setText("张伟明")
        name.click(R.id.tv_submit)
        // The profile only picks up the new name once the ModifyActivity's result reaches it. The
        // check then reads the user that main has stored.
        returnResult(profile, name)
        waitFor("name saved") { getUser(main)!!.name == "张伟明" }

        profile.click(R.id.tv_gender)
        profile.dialog()!!.dialog!!.findViewById<View>(R.id.tv_girl).performClick()
        // Choosing tv_girl stores sex as the code "2", not as the text shown.
        waitFor("sex saved") { getUser(main)!!.sex == "2" }

        profile.click(R.id.tv_birthday)
        val content = profile.findViewById<ViewGroup>(android.R.id.content)
        // The birthday sheet is found as the last child added to the content frame.
        val sheet = content.getChildAt(content.childCount - 1)
        // The destructuring assumes the NumberPickers appear in the order year, month, day.
        val (year, month, day) = sheet.views().filterIsInstance<NumberPicker>()
        // The pickers are offsets: year counts from 1970, and month and day are zero-based. So 22,
        // 7 and 14 save as 1992-08-15.
        year.value = 1992 - 1970; month.value = 7; day.value = 14
        sheet.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("birthday saved") { getUser(main)!!.birthday == "1992-08-15" }

        profile.click(R.id.tv_slogan)
        val slogan = next(profile, ModifySloganActivity::class.java)
        slogan.findViewById<EditText>(R.id.edt_content).setText("服务业主")
        // The counter counts characters against a limit of 50. The four-character signature gives
        // "4/50".
        assertEquals("4/50", slogan.text(R.id.tv_count))
        slogan.click(R.id.tv_submit)
        returnResult(profile, slogan)
        waitFor("signature saved") { getUser(main)!!.signature == "服务业主" }

        // The backend row carries the same four values, with sex as "2".
        assertEquals("张伟明|2|1992-08-15|服务业主", listOf("name", "sex", "birthday", "signature").joinToString("|") { employee(it)!! })
        profile.onBackPressed()
        // Returning the profile's result to main is what refreshes the personal page. The page
        // view found earlier is reused.
        returnResult(main, profile)
        assertEquals("张伟明", page.findViewById<android.widget.TextView>(R.id.tv_nick).text.toString())
        assertTrue(page.findViewById<android.widget.TextView>(R.id.tv_position).text.endsWith("简介：服务业主"))
    }

    /** M11: a picture from the gallery is uploaded and becomes the avatar. */
    @Test
    fun changeAvatar() {
        // Starts the profile on its own after loggedIn(), without the main shell.
        loggedIn()
        val profile = start(ProfileActivity::class.java).get()
        profile.click(R.id.iv_avatar)
        val avatar = next(profile, ModifyAvatarActivity::class.java)
        avatar.click(R.id.iv_more)
        avatar.dialog()!!.dialog!!.findViewById<View>(R.id.tv_album).performClick()
        // A four-byte file stands in for the picked picture. Its bytes are compared with the
        // upload below.
        val photo = File(avatar.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val request = shadowOf(avatar).nextStartedActivityForResult.intent
        // Answers the gallery request with RESULT_OK and one LocalMedia. Its compressPath points
        // at the file and it is marked compressed, so the screen uploads that path.
        shadowOf(avatar).receiveResult(request, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = photo.path; isCompressed = true })))
        waitFor("avatar saved") { !getUser(avatar)!!.avatarImg.isNullOrEmpty() }
        val url = getUser(avatar)!!.avatarImg!!
        assertEquals(url, employee("avatarImg"))
        // The backend keeps each upload under the last segment of its URL. The stored avatar URL
        // must therefore lead to the exact bytes of the file.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), backend.uploads[url.substringAfterLast('/')])
        // single() requires exactly one upload call, and that call must carry type "1".
        assertEquals("1", called("base/uploadFile").single()["type"])
        avatar.onBackPressed()
        // Leaving the avatar screen must report RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).resultCode)
    }

    /** M12: settings -> change password; the new one is what the server now accepts. */
    @Test
    fun changePassword() {
        loggedIn()
        val settings = start(PreferenceActivity::class.java).get()
        settings.click(R.id.tv_account)
        val pwd = next(settings, ModifyPwdActivity::class.java)
        pwd.findViewById<EditText>(R.id.edt_pwd).setText("123456")
        pwd.findViewById<EditText>(R.id.edt_new_pwd).setText("abc123")
        pwd.findViewById<EditText>(R.id.edt_new_pwd_again).setText("abc123")
        pwd.click(R.id.tv_ok)
        // The screen finishes only after the server accepts the change, so finishing marks
        // success.
        waitFor("password changed") { pwd.isFinishing }
        assertEquals("密码修改成功", lastToast())
        // The old password "123456" is replaced on the server with "abc123".
        assertEquals("abc123", employee("password"))
    }

    /** M13: version shown, the three pages, and an update downloaded and handed to the installer. */
    @Test
    fun settingsPagesAndUpdate() {
        loggedIn()
        val settings = start(PreferenceActivity::class.java).get()
        assertEquals("V1.0.0", settings.text(R.id.tv_version))
        val keys = listOf(R.id.tv_private, R.id.tv_policy, R.id.tv_contact).map {
            settings.click(it)
            // Each entry opens a WebViewActivity, and only its "key" extra tells the three pages
            // apart.
            next(settings, WebViewActivity::class.java).intent.getStringExtra("key")
        }
        assertEquals(listOf("privacyPolicy", "userServicesAgreement", "aboutUs"), keys)

        val apk = byteArrayOf(80, 75, 3, 4, 9)
        // The APK bytes are served under the same name that fileUrl below points to.
        backend.uploads["zt-1.1.0.apk"] = apk
        // A newer version row (1.1.0 against the shown V1.0.0, not forced) makes the update check
        // offer it.
        backend.table("versions").add(com.google.gson.JsonParser.parseString(
            """{"id":"v2","type":2,"versionCode":"1.1.0","fileUrl":"${backend.url}files/zt-1.1.0.apk","forcedUpdate":0,"versionBulletin":"修复若干问题"}""").asJsonObject)
        settings.click(R.id.tv_update)
        waitFor("update offer") { settings.dialog() != null }
        val offer = settings.dialog()!!.dialog!!
        assertEquals("修复若干问题", offer.findViewById<android.widget.TextView>(R.id.tv_content).text.toString())
        offer.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).nextStartedActivityForResult.intent.action)
        shadowOf(app.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Request code 1 and grant result 0, which is PERMISSION_GRANTED, resume the download
        // after storage is granted.
        settings.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        // the installer asks for the "install unknown apps" grant first, then gets the APK
        waitFor("install permission asked") { shadowOf(settings).peekNextStartedActivityForResult()?.intent?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
        // Granting the unknown-sources setting with RESULT_OK lets the installer go on to the view
        // intent.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val asked = started(settings)
        // The three requests must come in this order: storage permission, unknown sources, then
        // the install itself.
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS", Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Intent.ACTION_VIEW), asked.map { it.action })
        val install = asked.last()
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent's file must hold exactly the served bytes, which proves the download
        // wrote them unchanged.
        assertArrayEquals(apk, File(install.data!!.path!!).readBytes())
    }

    /** M14: the houses the user may see, opening a house record; the access-control title. */
    @Test
    fun myPropertiesAndAccess() {
        val main = main()
        val page = personal(main)
        page.findViewById<View>(R.id.tv_building).performClick()
        val list = next(main, MyPropertyActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_property)
        // Sixteen houses are expected. Waiting for the exact count avoids tapping a row before the
        // list is full.
        waitFor("houses") { rv.adapter!!.itemCount == 16 }
        clickRow(rv, 9)
        val house = shadowOf(list).nextStartedActivity
        // Row 9 must open HouseInfoActivity for house p2-h1102, which belongs to a project other
        // than p1.
        assertEquals(HouseInfoActivity::class.java.name + "/p2-h1102", house.component!!.className + "/" + house.getStringExtra("houseId"))
        page.findViewById<View>(R.id.tv_access).performClick()
        val toolbar = next(main, MyPropertyActivity::class.java).findViewById<SimpleToolbar>(R.id.simpleToolbar)
        // The access entry reuses MyPropertyActivity and differs only by its toolbar title, found
        // among the toolbar's views.
        assertTrue(toolbar.views().any { it is android.widget.TextView && it.text.toString() == "我的门禁" })
    }
}
