/*
 * Robolectric tests of the app's RongIM chat. Each test starts the app through ChatTestBase, which
 * logs in, passes the splash screen and waits for the connection. It then drives the real screens
 * by clicks and checks both what the lists draw and what ImStore and the backend record. The
 * private extensions chain into paths: contactsTab and tapContact reach a chat from the contacts
 * tab, chatFrom reaches one from the conversations tab after a received message, and send,
 * pointsDialog and longPress act inside that chat. Order within a test matters, because an earlier
 * send shifts the row indexes and store counts that later assertions read.
 */
package com.sysarel.ztemployee.chat

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonNull
import com.sysarel.zhongtian.dialog.GiveScoreDialog
import com.sysarel.zhongtian.im.CustomExtensionModule
import com.sysarel.zhongtian.im.SampleExtensionModule
import com.sysarel.zhongtian.im.message.RCScoreMessage
import com.sysarel.zhongtian.im.message.RCScoreMessageProvider
import com.sysarel.zhongtian.im.message.TextMessageItemProvider
import com.sysarel.zhongtian.ui.friend.SearchFriendActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import com.sysarel.ztemployee.ui.friend.ConversationActivity
import io.rong.imkit.RongContext
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.model.UIConversation
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import io.rong.imlib.model.Conversation.ConversationType.PRIVATE
import io.rong.message.RecallNotificationMessage
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import io.rong.imkit.R as RC

class ChatTest : ChatTestBase() {

