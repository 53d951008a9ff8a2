package com.sysarel.ztemployee

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would (not part of the suite: the name doesn't match surefire's patterns):
 *   mvn -B test -Dtest=LaunchApp [-Dapp.account=zhangwei -Dapp.password=123456] [-Dapp.screenshot=target/app.png]
 * Runs the backend stand-in, points the app at it, launches the launcher activity, follows the screens it
 * opens and prints what each shows. With an account and a password it agrees to the privacy dialog, logs in
 * and shows the main screen. The last screen is written as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp : AppTestBase() {

    @Test
    fun launch() {
        val account = System.getProperty("app.account")
        val password = System.getProperty("app.password", "")
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(screen)
        if (account != null) {
            (screen as FragmentActivity).dialog()?.dialog?.findViewById<View>(R.id.tv_ok)?.performClick()
            screen = follow(screen)
            screen.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            screen.findViewById<EditText>(R.id.edt_account).setText(account)
            screen.findViewById<EditText>(R.id.edt_password).setText(password)
            screen.click(R.id.tv_login)
            waitFor("log in", 15_000) { screen.isFinishing || lastToast() != null }
            lastToast()?.let { println("=== toast: $it") }
            if (screen.isFinishing) screen = follow(screen)
        }
        screenshot(screen)
    }

    /** Waits for the screen to open the next one, starts it as Android would and prints it. */
    private fun follow(from: Activity): Activity {
        waitFor("next screen", 15_000) { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val next = Robolectric.buildActivity(cls, intent).setup().get()
        show(next)
        return next
    }

    private fun show(activity: Activity) {
        // lets the screen's first requests come back from the stand-in
        val end = System.currentTimeMillis() + 2_000
        waitFor("replies") { System.currentTimeMillis() > end }
        println("=== ${activity.javaClass.simpleName}")
        dump(activity.window.decorView, "  ")
        (activity as? FragmentActivity)?.dialog("*")?.dialog?.window?.decorView?.let {
            println("=== dialog")
            dump(it, "  ")
        }
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        val out = File(System.getProperty("app.screenshot", "target/app-screenshot.png"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.absoluteFile.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${out.absolutePath}")
    }

    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.let { t -> " \"${t.text}\"" + (t.hint?.let { " hint=\"$it\"" } ?: "") } ?: ""
        println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
