/*
 * Shows the signed-in user's header and sends each tapped entry to a repair, quality, task,
 * property or settings screen. bindUser fills the avatar, name and info text from the stored user,
 * both on creation and after the profile screen returns OK. Most entries pass the host
 * MainActivity's shared property, and the status entries also pass an index extra. The settings
 * and profile screens are started for a result, and onActivityResult tells them apart by the two
 * request codes, logging out when settings returns OK.
 */
package com.sysarel.ztemployee.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.extension.remove
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.jpush.JPushHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.UserEntity
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.LoginActivity
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.activity.MyPropertyActivity
import com.sysarel.ztemployee.ui.activity.PreferenceActivity
import com.sysarel.ztemployee.ui.activity.ProfileActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskActivity
import com.sysarel.ztemployee.ui.quality.QualityTypeActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import com.sysarel.ztemployee.ui.task.TaskForwardActivity
import kotlinx.android.synthetic.main.fragment_personal.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class PersonalFragment : BaseFragment(), View.OnClickListener {

    /**
     * These codes are how onActivityResult tells the settings result from the profile result, so
     * the two must stay different.
     */
    private val requestPreferenceCode = 1
    private val requestProfileCode = 2

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        iv_avatar.setOnClickListener(this)
        tv_nick.setOnClickListener(this)
        iv_preference.setOnClickListener(this)
        tv_building.setOnClickListener(this)
        tv_access.setOnClickListener(this)
        tv_task.setOnClickListener(this)
        tv_task_pending_handle.setOnClickListener(this)
        tv_task_handling.setOnClickListener(this)
        tv_task_pending_acceptance.setOnClickListener(this)
        tv_quality_pending_check.setOnClickListener(this)
        tv_quality_pending_handle.setOnClickListener(this)
        tv_quality_handling.setOnClickListener(this)
        tv_quality_pending_acceptance.setOnClickListener(this)
        tv_repair_view.setOnClickListener(this)
        tv_quality_view.setOnClickListener(this)
        // With no context getUser is not called, so bindUser gets null and the header is filled
        // from null values.
        bindUser(context?.let { getUser(it) })
    }

    private fun bindUser(user: UserEntity?) {
        GlideHelper.loadAvatar(user?.avatarImg, iv_avatar, R.mipmap.default_avatar)
        tv_nick.text = user?.name
        // With %s, a missing field shows as the text null in the info line, for example a user
        // with no signature ends with "简介：null".
        tv_position.text = String.format("所属机构：%s\n到期时间：%s\n简介：%s", user?.property, user?.effectiveTime, user?.signature)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click does nothing.
        when (v?.id) {
            R.id.iv_preference -> {
                startActivityForResult<PreferenceActivity>(requestPreferenceCode)
            }
            // The avatar and the name both open the profile screen for a result, so an OK return
            // rebinds the header.
            R.id.iv_avatar, R.id.tv_nick -> {
                startActivityForResult<ProfileActivity>(requestProfileCode)
            }
            R.id.tv_building -> {
                startActivity<MyPropertyActivity>()
            }
            R.id.tv_access -> {
                startActivity<MyPropertyActivity>("isAccess" to true)
            }
            // The property extra comes from the host's shareProperty and is null when the host is
            // not a MainActivity.
            R.id.tv_task -> {
                startActivity<TaskForwardActivity>(
                    "isFilter" to false,
                    "property" to (activity as? MainActivity)?.shareProperty()
                )
            }
            // The repair entries open the same screen with "index" 1, 2 or 4.
            R.id.tv_task_pending_handle -> {
                //待处理
                startActivity<RepairHistoryActivity>(
                    "index" to 1,
                    "property" to (activity as? MainActivity)?.shareProperty()
                )
            }
            R.id.tv_task_handling -> {
                //处理中
                startActivity<RepairHistoryActivity>(
                    "index" to 2,
                    "property" to (activity as? MainActivity)?.shareProperty()
                )
            }
            R.id.tv_task_pending_acceptance -> {
                //待验收
                startActivity<RepairHistoryActivity>(
                    "index" to 4,
                    "property" to (activity as? MainActivity)?.shareProperty()
                )
            }
            // Only the pending-check entry goes to the task screen; the other quality statuses go
            // to the modify screen with index 1, 4 or 2.
            R.id.tv_quality_pending_check -> {
                //待检查
                startActivity<QualityTaskActivity>(
                    "property" to (activity as? MainActivity)?.shareProperty(),
                    "index" to 1
                )
            }
            R.id.tv_quality_pending_handle -> {
                //待处理
                startActivity<QualityModifyActivity>(
                    "property" to (activity as? MainActivity)?.shareProperty(),
                    "index" to 1
                )
            }
            R.id.tv_quality_handling -> {
                //处理中
                startActivity<QualityModifyActivity>(
                    "property" to (activity as? MainActivity)?.shareProperty(),
                    "index" to 4
                )
            }
            R.id.tv_quality_pending_acceptance -> {
                //待验收
                startActivity<QualityModifyActivity>(
                    "property" to (activity as? MainActivity)?.shareProperty(),
                    "index" to 2
                )


            }
            // No index extra is sent here, so the repair screen gets only the property.
            R.id.tv_repair_view -> {
                //报修查看
                startActivity<RepairHistoryActivity>(
                    "property" to (activity as? MainActivity)?.shareProperty()
                )

            }
            R.id.tv_quality_view -> {
                //质检查看
                startActivity<QualityTypeActivity>("property" to (activity as? MainActivity)?.shareProperty())
            }

        }
    }

    /**
     * Only an OK result is acted on; any other result code or request code leaves the screen as it
     * is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPreferenceCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The non-null assertion throws if the fragment is detached when the result
                // arrives.
                JPushHelper.deleteAlias(context!!)
                // Removes the token and user entries through the remove extension, so the next
                // getUser call does not see this account.
                activity?.remove("token")
                activity?.remove("user")
                // The login screen is started before the host activity finishes, so the user lands
                // on login and not back on this screen.
                startActivity<LoginActivity>()
                activity?.finish()
            }
        } else if (requestCode == requestProfileCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the stored user again and refills the header after the profile screen
                // returns OK.
                bindUser(context?.let { getUser(it) })
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_personal
    }
}
