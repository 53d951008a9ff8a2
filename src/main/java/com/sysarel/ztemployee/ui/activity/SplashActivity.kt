/*
 * Shows a startup screen that gates entry on privacy-policy consent and a server version check,
 * then routes to the main or login screen. On first run a policy dialog with two clickable links
 * is shown, and agreeing stores a flag, initialises the application's SDKs and calls
 * checkAppVersion; later runs do this directly. The observer on checkVersionModel either calls
 * gotoNext or, for a newer forced version, shows an upgrade dialog. Upgrading may first ask for
 * storage permission, answered in onRequestPermissionsResult, and the downloaded file's path is
 * kept so onActivityResult can install it.
 */
package com.sysarel.ztemployee.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.dialog.PolicyDialog
import com.sysarel.zhongtian.extension.compareVersion
import com.sysarel.zhongtian.extension.getBoolean
import com.sysarel.zhongtian.extension.putBoolean
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.VersionEntity
import com.sysarel.ztemployee.extension.isGuest
import com.sysarel.ztemployee.ui.viewmodel.PreferenceViewModel
import com.sinata.download.DownloadLibrary
import com.sinata.download.service.ApkDownLoadListener
import com.sinata.download.utils.Utils
import com.sinata.download.utils.VersionUpdateUtils
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    private val preferenceViewModel: PreferenceViewModel by lazy { ViewModelProviders.of(this).get(PreferenceViewModel::class.java) }
    /**
     * Set by the download listener and read in onActivityResult; it stays empty until a download
     * finishes.
     */
    private var apkLocalPath = ""
    /**
     * Holds the forced update's fileUrl so the permission callback, which runs later, downloads
     * from the same address.
     */
    var url = ""
    override fun getLayoutResId() = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before either download path (with or without the permission request) can finish.
        DownloadLibrary.setApkDownLoadListener(object : ApkDownLoadListener {
            override fun downLoadSuccess(path: String) {
                apkLocalPath = path
                Utils.startInstall(this@SplashActivity, path, 9999)
            }
        })
        // Every path through this observer either leaves the screen or shows the upgrade dialog; a
        // failed response or a missing versionCode falls back to gotoNext, so startup is never
        // blocked.
        preferenceViewModel.checkVersionModel.observe(this, Observer<HttpResult<VersionEntity>> {
            if (it.status != Constants.RESPONSE_OK) {
                gotoNext()
                return@Observer
            }
            val serVersion = it.data?.versionCode
            if (serVersion.isNullOrEmpty()) {
                gotoNext()
                return@Observer
            }
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            // Upgrade only when compareVersion reports the server version as newer and
            // forcedUpdate is 1; a newer version with any other forcedUpdate value falls through
            // to gotoNext.
            if (compareVersion(serVersion, versionName) > 0 && it.data?.forcedUpdate == 1) {
                url = it.data?.fileUrl ?: ""
                AlertDialog.newInstance("强制升级", it.data?.versionBulletin ?: "", "拒绝并退出", "立即升级", true)
                        .apply {
                            // Index 0 is the refuse button and closes the app; 1 starts the
                            // upgrade, requesting storage permission first when it is not granted.
                            setCallback {
                                when (it) {
                                    0 -> {
                                        finish()
                                    }
                                    1 -> {
                                        if (ActivityCompat.checkSelfPermission(this@SplashActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(this@SplashActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestFilePermissionCode)
                                        } else {
                                            VersionUpdateUtils(this@SplashActivity, true, null).updateVersionDialog(url)
                                        }

                                    }
                                }
                            }
                        }
                        .showDialog(supportFragmentManager)
                return@Observer
            }

            gotoNext()
        })
        // The flag persists across launches, so the policy dialog appears only until the user
        // agrees once.
        if (getBoolean("agree_app_policy", false)) {
            (application as EmployeeApp).initThirdSdk()
            preferenceViewModel.checkAppVersion()
        } else {
            //隐私政策弹窗
            val policy = getString(R.string.app_policy)
            val builder = SpannableString(policy)
            // The resource text must contain 《 and 》; the first link covers both brackets, e.g. 《
            // at 5 and 》 at 12 give the span 5 to 13 (end exclusive).
            var index = policy.indexOf("《")
            var secondIndex = policy.indexOf("》")
            builder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorTheme)), index, secondIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val clickableSpan1 = object : ClickableSpan() {
                // Not calling super skips the default link colouring and underline, so the colour
                // comes only from the ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    //去掉下划线
                }

                override fun onClick(widget: View) {
                    this@SplashActivity.startActivity<WebViewActivity>("title" to "幸福管家隐私政策", "key" to "privacyPolicy")
                }
            }
            builder.setSpan(clickableSpan1, index, secondIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // The second link is placed by fixed offsets rather than a search: it starts two
            // characters after the first 》 and ends 12 characters after it, so with 》 at 12 it
            // covers 14 to 24; editing the resource text means adjusting these numbers.
            index = secondIndex + 2
            secondIndex += 12
            builder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorTheme)), index, secondIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val clickableSpan2 = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    //去掉下划线
                }

                override fun onClick(widget: View) {
                    this@SplashActivity.startActivity<WebViewActivity>("title" to "幸福管家用户协议", "key" to "userServicesAgreement")
                }
            }
            builder.setSpan(clickableSpan2, index, secondIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Index 0 exits; 1 does the same steps as the agreed branch above and also saves the
            // consent flag.
            PolicyDialog.newInstance(getString(R.string.app_policy_title), builder, getString(R.string.disagree_exit), getString(R.string.agree)).run {
                setCallback {
                    when (it) {
                        0 -> finish()
                        1 -> {
                            (application as EmployeeApp).initThirdSdk()
                            putBoolean("agree_app_policy", true)
                            preferenceViewModel.checkAppVersion()
                        }
                    }
                }
                showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * Guests go to login, others to the main screen; finish removes the splash from the back
     * stack.
     */
    fun gotoNext() {
        if (!isGuest()) {
            startActivity<MainActivity>()
        } else {
            startActivity<LoginActivity>()
        }
        finish()
    }

    /**
     * Request code shared by the permission request in the upgrade dialog and the check below.
     */
    val requestFilePermissionCode = 1
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            requestFilePermissionCode -> {
                // An empty results array counts as a denial, which closes the app since this
                // upgrade is mandatory.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    VersionUpdateUtils(this, true, null).updateVersion(url)
                } else {
                    Toast.makeText(this, "更新应用，需要文件访问权限", Toast.LENGTH_SHORT).show()
                    finish()
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 9999 matches the request code given to Utils.startInstall in the download listener;
            // RESULT_OK installs from apkLocalPath, any other result reports failure and closes.
            9999 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Utils.installApk(this, apkLocalPath)
                    }
                    else -> {
                        Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
                return
            }
        }
    }

}
