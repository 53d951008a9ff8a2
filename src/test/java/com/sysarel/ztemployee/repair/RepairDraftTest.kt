/*
 * Checks the offline path of the public-area form from end to end. With the backend stopped,
 * submit fails, the form closes with a network toast and one more row lands in the local draft
 * table. After the backend comes back on the same port, the history badge counts the drafts and
 * the draft list reopens the report with its fields. Sending it again posts the same values and
 * removes the draft from both the list and the database. Counts are measured against drafts0, so
 * drafts left from earlier runs do not affect the result.
 */
package com.sysarel.ztemployee.repair

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import com.sysarel.ztemployee.ui.repair.RepairDraftActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import com.sysarel.ztemployee.ui.repair.RepairPublicActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI

/** R5: a report that can't reach the server is kept as a draft, listed, reopened and sent again. */
class RepairDraftTest : RepairTestBase() {

    @Test
    fun reportWithoutServerIsKeptAndSentLater() {
        loggedIn()
        grantDevices()
        val form = publicForm("二区车库入口", TypeEntity("t3", "公共设施"), "紧急", 3)
        form.findViewById<EditText>(R.id.edt_content).setText("道闸不抬杆")
        pickPhoto(form, R.id.iv_add_photo)

        // the server goes away: connection refused
        val drafts0 = form.getDatabase().queryDraftCount()
        // The port is kept before stopping so the restarted backend answers at the same URL.
        val port = URI(backend.url).port
        backend.stop()
        form.click(R.id.tv_publish)
        waitFor("kept") { form.isFinishing }
        assertEquals("无法连接到网络", lastToast())
        assertEquals(drafts0 + 1, form.getDatabase().queryDraftCount())

        backend.start(port)
        val history = start(RepairHistoryActivity::class.java, Intent().putExtra("property", property())).get()
        // The badge shows the draft total, which is drafts0 plus the one just kept.
        assertEquals("${drafts0 + 1}", history.text(R.id.tv_unread))
        history.click(R.id.fl_draft)
        val drafts = next(history, RepairDraftActivity::class.java)
        val list = drafts.findViewById<RecyclerView>(R.id.rv_drafts)
        clickRow(list, 0)
        val reopened = next(drafts, RepairPublicActivity::class.java)
        assertEquals(listOf("二区车库入口", "紧急", "客服部", "道闸不抬杆"),
            listOf(R.id.edt_place, R.id.tv_repair_level, R.id.tv_repair_receiver, R.id.edt_content).map { reopened.text(it) })
        // opened with the draft alone: the receiver picker gets the draft's project
        reopened.click(R.id.tv_repair_receiver)
        // Only the draft is passed to the reopened form, with no property extra, yet the picker
        // still gets p1.
        assertEquals("p1", next(reopened, ManagerReceiverActivity::class.java).intent.getStringExtra("propertyId"))
        reopened.click(R.id.tv_publish)
        waitFor("sent") { reopened.isFinishing }
        next(reopened, OptionSucActivity::class.java)
        val r = lastRepair()
        assertEquals(listOf("二区车库入口", "7", "l2", "p1"), listOf("repairAddress", "receiverId", "repairLevelId", "propertyId").map { r.get(it).asString })
        returnResult(drafts, reopened)
        // Once the reopened form returns its result, the sent draft is gone from both the list and
        // the table.
        assertEquals(drafts0, rows(list))
        assertEquals(drafts0, drafts.getDatabase().queryDraftCount())
    }
}
