package com.sysarel.ztemployee.quality

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.google.android.material.tabs.TabLayout
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.QualityAdapter
import com.sysarel.ztemployee.ui.quality.QualityFragment
import com.sysarel.ztemployee.ui.quality.QualityTaskInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityTypeActivity
import org.junit.Before

/** What the quality tests share: the menu as the home screen opens it, the lists by status, a task's check items. */
abstract class QualityTestBase : AppTestBase() {

    @Before
    fun user() = loggedIn()

    fun task(id: String, name: String) = backend.find("qualityTasks", id).str(name)

    fun order(id: String, name: String) = backend.find("qualityRectifications", id).str(name)

    /** The quality menu opened as HomeFragment opens it (with the chosen project), then the screen behind [id]. */
    fun <T : Activity> fromMenu(id: Int, cls: Class<T>): T {
        val menu = start(QualityTypeActivity::class.java, Intent().putExtra("property", property())).get()
        menu.click(id)
        return next(menu, cls)
    }

    /** The list of the page for [status] (the tabs' status, as QualityFragment gets it). */
    fun FragmentActivity.list(status: Int): RecyclerView = supportFragmentManager.fragments.filterIsInstance<QualityFragment>()
        .first { it.arguments!!.getInt("type") == status }.requireView().findViewById(R.id.rv_quality)

    fun FragmentActivity.shown(status: Int): List<String?> = (list(status).adapter as QualityAdapter).data.map { it.id }

    fun FragmentActivity.tab(id: Int, index: Int) = findViewById<TabLayout>(id).getTabAt(index)!!.select().also { idle() }

    /** A task's detail opened as its list opens it. */
    fun taskInfo(id: String): QualityTaskInfoActivity = start(QualityTaskInfoActivity::class.java, Intent().putExtra("id", id)
        .putExtra("state", task(id, "state")).putExtra("property", property(task(id, "propertyId")!!)).putExtra("apply", task(id, "apply"))).get()
        .also { it.settle() }

    /** Check item [i] of a task's detail. */
    fun QualityTaskInfoActivity.item(i: Int): View = findViewById<LinearLayout>(R.id.ll_check_container).getChildAt(i)

    fun QualityTaskInfoActivity.choose(i: Int, option: Int) {
        item(i).findViewById<LinearLayout>(R.id.rg_result).getChildAt(option).performClick()
        idle()
    }

    fun QualityTaskInfoActivity.fill(i: Int, text: String) = item(i).findViewById<EditText>(R.id.edt_result).setText(text)
}
