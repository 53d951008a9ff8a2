package com.sysarel.ztemployee.patrol

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.PatrolTaskAdapter
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.home.HomeTestBase
import com.sysarel.ztemployee.ui.patrol.PatrolTaskActivity
import com.sysarel.ztemployee.ui.patrol.PatrolTaskFragment
import com.sysarel.ztemployee.ui.patrol.TaskInfoActivity
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/**
 * What the patrol tests share: zhangwei's patrols in 中天花园 (seed/patrol.json, dated from today) and their
 * screens opened with the extras their openers give. Patrol is reached from the home screen, which also
 * sends the positions while a patrol runs.
 */
abstract class PatrolTestBase : HomeTestBase() {

    val today: String = TimeHelper.formatBirthday(Date())

    fun task(id: String) = backend.find("patrolTasks", id)

    fun RecyclerView.laidOut(): RecyclerView = also { layOut(it) }

    fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    /** The day's list for zhangwei, as the calendar opens it. */
    fun day(time: String = today): PatrolTaskActivity {
        loggedIn()
        return start(PatrolTaskActivity::class.java, Intent().putExtra("property", property()).putExtra("time", time)).get()
    }

    fun PatrolTaskActivity.page(tab: Int) = supportFragmentManager.fragments.filterIsInstance<PatrolTaskFragment>().first { it.arguments!!.getInt("type") == tab }

    fun PatrolTaskActivity.list(tab: Int): RecyclerView = page(tab).requireView().findViewById(R.id.rv_task)

    fun PatrolTaskActivity.shown(tab: Int) = (list(tab).adapter as PatrolTaskAdapter).data.map { it.id }

    /** The row of task [id] on tab [tab], once listed. */
    fun PatrolTaskActivity.row(tab: Int, id: String): View {
        waitFor("row $id") { id in shown(tab) }
        return list(tab).row(shown(tab).indexOf(id))
    }

    /** The task detail as the list opens task [id], with its state, application and type. */
    fun info(id: String): TaskInfoActivity {
        loggedIn()
        val task = task(id)
        val info = start(TaskInfoActivity::class.java, Intent().putExtra("id", id).putExtra("state", task.get("state").asString)
            .putExtra("apply", task.get("apply").asString).putExtra("type", task.get("type").asInt).putExtra("property", property())).get()
        waitFor("detail of $id") { info.patrol != null || info.isFinishing }
        return info
    }

    /** The patrol screen as the scanner opens it once point [point] of task [id] was scanned. */
    fun invoke(id: String, point: String): TaskInvokeActivity = invoking(id, point).get()

    /** [invoke]'s screen with its controller, to take it through its lifecycle. */
    fun invoking(id: String, point: String): ActivityController<TaskInvokeActivity> {
        loggedIn()
        val patrol = Gson().fromJson(task(id), PatrolInfoEntity::class.java)
        return start(TaskInvokeActivity::class.java, Intent().putExtra("property", property()).putExtra("patrol", patrol)
            .putExtra("type", task(id).get("type").asInt).putExtra("data", point))
    }

    /** Check item [item] of station [station] on the patrol screen. */
    fun TaskInvokeActivity.item(station: Int, item: Int): View =
        findViewById<RecyclerView>(R.id.rv_station).row(station).findViewById<RecyclerView>(R.id.rv_items).row(item)

    /** The device gets a fix at [lng],[lat], [age] ms old. */
    fun fix(lng: Double, lat: Double, age: Long = 0) {
        val manager = app.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            longitude = lng; latitude = lat; time = System.currentTimeMillis() - age
        })
        idle()
    }

    /** On the date-time picker just opened: turns its hour column by [hours] and confirms. */
    fun pickTime(hours: Int = 0) {
        val views = ShadowDialog.getLatestDialog().window!!.decorView.views()
        views.filterIsInstance<NumberPicker>()[3].apply { value += hours }
        views.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        idle()
    }
}
