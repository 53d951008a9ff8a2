/*
 * Adds a "积分" button to the Rong IM chat extension that gives points to the person at the other
 * end of the conversation. onClick stores the activity, extension, target id and conversation type
 * in fields, then shows GiveScoreDialog. When the dialog returns an amount, sendScore posts it to
 * the server. On a RESPONSE_OK status it sends an RCScoreMessage carrying that amount into the
 * conversation; on any other status it toasts the server's message. The dialog callback reads the
 * fields that onClick sets, so onClick must run first.
 */
package com.sysarel.zhongtian.im.message

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.GiveScoreDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.SimpleSubscriber

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation

class ScorePlugin : IPluginModule {

    private var activity: BaseActivity? = null
    private var mExtension: RongExtension? = null
    private var targetId: String? = null
    private var conversationType: Conversation.ConversationType? = null

    override fun onClick(currentFragment: Fragment, extension: RongExtension) {
        // A null activity gives a null field, and the callback below then skips showLoading; an
        // activity that is not a BaseActivity throws here.
        activity = currentFragment.activity as BaseActivity?
        mExtension = extension
        conversationType = extension.getConversationType()
        targetId = extension.getTargetId()
        val dialog = GiveScoreDialog.newInstance()
        dialog.show(currentFragment.childFragmentManager, "GiveScoreDialog")
        // The callback reads the fields, not locals, so it sends to whatever conversation the
        // latest onClick recorded.
        dialog.setCallback {
            activity?.showLoading()
            // it is the amount string from the dialog, passed on unchanged as number and later as
            // the message content.
            sendScore(targetId!!, conversationType!!, it)
        }
    }

    private fun sendScore(targetId: String, conversationType: Conversation.ConversationType, number: String) {
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callback can touch views and show a toast.
        val observable = ZTApplication.instance.ztServer.sendScore(targetId, number)
                .compose {
                    it.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .doOnSubscribe { }
        val subscriber: SimpleSubscriber<Any> = SimpleSubscriber()
        subscriber.callback(
                {
                    // The loading indicator is dismissed before the status is checked, so it
                    // closes on both the success and the non-OK path.
                    activity?.dismissLoading()
                    if (it.status == Constants.RESPONSE_OK) {
                        val message = RCScoreMessage()
                        message.content = number
                        // The two strings are the push and notification texts, and every Observer
                        // method is empty, so the outcome of the IM send does not reach this
                        // plugin.
                        ImRongHelper.getInstance().sendMessage(targetId, conversationType,message,"有人赠送你积分","有人赠送你积分", object:Observer<Boolean>{
                            override fun onComplete() {}

                            override fun onSubscribe(d: Disposable) {}

                            override fun onNext(t: Boolean) {}

                            override fun onError(e: Throwable) {}
                        })
                    } else {
                        // If the activity is null, the lambda returns without a toast; a null msg
                        // shows as empty text.
                        Toast.makeText(activity ?: return@callback, it.msg ?: "", Toast.LENGTH_SHORT).show()
                    }
                }
        )
        observable.subscribe(subscriber)
    }

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context,R.drawable.chat_add_integral)
    }

    override fun obtainTitle(context: Context): String {
        return "积分"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
