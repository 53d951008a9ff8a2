/*
 * Drives the task-forwarding screens as 张伟 against the test backend and checks what the lists show
 * and the rows the backend keeps in taskReviews. Each test opens the list through forwardList,
 * narrows it with the filter boxes through check, which waits for every SmartRefreshLayout to be
 * idle both before and after the tap, and reads a tab's rows through tabList. The tests use pager
 * position 0 for the whole list, 1 for to do and 2 for applications waiting. Applications are made
 * either on the apply screen or by posting to api/saveTaskReview, and later steps in a test rely
 * on the lists that the earlier steps left behind.
 */
package com.sysarel.ztemployee.dispatch

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.str
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskForwardEntity
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import com.sysarel.ztemployee.ui.task.TaskForwardApplyActivity
import com.sysarel.ztemployee.ui.task.TaskForwardInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** One test per job T1-T5, from 任务转派 on the home menu or 我的任务 on the personal page. */
class TaskForwardJobsTest : DispatchTestBase() {

    /** 张伟's repairs and complaints in 中天花园: r3 overdue, r1 to do (李娜 applied for it), c2 to do, c8 overdue (a delay waits). */
    private val repairAndComplaintCodes = listOf("BX202604030003", "BX202604010001", "TS20240500002", "TS20240500008")

    /**
     * Taps 报修 and then 投诉, each tap waiting for the reload, and requires the four codes in the
     * listed order before returning the list of the shown tab.
     */
    private fun repairsAndComplaints(list: Activity): RecyclerView {
        list.check(R.id.tv_repair)
        list.check(R.id.tv_complain)
        return list.tabList(R.id.vp_task, R.id.rv_history).also { assertRows(repairAndComplaintCodes, it, R.id.tv_sn) }
    }

    @Test
    fun t1_forwardListsAndMyTasks() {
        loggedIn()
        val list = forwardList()
        val all = repairsAndComplaints(list)
        // Status follows position: r3 at 0 and c8 at 3 are overdue, and r1 at 1 and c2 at 2 are
        // due.
        assertEquals(listOf("超时待办", "待办", "待办", "超时待办"), texts(all, R.id.tv_status))
        assertEquals("计划时间：2030-04-02 09:00:00", texts(all, R.id.tv_plan_time)[1])
        // The badge is polled rather than read once, because it may be set after the rows appear.
        waitFor("to-do badge") { list.badge(1) == "7" }
        // a name search, dropped when a type is unchecked
        list.search("电梯")
        assertRows(listOf("BX202604030003"), all, R.id.tv_sn)
        // A second tap unchecks 投诉, which drops the search text as well as the complaints, so both
        // repairs come back.
        list.check(R.id.tv_complain)
        assertRows(listOf("BX202604030003", "BX202604010001"), all, R.id.tv_sn)
        // the to-do tab; a repair opens with the state the repair screen reads
        val todo = list.tabList(R.id.vp_task, R.id.rv_history, 1)
        assertRows(listOf("BX202604010001"), todo, R.id.tv_sn)
        clickRow(todo, 0)
        started(list, RepairInfoActivity::class.java).run {
            // When opened from the forwarding list, r1 carries state "3". The same r1 opened from
            // my tasks below carries "2", so the state extra depends on the list the tap came
            // from.
            assertEquals(listOf("r1", "3", 1), listOf(getStringExtra("id"), getStringExtra("state"), getIntExtra("repairType", 0)))
        }
        // my tasks: what 张伟 has to do, by its task id and source
        val mine = forwardList(filter = false)
        val myTodo = mine.tabList(R.id.vp_task, R.id.rv_history, 1)
        // Seven to-do rows, the last two with no code; r1 is at position 2, which is the row
        // tapped next.
        assertRows(listOf("XL0001", "ZG202604100001", "BX202604010001", "ZG202603030006", "TS20240500002", "", ""), myTodo, R.id.tv_sn)
        waitFor("my to-do badge") { mine.badge(1) == "10" }
        clickRow(myTodo, 2)
        started(mine, RepairInfoActivity::class.java).run {
            assertEquals(listOf("r1", "2", 1), listOf(getStringExtra("id"), getStringExtra("state"), getIntExtra("repairType", 0)))
        }
    }