    /**
     * Opens the friend tab, selects its second page and drains the main looper so that page's
     * RecyclerView is laid out. It returns only once the adapter has at least one row, so callers
     * can index groups straight away.
     */
    private fun MainActivity.contactsTab(): RecyclerView {
        click(R.id.rb_friend)
        findViewById<TabLayout>(R.id.tab_friend).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.rv_list)
        waitFor("contacts") { list.adapter!!.itemCount > 0 }
        return list
    }

    /** Taps the friend [name] of contact group [group] (expanding it first). */
    private fun MainActivity.tapContact(group: Int, name: String): ConversationActivity {
        val list = findViewById<RecyclerView>(R.id.rv_list)
        // rows() is read again after the title click so the second lookup sees the expanded group.
        // first throws NoSuchElementException if no child row carries that exact name.
        list.rows()[group].findViewById<View>(R.id.title_layout).performClick()
        list.rows()[group].findViewById<RecyclerView>(R.id.rv_child).rows().first { it.text(R.id.tv_name) == name }.performClick()
        // follow fails unless the started intent resolves to ConversationActivity, then builds
        // that activity from the intent.
        return follow(this, ConversationActivity::class.java)
    }

    /** The chat opened from the conversations tab after [from] has written [text]. */
    private fun chatFrom(from: String, text: String, main: MainActivity = mainScreen()): ConversationActivity {
        // from is passed both as the conversation target and as the sender, so the conversations
        // list gains a private row keyed by from.
        store.receiveMessage(PRIVATE, from, from, TextMessage.obtain(text))
        main.click(R.id.rb_friend)
        val list = main.findViewById<ListView>(RC.id.rc_conversation_list)
        // The row is found by target id rather than by position, because other conversations may
        // already be listed; first throws when none matches.
        val i = (0 until list.count).first { (list.adapter.getItem(it) as UIConversation).conversationTargetId == from }
        // performItemClick runs the list's item click listener with a freshly drawn row, as a tap
        // would.
        list.performItemClick(list.row(i), i, 0)
        return follow(main, ConversationActivity::class.java)
    }

    private fun ConversationActivity.messages() = findViewById<ListView>(RC.id.rc_list)

    /**
     * The cast fails if the frame holds any fragment other than the kit's ConversationFragment.
     */
    private fun ConversationActivity.conversation() = supportFragmentManager.findFragmentById(R.id.fl_conversation) as ConversationFragment

    /**
     * Reads the first child of the row's content container as a TextView, so a row whose content
     * is not text fails with ClassCastException.
     */
    private fun View.bubble() = (findViewById<ViewGroup>(RC.id.rc_content).getChildAt(0) as TextView).text.toString()

    /**
     * The text must be in the input box before the send button is clicked, since the click sends
     * whatever the box holds.
     */
    private fun ConversationActivity.send(text: String) {
        findViewById<EditText>(RC.id.rc_edit_text).setText(text)
        click(RC.id.rc_send)
    }

    /** "+" then "积分": the dialog the points plugin shows. */
    private fun ConversationActivity.pointsDialog(): GiveScoreDialog {
        // Opens the plugin panel, then clicks the plugin whose title matches (first throws if none
        // does).
        click(RC.id.rc_plugin_toggle)
        val panel = findViewById<LinearLayout>(RC.id.rc_plugin_panel)
        (0 until panel.childCount).map { panel.getChildAt(it) }.first { it.text(RC.id.rc_plugin_title) == "积分" }.performClick()
        // Idling lets the dialog fragment's transaction commit; without it findFragmentByTag
        // returns null and the cast fails.
        shadowOf(Looper.getMainLooper()).idle()
        return conversation().childFragmentManager.findFragmentByTag("GiveScoreDialog") as GiveScoreDialog
    }

    private fun ConversationActivity.longPress(i: Int): Boolean {
        // Clearing the last dialog first means getLatestAlertDialog afterwards can only return one
        // this long press showed.
        ShadowAlertDialog.reset()
        val list = messages()
        // Returns the listener's own answer: true when the press was handled with a menu, false
        // when nothing is offered, which the recall test asserts.
        return list.onItemLongClickListener.onItemLongClick(list, list.row(i), i, 0)
    }

    @Test
    fun c1_imIsSetUpWhenThePolicyIsAccepted() {
        // Only the tap on the policy dialog's OK sets up the IM. After it, the Rong context wraps
        // the app context, both custom providers are registered, and the extension modules are
        // exactly these two in this order.
        val splash = start(SplashActivity::class.java).get()
        splash.dialog()!!.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        assertSame(app.context, RongContext.getInstance().baseContext)
        assertTrue(RongIM.getMessageTemplate(RCScoreMessage::class.java) is RCScoreMessageProvider)
        assertTrue(RongIM.getMessageTemplate(TextMessage::class.java) is TextMessageItemProvider)
        assertEquals(listOf(SampleExtensionModule::class.java, CustomExtensionModule::class.java),
            RongExtensionManager.getInstance().extensionModules.map { it.javaClass })
    }

    @Test
    fun c1_refusingThePolicySetsUpNothing() {
        val splash = start(SplashActivity::class.java).get()
        // Refusing finishes the splash screen. The safe call tolerates a Rong context that was
        // never created, and deliverMessage returning false shows push was not started.
        splash.dialog()!!.dialog!!.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertNotSame(app.context, RongContext.getInstance()?.baseContext)
        assertFalse(JPushInterface.deliverMessage(app.context, null, "通知", "push before consent", null))
    }

    @Test
    fun c2_conversationsTabListsAChatAndOpensIt() {
        val main = mainScreen()
        // One received message gives the list a single row with its text and an unread count of
        // "1".
        store.receiveMessage(PRIVATE, "u1002", "u1002", TextMessage.obtain("下午三点开会"))
        main.click(R.id.rb_friend)
        val list = main.findViewById<ListView>(RC.id.rc_conversation_list)
        assertEquals("下午三点开会", list.row(0).text(RC.id.rc_conversation_content))
        assertEquals("1", list.row(0).text(RC.id.rc_unread_message))
        // Opening the chat shows that message as the first bubble and clears the store's unread
        // count to 0.
        list.performItemClick(list.row(0), 0, 0)
        val chat = follow(main, ConversationActivity::class.java)
        assertEquals("下午三点开会", chat.messages().row(0).bubble())
        assertEquals(0, store.getUnreadCount(PRIVATE, "u1002"))
        // a link without a target closes at once
        val bad = start(ConversationActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.sysarel.ztemployee/conversation/private"))).get()
        assertTrue(bad.isFinishing)
    }

    @Test
    fun c3_contactsTabGroupsColleaguesAndATapStartsAPrivateChat() {
        val main = mainScreen()
        val groups = main.contactsTab().rows()
        // Group titles and count labels are compared as the exact strings the adapter draws, in
        // order.
        assertEquals(listOf("中天物业第一项目部", "中天物业第二项目部", "业主"), groups.map { it.text(R.id.tv_title) })
        assertEquals(listOf("0/1", "0/1", "0/4"), groups.map { it.text(R.id.tv_count) })
        val chat = main.tapContact(0, "李娜")
        chat.send("李娜，电梯修好了吗？")
        // the id lina's own app signs in with (ImRongHelper.setCurrentUserInfo: "u" + 1002)
        val sent = store.getMessages(PRIVATE, "u1002").single()
        // single() also asserts that exactly one message exists. The sender is the signed-in
        // user's IM id and the target is the contact's.
        assertEquals("u1001" to "李娜，电梯修好了吗？", sent.senderUserId to (sent.content as TextMessage).content)
        assertEquals("李娜，电梯修好了吗？", chat.messages().row(0).bubble())
    }

    @Test
    fun c4_searchFindsAContactByNameAndStartsAChat() {
        val main = mainScreen()
        main.click(R.id.rb_friend)
        main.click(R.id.edt_search)
        // waitFor polls until the click has started an activity, because next reads that started
        // intent.
        waitFor("search screen") { shadowOf(main).peekNextStartedActivity() != null }
        val search = next(main, SearchFriendActivity::class.java)
        val box = search.findViewById<EditText>(R.id.edt_search)
        val list = search.findViewById<RecyclerView>(R.id.rv_search)
        // Each setText filters the list as typed. A surname gives one contact, a text found in no
        // name gives an empty list, and the last result row is tapped.
        box.setText("王")
        assertEquals(listOf("王强"), list.rows().map { it.text(R.id.tv_name) })
        box.setText("物业经理")
        assertEquals(0, list.rows().size)
        box.setText("孙")
        list.rows()[0].performClick()
        val chat = follow(search, ConversationActivity::class.java)
        // The chosen contact is an owner, so the deep link's targetId uses the "oo" form rather
        // than the "u" form colleagues get.
        assertEquals("oo3", chat.intent.data!!.getQueryParameter("targetId"))
        assertEquals("孙丽", chat.findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text)
    }

    @Test
    fun c5_partnersShowWithTheirNameAndAvatar() {
        val avatar = backend.url + "files/lina.jpg"
        // The avatar points at a file of the test backend, so the URL the store ends up holding
        // can be compared exactly.
        backend.find("employees", "1002").addProperty("avatarImg", avatar)
        val main = mainScreen()
        store.receiveMessage(PRIVATE, "u1002", "u1002", TextMessage.obtain("收到"))
        store.receiveMessage(PRIVATE, "u9999", "u9999", TextMessage.obtain("你好"))
        main.click(R.id.rb_friend)
        val list = main.findViewById<ListView>(RC.id.rc_conversation_list)
        // an id the server does not know keeps showing as it is
        waitFor("names") { (0..1).map { list.row(it).text(RC.id.rc_conversation_title) }.toSet() == setOf("李娜", "u9999") }
        // The avatar reaches the store's user info for that id as its portrait URI.
        assertEquals(avatar, store.getUserInfo("u1002").portraitUri.toString())
        // Compared as a set, so repeated lookups of one id still pass, but every id shown must
        // have been queried.
        assertEquals(setOf("u1002", "u9999"), backend.received.filter { it.path == "api/queryUserById" }.map { it["id"] }.toSet())
        // a partner without a name on record still gets the avatar
        backend.find("owners", "o2").apply { add("name", JsonNull.INSTANCE); addProperty("avatar", avatar) }
        // The owner record o2 answers for the IM id oo2. The waitFor passes once the portrait
        // arrives although the name is null.
        store.receiveMessage(PRIVATE, "oo2", "oo2", TextMessage.obtain("在吗"))
        waitFor("avatar without a name") { store.getUserInfo("oo2")?.portraitUri?.toString() == avatar }
    }

    @Test
    fun c6_pointsGivenToAnOwnerFromTheChat() {
        val chat = chatFrom("oo1", "谢谢师傅")
        val dialog = chat.pointsDialog()
        dialog.dialog!!.findViewById<EditText>(R.id.et_number).setText("50")
        dialog.dialog!!.findViewById<View>(R.id.tv_define).performClick()
        // Two messages means the received one plus the score message the confirm sent.
        waitFor("score message") { store.getMessages(PRIVATE, "oo1").size == 2 }
        val call = backend.received.last { it.path == "api/giftPoints" }
        // The last giftPoints call carries the chat's target id and the typed number, both as
        // strings; the owner's record then holds 50 points.
        assertEquals("oo1" to "50", call["id"] to call["points"])
        assertEquals(50, backend.find("owners", "o1").get("points").asInt)
        assertEquals("赠送了50积分", chat.messages().row(1).bubble())
    }

    @Test
    fun c7_ownMessageIsRecalled() {
        // Row 0 is the received message and row 1 the one sent here, so longPress(1) targets the
        // user's own message.
        val chat = chatFrom("u1002", "在吗")
        chat.send("发错了")
        chat.longPress(1)
        // Item 0 of the long-press menu is the recall; afterwards the store replaces the content
        // with a RecallNotificationMessage.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertTrue(store.getMessages(PRIVATE, "u1002")[1].content is RecallNotificationMessage)
        assertEquals("你撤回了一条消息", chat.messages().row(1).bubble())
    }

    @Test
    fun contactIdsMatchTheIdsUsersSignInWithAndOwnersGetThePointsPlugin() {
        val main = mainScreen()
        main.contactsTab()
        val withOwner = main.tapContact(2, "钱进")
        assertEquals("oo2", withOwner.intent.data!!.getQueryParameter("targetId"))
        assertEquals(listOf("图片", "积分"), withOwner.conversation().rongExtension.pluginModules.map { it.obtainTitle(main) })
        val withColleague = main.tapContact(1, "王强")
        assertEquals("u1003", withColleague.intent.data!!.getQueryParameter("targetId"))
        assertEquals(listOf("图片"), withColleague.conversation().rongExtension.pluginModules.map { it.obtainTitle(main) })
    }

    @Test
    fun pointsDialogChecksTheNumberAndShowsRefusals() {
        val chat = chatFrom("oo1", "你好")
        val dialog = chat.pointsDialog()
        val number = dialog.dialog!!.findViewById<EditText>(R.id.et_number)
        // Confirming with the box still empty only shows a toast.
        dialog.dialog!!.findViewById<View>(R.id.tv_define).performClick()
        assertEquals("请输入赠送数量", lastToast())
        // "12a" and "1000000000" are each rejected whole, leaving the box empty rather than
        // trimmed.
        number.setText("12a")
        assertEquals("", number.text.toString())
        number.setText("1000000000")
        assertEquals("", number.text.toString())
        // "0" passes the input check, but its refusal arrives asynchronously as a toast, and no
        // score message is added (the store still has 1).
        number.setText("0")
        dialog.dialog!!.findViewById<View>(R.id.tv_define).performClick()
        waitFor("refusal") { lastToast() == "赠送数量须为正整数" }
        assertEquals(1, store.getMessages(PRIVATE, "oo1").size)
    }

    @Test
    fun recallIsOfferedForOwnRecentMessagesAndNeedsTheNetwork() {
        val chat = chatFrom("u1002", "在吗")
        chat.send("马上到")
        // Row 0 was received from the contact, so no recall is offered for it.
        assertEquals(false, chat.longPress(0))
        // Moving the send time 121 000 ms (121 s) earlier makes the long press offer nothing; the
        // next line restores it so the message counts as recent again.
        store.getMessages(PRIVATE, "u1002")[1].sentTime -= 121_000
        assertEquals(false, chat.longPress(1))
        store.getMessages(PRIVATE, "u1002")[1].sentTime += 121_000
        // With the network unavailable the recall is still offered, but choosing it only toasts
        // the failure and leaves the content a TextMessage.
        store.setConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE)
        assertTrue(chat.longPress(1))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("网络不可用，撤回失败", lastToast())
        assertTrue(store.getMessages(PRIVATE, "u1002")[1].content is TextMessage)
    }
}
