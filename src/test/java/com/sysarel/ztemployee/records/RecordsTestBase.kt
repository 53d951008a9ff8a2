package com.sysarel.ztemployee.records

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.scan.ScanTestBase
import org.robolectric.Shadows.shadowOf

/** What the record tests share (on top of the scan tests' helpers): intents, pages of tabbed screens, rows by text. */
abstract class RecordsTestBase : ScanTestBase() {

    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any?>): T {
        val intent = Intent(app.context, cls)
        extras.forEach { (k, v) ->
            when (v) {
                is String -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                is Parcelable -> intent.putExtra(k, v)
            }
        }
        return start(cls, intent).get()
    }

    /** The view of the screen's only fragment of type [cls] (a tab's page), once the pager made it. */
    fun <F : Fragment> FragmentActivity.page(cls: Class<F>): View {
        waitFor("page ${cls.simpleName}") { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance(cls).single().requireView()
    }

    /** The texts of the list's rows in the view [id]. */
    @JvmName("namesShown")
    fun RecyclerView.texts(id: Int = R.id.tv_name): List<String> = texts(this, id)

    /** Taps the row of the list whose view [id] reads [text]. */
    fun RecyclerView.tap(text: String, id: Int = R.id.tv_name) {
        rows().first { it.text(id) == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Selects tab [index] as a user's tap on it does. */
    fun TabLayout.select(index: Int) {
        getTabAt(index)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The tab titles as the tabs' custom views show them. */
    fun TabLayout.shown(): List<String?> = (0 until tabCount).map { getTabAt(it)!!.customView?.findViewById<TextView>(android.R.id.text1)?.text?.toString() }

    /** The html a report page's web view was given, or null before it loaded. */
    fun reportHtml(page: View): String? =
        (page.findViewById<LinearLayout>(R.id.root_layout).getChildAt(0) as WebView).let { shadowOf(it).lastLoadDataWithBaseURL?.data }
}
