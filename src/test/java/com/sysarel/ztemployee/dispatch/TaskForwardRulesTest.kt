/*
 * Checks how the forwarding lists and the taskReviews rows react after 李娜 answers an application.
 * Her answer is posted through review as user lina, between steps of the test. forwardC2 creates
 * the application and gives its id, which review then answers. The answer comes before the list
 * opens when the list must load with it, and after when the list must still offer a withdrawal.
 */
package com.sysarel.ztemployee.dispatch

import android.view.View
import android.widget.TextView
import backend.str
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.task.TaskForwardApplyActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the forwarding jobs rest on: refused and agreed applications, a withdrawal too late. */
class TaskForwardRulesTest : DispatchTestBase() {

    /** 李娜 answers it on her approval screen: 1 agree, 2 refuse. */
    private fun review(id: String, status: Int) =
        post("api/taskReviewData", "id" to id, "type" to "8", "status" to "$status", "reviewDirections" to "", username = "lina")

    @Test
    fun refusedApplicationIsAskedAgain() {
        loggedIn()
        // The refusal is in place before the list loads.
        review(forwardC2(), 2)
        val list = forwardList()
        // One tap on 投诉 narrows the list to the two complaints.
        list.check(R.id.tv_complain)
        val all = list.tabList(R.id.vp_task, R.id.rv_history)
        assertRows(listOf("TS20240500002", "TS20240500008"), all, R.id.tv_sn)
        // A refused application shows 不同意, and its forward button reads 再次转派.
        assertEquals(listOf("不同意", "再次转派"), listOf(texts(all, R.id.tv_status)[0], texts(all, R.id.tv_turn_to)[0]))
        // asked again with the last reason and receiver
        row(all, 0).findViewById<View>(R.id.tv_turn_to).performClick()
        idle()
        val apply = next(list, TaskForwardApplyActivity::class.java)
        // The apply screen is filled in from the refused application, so submitting needs no new
        // input.
        assertEquals(listOf("人手不足", "李娜"), listOf(apply.text(R.id.edt_content), apply.text(R.id.tv_receiver)))
        apply.click(R.id.tv_submit)
        waitFor("applied") { apply.isFinishing }
        // The resubmission is a new row in state "0" for 1002.
        assertEquals(listOf("0", "1002"), listOf("state", "nowUserId").map { backend.rows("taskReviews").last().str(it) })
        // refused again, my tasks list it with the refused ones
        review(backend.rows("taskReviews").last().str("id")!!, 2)
        val mine = forwardList(filter = false)
        // Tab 4 of my tasks holds the refused tasks, c2 among them, next to other codes and one
        // row with no code.
        assertRows(listOf("XL0008", "XL0012", "ZG202604150009", "TS20240500002", ""), mine.tabList(R.id.vp_task, R.id.rv_history, 4), R.id.tv_sn)
    }

    @Test
    fun agreedApplicationCannotBeWithdrawn() {
        loggedIn()
        val id = forwardC2()
        val list = forwardList()
        val review = list.tabList(R.id.vp_task, R.id.rv_history, 2)
        assertRows(listOf("TS20240500002"), review, R.id.tv_sn)
        // agreed meanwhile: the withdrawal is refused
        review(id, 1)
        row(review, 0).findViewById<View>(R.id.tv_rollback).performClick()
        idle()
        list.page(R.id.vp_task).childFragmentManager.fragments.filterIsInstance<AlertDialog>().last().dialog!!.findViewById<TextView>(R.id.tv_ok).performClick()
        waitFor("refusal") { lastToast() == "该申请已处理" }
        // The state stays "1" because the backend refused the withdrawal.
        assertEquals("1", backend.find("taskReviews", id).str("state"))
        // c2 is 李娜's now: 张伟 sees the agreed application only
        val agreed = list.tabList(R.id.vp_task, R.id.rv_history, 3)
        assertRows(listOf("TS20240500002"), agreed, R.id.tv_sn)
        assertEquals("已同意", texts(agreed, R.id.tv_status)[0])
        list.check(R.id.tv_complain)
        val all = list.tabList(R.id.vp_task, R.id.rv_history, 0)
        assertRows(listOf("TS20240500002", "TS20240500008"), all, R.id.tv_sn)
        // c2 appears only as the agreed application, with no to-do row beside it.
        assertEquals(listOf("已同意", "超时待办"), texts(all, R.id.tv_status))
    }
}
