/*
 * Exercises the repair history screen, whose pages are RepairHistoryFragment instances told apart
 * by a state argument. shown finds one page and reads its adapter to get the repair ids it lists.
 * Each step polls with waitFor because the lists fill from backend calls. The test narrows the
 * list with the device filter and then with a search. It switches to the owner filter, which drops
 * the search, and finally opens a repair from the to-do tab and checks the extras the detail
 * screen receives.
 */
package com.sysarel.ztemployee.repair

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairHistoryAdapter
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryFragment
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** R6: the repair history by state tab, kind and source filters, and search. */
class RepairHistoryTest : RepairTestBase() {

    private fun RepairHistoryActivity.shown(tab: Int): List<String> {
        val page = supportFragmentManager.fragments.filterIsInstance<RepairHistoryFragment>()
            .first { it.arguments!!.getInt("state") == listOf(0, 2, 3, 5, 4, 9, 10)[tab] }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_history)
        return (list.adapter as RepairHistoryAdapter).data.map { it.id!! }
    }

    @Test
    fun historyFiltersSearchesAndOpensARepair() {
        loggedIn()
        val history = start(RepairHistoryActivity::class.java, Intent().putExtra("property", property())).get()
        // The full list of eight is awaited before its order is checked, since a partial load
        // would give a shorter list.
        waitFor("all of p1") { history.shown(0).size == 8 }
        assertEquals(listOf("r9", "r6", "r4", "r3", "r2", "r1", "r5", "r7"), history.shown(0))

        history.click(R.id.tv_device)
        waitFor("devices") { history.shown(0) == listOf("r6", "r3") }
        history.findViewById<EditText>(R.id.edt_search).apply { setText("电梯"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor("search") { history.shown(0) == listOf("r3") }
        // The search request carries the typed text as condition and the device kind as
        // classification 3.
        assertEquals(listOf("电梯", "3"), listOf("condition", "classification").map { field("api/searchForHistoryRepair", it) })
        // a filter change drops the search
        history.click(R.id.tv_owner)
        waitFor("device by owners") { history.shown(0) == listOf<String>() }
        // After the filter change, the plain history request carries no condition at all.
        assertEquals(null, field("api/getHistoryRepair", "condition"))
        history.click(R.id.tv_device)
        waitFor("by owners") { history.shown(0) == listOf("r9", "r4", "r1", "r7") }

        history.findViewById<TabLayout>(R.id.tab_history).getTabAt(2)!!.select()
        waitFor("to do") { history.shown(2) == listOf("r1") }
        val list = history.supportFragmentManager.fragments.filterIsInstance<RepairHistoryFragment>()
            .first { it.arguments!!.getInt("state") == 3 }.requireView().findViewById<RecyclerView>(R.id.rv_history)
        // The only row on the to-do page is r1, and clicking it opens the detail with its id, type
        // 1 and state 3.
        clickRow(list, 0)
        val info = next(history, RepairInfoActivity::class.java).intent
        assertEquals(listOf("r1", 1, "3"), listOf(info.getStringExtra("id"), info.getIntExtra("repairType", 0), info.getStringExtra("state")))
    }
}