    @Test
    fun t2_revokeForwardApplication() {
        loggedIn()
        // Posts the application the way the apply screen sends it; a repair gets type 2, as t3
        // confirms when r3 is stored with "2" and c2 with "8".
        post("api/saveTaskReview", "applyDirections" to "人手不足", "category" to "1", "nowUserId" to "1002", "taskIds" to "r3", "types" to "2")
        val list = forwardList()
        val review = list.tabList(R.id.vp_task, R.id.rv_history, 2)
        assertRows(listOf("BX202604030003"), review, R.id.tv_sn)
        waitFor("under review badge") { list.badge(2) == "1" }
        // row lays the list out first, so a view holder exists for position 0.
        row(review, 0).findViewById<View>(R.id.tv_rollback).performClick()
        idle()
        // The confirmation is an AlertDialog among the shown page's child fragments; the last one
        // added is the one just opened.
        val confirm = list.page(R.id.vp_task).childFragmentManager.fragments.filterIsInstance<AlertDialog>().last().dialog!!
        assertEquals("确认撤销BX202604030003 电梯停运 \n任务转派申请", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.tv_ok).performClick()
        assertRows(emptyList(), review, R.id.tv_sn)
        // Once confirmed, the tab empties and the application's state becomes "3".
        assertEquals("3", backend.rows("taskReviews").last().str("state"))
        // r3 is overdue to do again and may be forwarded again; the application shows as withdrawn
        val all = list.tabList(R.id.vp_task, R.id.rv_history, 0)
        waitFor("withdrawn") { texts(all, R.id.tv_status).contains("撤销") }
        // r3 now fills two rows of tab 0, the withdrawn application and the task itself, and the
        // indices are kept in list order.
        val r3 = texts(all, R.id.tv_sn).indices.filter { texts(all, R.id.tv_sn)[it] == "BX202604030003" }
        assertEquals(listOf("撤销", "超时待办"), r3.map { texts(all, R.id.tv_status)[it] })
        list.click(R.id.tv_manage)
        // In manage mode the second r3 row, the task, shows its selector again.
        assertEquals(View.VISIBLE, row(all, r3[1]).findViewById<View>(R.id.iv_select).visibility)
    }

