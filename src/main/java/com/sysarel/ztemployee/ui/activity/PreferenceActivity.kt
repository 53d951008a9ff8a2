/*
 * Settings screen that opens the account, policy and about pages, logs out, and checks for and
 * installs a newer app version. Tapping tv_update shows loading and asks the view model; its
 * LiveData observer compares the installed versionName with the server's and offers an upgrade
 * dialog. Confirming either downloads at once or first requests storage permission, in which case
 * onRequestPermissionsResult resumes with the saved apkUrl. The download listener stores the local
 * file path and starts installation under request code 9999, and onActivityResult installs that
 * same path once it returns RESULT_OK. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.sysarel.ztemployee.ui.activity

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.extension.compareVersion
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.receiver.DownloadReceiver
import com.sysarel.ztemployee.ui.viewmodel.PreferenceViewModel
import com.sinata.download.DownloadLibrary
import com.sinata.download.service.ApkDownLoadListener
import com.sinata.download.utils.Utils
import com.sinata.download.utils.VersionUpdateUtils

import kotlinx.android.synthetic.main.activity_preference.*

import org.jetbrains.anko.startActivity

class PreferenceActivity : BaseActivity() {

    /**
     * Assigned in onCreate before registering, and read in onDestroy to unregister.
     */
    private lateinit var downloadReceiver: DownloadReceiver

    /**
     * Written by the download listener and read in onActivityResult, so the install uses the file
     * of the last finished download.
     */
    private var apkLocalPath = ""

    // The new version's file, downloaded once the storage permission is granted
    private var apkUrl = ""

    /**
     * Matched in onRequestPermissionsResult to resume the download after the storage permission
     * prompt.
     */
    val requestFilePermissionCode = 1

    private val preferenceViewModel by lazy {
        ViewModelProviders.of(this).get(PreferenceViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.activity_preference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }

        // Kept as a local for the observer below, so the comparison uses the same versionName that
        // tv_version shows.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        tv_version.text = "V$version"

        downloadReceiver = DownloadReceiver()
        val filter =
            IntentFilter().apply {
                addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
            }
        registerReceiver(downloadReceiver, filter)
        //安装apk
        DownloadLibrary.setApkDownLoadListener(object : ApkDownLoadListener {
            // The anonymous listener captures this activity to store the path and launch the
            // install.
            override fun downLoadSuccess(apkLocalPath: String) {
                this@PreferenceActivity.apkLocalPath = apkLocalPath
                Utils.startInstall(
                    this@PreferenceActivity,
                    apkLocalPath,
                    9999
                )
            }
        })

        preferenceViewModel.checkVersionModel.observe(this, Observer {
            // Loading is dismissed before any check, so a failed status or missing version still
            // ends the spinner, with no message shown in those cases.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                val versionCode = it.data?.versionCode
                if (versionCode.isNullOrEmpty()) {
                    return@Observer
                }
                // A negative result is treated as the server having a newer version; zero or
                // positive shows the up-to-date toast.
                val compareTo = compareVersion(version, versionCode)
                if (compareTo < 0) {
                    // Saved so the permission callback, which runs after the dialog, still knows
                    // which file to download.
                    apkUrl = it.data?.fileUrl ?: ""

                    AlertDialog.newInstance(
                        "升级提示",
                        it.data?.versionBulletin ?: "",
                        "暂不升级",
                        "立即升级"
                    ).apply {
                        setCallback { position ->
                            when (position) {
                                // Position 0 ("暂不升级") takes no action in this callback.
                                0 -> {

                                }
                                1 -> {
                                    if (ActivityCompat.checkSelfPermission(
                                            this@PreferenceActivity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        ) != PackageManager.PERMISSION_GRANTED
                                    ) {
                                        ActivityCompat.requestPermissions(
                                            this@PreferenceActivity,
                                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                            requestFilePermissionCode
                                        )
                                    } else {
                                        val updateUtils =
                                            VersionUpdateUtils(this@PreferenceActivity, true, null)
                                        updateUtils.updateVersion(it.data?.fileUrl ?: "")
                                    }

                                }
                            }
                        }
                        showDialog(this@PreferenceActivity.supportFragmentManager)
                    }
                } else {
                    Toast.makeText(
                        this@PreferenceActivity,
                        "已是最新版本啦～",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 9999) {
            Utils.installApk(this@PreferenceActivity, apkLocalPath)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull guards against an empty result array, as when the prompt is cancelled, so
        // nothing is downloaded then.
        if (requestCode == requestFilePermissionCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            VersionUpdateUtils(this, true, null).updateVersion(apkUrl)
        }
    }

    /**
     * Dispatches on the tapped view's id; ids not listed are ignored.
     */
    fun onPreferenceViewClick(view: View) {
        when (view.id) {
            R.id.tv_account -> {
                startActivity<ModifyPwdActivity>()
            }
            R.id.tv_private -> {
                startActivity<WebViewActivity>(
                    "title" to "隐私政策",
                    "key" to "privacyPolicy"
                )
            }
            R.id.tv_policy -> {
                startActivity<WebViewActivity>(
                    "title" to "用户协议",
                    "key" to "userServicesAgreement"
                )
            }
            R.id.tv_contact -> {
                startActivity<WebViewActivity>(
                    "title" to "关于我们",
                    "key" to "aboutUs"
                )
            }
            R.id.tv_update -> {
                showLoading()
                preferenceViewModel.checkAppVersion()
            }
            R.id.tv_logout -> {
                ImRongHelper.getInstance().loginOut()
                // RESULT_OK tells the screen that started this one for a result that the user
                // logged out; it has no effect if the screen was started without requesting a
                // result.
                setResult(Activity.RESULT_OK)
                // Stores an empty "taskId" through the putString extension before closing.
                putString("taskId", "")
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy to pair with registerReceiver in onCreate; skipping
        // it would leak the receiver along with the destroyed activity.
        unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

}