    @Test
    fun t3_batchForward() {
        loggedIn()
        val list = forwardList()
        val all = repairsAndComplaints(list)
        // The count, select-all and forward controls sit on the page's view, not on the activity.
        val page = list.page(R.id.vp_task).requireView()
        list.click(R.id.tv_manage)
        // the tasks with an application waiting can't be picked
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), (0..3).map { row(all, it).findViewById<View>(R.id.iv_select).visibility })
        row(all, 2).findViewById<View>(R.id.iv_select).performClick()
        assertEquals("合计：1", page.findViewById<TextView>(R.id.tv_count).text.toString())
        // Select-all adds only the other pickable row, r3, so the total goes from 1 to 2.
        page.findViewById<View>(R.id.cb_all).performClick()
        assertEquals("合计：2", page.findViewById<TextView>(R.id.tv_count).text.toString())
        page.findViewById<View>(R.id.tv_forward).performClick()
        val apply = next(list, TaskForwardApplyActivity::class.java)
        // The apply screen lists both tasks in list order, each labelled by its kind.
        assertEquals(listOf("报修任务\nBX202604030003", "用户投诉\nTS20240500002"), texts(apply.findViewById(R.id.rv_task), R.id.tv_left_content))
        // both go to 李娜 with one application each; the list shows them under review
        apply.findViewById<EditText>(R.id.edt_content).setText("调岗")
        apply.click(R.id.tv_receiver)
        pickOption(apply, "李娜")
        apply.click(R.id.tv_submit)
        waitFor("applied") { apply.isFinishing }
        assertEquals("任务转派已提交申请", lastToast())
        // Each task gets its own taskReviews row: r3 with type 2 and c2 with type 8.
        assertEquals(listOf("r3" to "2", "c2" to "8"), backend.rows("taskReviews").takeLast(2).map { it.str("taskId") to it.str("type") })
        // After submitting, the list shows pager item 2, and manage mode ends with the button
        // reading 管理 again.
        assertEquals(2, list.findViewById<ViewPager>(R.id.vp_task).currentItem)
        val review = list.tabList(R.id.vp_task, R.id.rv_history)
        // The codes are sorted because the order in this tab is not asserted.
        waitFor("under review") { texts(review, R.id.tv_sn).sorted() == listOf("BX202604030003", "TS20240500002") }
        assertEquals("管理", list.text(R.id.tv_manage))
    }

    @Test
    fun t4_submitForwardApplication() {
        loggedIn()
        val list = forwardList()
        val all = repairsAndComplaints(list)
        // r1 has 李娜's application waiting
        row(all, 1).findViewById<View>(R.id.tv_turn_to).performClick()
        idle()
        // The tap only shows a toast, and no apply screen starts for r1.
        assertEquals("该任务有申请正在审批中，请等待审批结果", lastToast())
        row(all, 2).findViewById<View>(R.id.tv_turn_to).performClick()
        idle()
        val apply = next(list, TaskForwardApplyActivity::class.java)
        // The chosen tasks reach the apply screen as a parcelable list under "data"; here it holds
        // just c2.
        assertEquals(listOf("TS20240500002"), apply.intent.getParcelableArrayListExtra<TaskForwardEntity>("data")!!.map { it.code })
        apply.click(R.id.tv_submit)
        // The reason is checked before the receiver: this submit fails on the empty reason, and
        // the next one fails on the missing receiver.
        assertEquals("请输入任务转派申请说明", lastToast())
        apply.findViewById<EditText>(R.id.edt_content).setText("人手不足")
        // "人手不足" counts as 4 characters against the limit of 200.
        assertEquals("4/200", apply.text(R.id.tv_count))
        apply.click(R.id.tv_submit)
        assertEquals("请选择任务接收人", lastToast())
        apply.click(R.id.tv_receiver)
        pickOption(apply, "李娜")
        assertEquals("李娜", apply.text(R.id.tv_receiver))
        apply.click(R.id.tv_submit)
        waitFor("applied") { apply.isFinishing }
        assertEquals("任务转派已提交申请", lastToast())
        val review = backend.rows("taskReviews").last()
        // The stored application is a complaint (type 8) for c2, from 1002, in state "0".
        assertEquals(listOf("8", "c2", "1", "1002", "人手不足", "0"), listOf("type", "taskId", "category", "nowUserId", "applyDirections", "state").map { review.str(it) })
        // the list hears of it: c2 waits for approval
        assertRows(listOf("TS20240500002", "BX202604030003", "BX202604010001", "TS20240500008"), all, R.id.tv_sn)
        assertEquals("审批中", texts(all, R.id.tv_status)[0])
    }

    @Test
    fun t5_forwardApplicationDetail() {
        loggedIn()
        forwardC2()
        val list = forwardList()
        val review = list.tabList(R.id.vp_task, R.id.rv_history, 2)
        assertRows(listOf("TS20240500002"), review, R.id.tv_sn)
        clickRow(review, 0)
        val info = next(list, TaskForwardInfoActivity::class.java)
        assertEquals(listOf("人手不足", "李娜"), listOf(info.text(R.id.tv_forward_description), info.text(R.id.tv_receiver)))
        assertEquals(listOf("用户投诉\nTS20240500002"), texts(info.findViewById(R.id.rv_task), R.id.tv_left_content))
        val records = info.findViewById<RecyclerView>(R.id.rv_approval)
        // There are two records: the submission, then the pending step, whose tip names 李娜.
        assertEquals(listOf("提交转派申请", "待处理"), texts(records, R.id.tv_title))
        assertEquals("李娜", texts(records, R.id.tv_status_tips)[1])
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.tv_record_title).visibility)
    }
}
