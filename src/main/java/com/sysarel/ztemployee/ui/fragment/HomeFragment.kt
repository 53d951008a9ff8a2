/*
 * Drives the employee home screen: a grid of feature shortcuts filtered by server permissions, a
 * header showing the current property, message and task badges, and quick buttons for scanning,
 * receiving money, opening doors and viewing tasks. On creation it wires the views, registers
 * observers on HomeViewModel LiveData and starts queries for permissions, drafts, unread messages
 * and location. Each response comes back through an observer that updates a view or writes to the
 * local database. The selected property is the shared state: it comes from the default-house
 * response or from the MyHouseActivity result, and most actions refuse to start without it.
 * Location is read once per call, is used to look up a house while no property is chosen, and
 * repeats every five seconds while a task id is stored.
 */
package com.sysarel.ztemployee.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.LocationProvider
import com.sysarel.zhongtian.ui.door.DoorListActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.MenuAdapter
import com.sysarel.ztemployee.entity.MenuEntity
import com.sysarel.ztemployee.entity.PermissionEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.activity.MessageActivity
import com.sysarel.ztemployee.ui.activity.MyHouseActivity
import com.sysarel.ztemployee.ui.activity.ReceiveMoneyActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.activity.TaskMsgActivity
import com.sysarel.ztemployee.ui.approval.ApprovalActivity
import com.sysarel.ztemployee.ui.complain.ComplainActivity
import com.sysarel.ztemployee.ui.device.DeviceActivity
import com.sysarel.ztemployee.ui.dispatch.DispatchActivity
import com.sysarel.ztemployee.ui.notice.NoticeActivity
import com.sysarel.ztemployee.ui.owner.OwnerActivity
import com.sysarel.ztemployee.ui.patrol.PatrolActivity
import com.sysarel.ztemployee.ui.quality.QualityTypeActivity
import com.sysarel.ztemployee.ui.repair.RepairDraftActivity
import com.sysarel.ztemployee.ui.repair.RepairTypeActivity
import com.sysarel.ztemployee.ui.reporform.ReportFormActivity
import com.sysarel.ztemployee.ui.task.TaskForwardActivity
import com.sysarel.ztemployee.ui.viewmodel.HomeViewModel
import com.sysarel.ztemployee.ui.visit.VisitListActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {

    /**
     * Set only in onDestroy; startLocation checks it, so a delayed restart queued before
     * destruction does nothing.
     */
    var isDestroy = false

    /**
     * Currently selected property, read by every click handler and observer below; null until the
     * default-house response carries a named property or the user picks one. The location-based
     * house lookup runs only while it is null.
     */
    var property: PropertyEntity? = null

    /**
     * Filled only by the permissionModel observer, so the grid stays empty until queryPermission
     * answers with an OK status.
     */
    private val menuAdapter by lazy {
        MenuAdapter()
    }
    /**
     * Order is load-bearing: an entry's index picks its icon in menuIcons and its branch in
     * onMenuClick, and the text itself is matched against permission names from the server.
     * Renaming a string or reordering entries therefore changes both which items show and where
     * they lead. The last three entries are literal text rather than resources.
     */
    private val menuTexts by lazy {
        arrayListOf(
            getString(R.string.driver_room),
            getString(R.string.repair),
            getString(R.string.task_forward),
            getString(R.string.patrol),
            getString(R.string.visitor_pass),
            getString(R.string.quality_check),
            getString(R.string.approval),
            getString(R.string.notice),
            getString(R.string.house_file),
            getString(R.string.owner_file),
            getString(R.string.device_file),
            getString(R.string.report_form),
            "工单分配",
            "业主拜访",
            "用户投诉"
        )
    }
    /**
     * Must keep the same length and order as menuTexts; the permission observer indexes it with
     * menuTexts' index, so a shorter list throws for any permitted item past its end.
     */
    private val menuIcons by lazy {
        arrayListOf(
            R.mipmap.home_cockpit,
            R.mipmap.home_repair,
            R.mipmap.home_transfer,
            R.mipmap.home_patrol,
            R.mipmap.home_visitor,
            R.mipmap.home_quality,
            R.mipmap.home_examine,
            R.mipmap.home_affiche,
            R.mipmap.home_files,
            R.mipmap.home_owner,
            R.mipmap.home_equipment,
            R.mipmap.home_statement,
            R.mipmap.home_dispach,
            R.mipmap.home_visite,
            R.mipmap.home_complain
        )
    }

    /**
     * Request codes only need to differ from each other; 1 tags the MyHouseActivity result handled
     * in onActivityResult.
     */
    private val requestPickHouseCode = 1
    /**
     * Scoped to this fragment, so every observer and later query below shares one instance.
     */
    internal val homeViewModel by lazy {
        ViewModelProviders.of(this)[HomeViewModel::class.java]
    }

    /**
     * Tags the location permission request matched in onRequestPermissionsResult.
     */
    private val requestLocationPermissionCode = 2
    internal val locationProvider by lazy {
        LocationProvider()
    }

    /**
     * Adapter position of the last clicked menu item, -1 until the first click; onMenuClick reads
     * it, so it must be set before that call.
     */
    private var clickPos =-1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //初始化便捷功能
        requireView().findViewById<RecyclerView>(R.id.rv_menus).let {
            it.adapter = menuAdapter
            // Three columns, so all 15 items would fill five rows.
            it.layoutManager = GridLayoutManager(it.context, 3)
        }
        // The spinner stays up until permissionModel emits; dismissLoading runs there on both
        // success and failure.
        showLoading()
        homeViewModel.queryPermission()
        // position counts only the permitted items shown, not menuTexts entries; onMenuClick
        // converts it back.
        menuAdapter.setOnItemClickListener { adapter, view, position ->
            clickPos = position
            onMenuClick()
        }

        requireView().findViewById<TextView>(R.id.tv_house)
            .setOnClickListener {
                // The picked property returns through onActivityResult under requestPickHouseCode.
                startActivityForResult(requireActivity().intentFor<MyHouseActivity>(), requestPickHouseCode)
            }
        requireView().findViewById<ImageView>(R.id.iv_msg)
            .setOnClickListener {
                requireActivity().startActivity<MessageActivity>()
            }
        requireView().findViewById<TextView>(R.id.tv_scanner)
            .setOnClickListener {
                // Scan, receive, door and task buttons all need a property; without one they only
                // show a toast asking the user to choose a property.
                property?.let {
                    requireActivity().startActivity<ScannerActivity>(
                        "type" to ScannerActivity.SCANNER_TYPE_HOME,
                        "property" to property
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
        requireView().findViewById<TextView>(R.id.tv_receive)
            .setOnClickListener {
                property?.let {
                    requireActivity().startActivity<ReceiveMoneyActivity>(
                        "property" to property
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
        requireView().findViewById<TextView>(R.id.tv_open_door)
            .setOnClickListener {
                property?.let {
                    // DoorListActivity gets a display name joined as name·staging plus the id, not
                    // the entity itself.
                    requireActivity().startActivity<DoorListActivity>(
                        "propertyName" to "${property?.name}·${property?.staging}",
                        "propertyId" to property?.id
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
        requireView().findViewById<TextView>(R.id.tv_task)
            .setOnClickListener {
                property?.let {
                    requireActivity().startActivity<TaskMsgActivity>(
                        "property" to property
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
        homeViewModel.defaultHouseModel.observe(this, Observer {
            // Non-OK responses show the server message, or an empty toast when it is null.
            if (it.status == Constants.RESPONSE_OK) {
                // A response with a null or empty name is ignored, keeping any earlier property
                // and leaving the header unchanged.
                if (!it.data?.name.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_house)
                        .text = if (it.data?.name.isNullOrEmpty()) "请选择项目" else it.data?.name
                    property = it.data
                    // Five follow-up queries keyed by the new property id; their observers below
                    // fill the badge and the local database.
                    homeViewModel.queryUpcomingTaskNum(property?.id ?: "")
                    homeViewModel.queryOffLine(property?.id ?: "")
                    homeViewModel.queryOffDeviceMaintenance(property?.id ?: "")
                    homeViewModel.queryOffDeviceMaintenanceInfo(property?.id ?: "")
                    homeViewModel.queryAllToDoTask(property?.id ?: "")
                }
            } else
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
        })
        homeViewModel.upcomingTaskNumModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK)
                // The badge shows only for counts above zero; null or 0 hides it.
                if (it.data != null && it.data!! > 0) {
                    requireView().findViewById<TextView>(R.id.tv_task_num)
                        .visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_task_num)
                        .text = it.data.toString()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_task_num)
                        .visibility = View.GONE
                }
        })
        homeViewModel.deviceModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // Devices are stored under the current property id, or under "" if none is chosen
                // yet; null data stores an empty list.
                activity?.getDatabase()?.insertDevice(it.data ?: listOf(), property?.id ?: "")
            }
        })
        homeViewModel.deviceCheckModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                activity?.getDatabase()?.insertDeviceCheck(it.data ?: listOf(), property?.id ?: "")
            }
        })
        homeViewModel.deviceDetailModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {

            }
        })
        homeViewModel.patrolModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK)
                // Each patrol task is saved with the current user's id ("" when there is no
                // context or user), its own id and its full Gson JSON.
                it.data?.forEach {
                    activity?.getDatabase()?.insertTask(
                        context?.let { getUser(it) }?.id ?: "",
                        it.id,
                        Gson().toJson(it)
                    )
                }
        })
        homeViewModel.unreadModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK)
                // A null data or null read count counts as 0 and hides the dot.
                if ((it.data?.read ?: 0) > 0)
                    requireView().findViewById<ImageView>(R.id.iv_dot).visibility = View.VISIBLE
                else
                    requireView().findViewById<ImageView>(R.id.iv_dot).visibility = View.GONE

        })
        homeViewModel.permissionModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Null data counts as an empty list, which leaves the grid empty.
                val data = it.data ?: listOf()
                // Names are projected once so each menu text can be found by indexOf; if two
                // entries share a name, only the first entry's access counts.
                val beforeData = data.map {
                    it.name
                }

                // Items are added in menuTexts order, not server order. Example: if only the
                // repair and notice names come back with access 1, the adapter gets two items,
                // repair then notice, with icons at indices 1 and 7; names that are absent or have
                // any other access value are skipped.
                menuTexts.forEachIndexed { index, s ->
                    if (beforeData.contains(s) && data[beforeData.indexOf(s)].access == 1) {
                        //列表中有这个数据项，且权限为打开
                        menuAdapter.addData(
                            MenuEntity(s, menuIcons[index])
                        )
                    }
                }
            } else Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
        })
        homeViewModel.draftModel.observe(this, Observer {
            // A null or zero draft count shows nothing.
            if (it != null && it > 0) {
                //有正在编辑的草稿箱
                val dialog = AlertDialog.newInstance(
                    "",
                    "您有报修申请提交失败，\n请尽快提交",
                    "暂不处理",
                    "前往"
                )
                dialog.setCallback {
                    // Callback value 1 opens the draft list; other values do nothing here.
                    if (it == 1) {
                        dialog.requireActivity().startActivity<RepairDraftActivity>()
                    }

                }
                dialog.showDialog(childFragmentManager)
            }
        })
        // Draft and unread counts load once per creation of this view; location starts now if
        // permission is already granted, otherwise after the permission dialog.
        homeViewModel.queryDraftNum(context)
        homeViewModel.queryMsgUnreadNum()
        checkPermission()
    }

    /**
     * 此处未判断数据权限
     */
    private fun onMenuClick() {
        // Maps the adapter position back to a menuTexts index by text, because the grid holds only
        // permitted items. Example: grid [repair, notice], clickPos 1 gives the notice text, index
        // 7, and NoticeActivity. A text missing from menuTexts gives -1 and matches no branch.
        val type = menuTexts.indexOf(menuAdapter.data[clickPos].text)
        when (type) {
            // Indices 0 and 11 both open ReportFormActivity; only index 0 passes isCockpit.
            0 -> {
                requireActivity().startActivity<ReportFormActivity>(
                    "isCockpit" to true
                )
            }
            // Most branches pass the whole property and show the same toast when none is selected;
            // only 0, 7 and 11 work without a property.
            1 -> {
                property?.let {
                    requireActivity().startActivity<RepairTypeActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                property?.let {
                    requireActivity().startActivity<TaskForwardActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            3 -> {
                property?.let {
                    requireActivity().startActivity<PatrolActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            4 -> {
                if (property != null) {
                    // The visitor pass reuses the scanner with the visitor type, while the header
                    // scan button passes the home type.
                    requireActivity().startActivity<ScannerActivity>(
                        "type" to ScannerActivity.SCANNER_TYPE_VISITOR,
                        "property" to property
                    )
                } else Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT)
                    .show()
            }
            5 -> {
                property?.let {
                    requireActivity().startActivity<QualityTypeActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            6 -> {
                property?.let {
                    requireActivity().startActivity<ApprovalActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            7 -> {
                requireActivity().startActivity<NoticeActivity>()
            }
            8 -> {
                property?.let {
                    // House-file browsing starts from the selected property, wrapped as a
                    // SimpleMapEntity of dataType, id and name with two empty trailing fields.
                    requireActivity().startActivity<HousePickerActivity>(
                        "houseFile" to true,
                        "data" to SimpleMapEntity(it.dataType, it.id, it.name, "", "")
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            9 -> {
                property?.let {
                    requireActivity().startActivity<OwnerActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            10 -> {
                property?.let {
                    requireActivity().startActivity<DeviceActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            11 -> {
                //报表概览
                requireActivity().startActivity<ReportFormActivity>()
            }
            12 -> {
                //工单分配
                property?.let {
                    requireActivity().startActivity<DispatchActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()

            }
            13 -> {
                //业主拜访
                property?.let {
                    requireActivity().startActivity<VisitListActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
            14 -> {
                //用户投诉
                property?.let {
                    requireActivity().startActivity<ComplainActivity>(
                        "property" to it
                    )
                } ?: Toast.makeText(requireActivity(), "请选择楼盘", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the task badge on every resume once a property exists, including right after a
        // house pick, because onActivityResult runs before onResume and does not query the count
        // itself.
        property?.let {
            homeViewModel.queryUpcomingTaskNum(property?.id ?: "")
        }
    }

    /**
     * 判断这个人是否有对应功能的权限
     */
    private fun checkEmployeePermission(permissions: List<PermissionEntity>): Boolean {
        var type = "-1"
        var access = false
        when (clickPos) {
            0 -> {
                type = "cockpit"
            }
            1 -> {
                type = "repair"
            }
            2 -> {
                type = "taskAssignment"
            }
            3 -> {
                type = "integratedPatrol"
            }
            4 -> {
                type = "visitorAccess"
            }
            5 -> {
                type = "qualityInspection"
            }
            6 -> {
                type = "approval"
            }
            7 -> {
                type = "bulletin"
            }
            8 -> {
                type = "houseFile"
            }
            9 -> {
                type = "ownerProfile"
            }
            10 -> {
                type = "equipmentFiles"
            }
            11 -> {
                type = "report"
            }
        }
        permissions.forEach {
            if (it.code == type) {
                access = it.access == 1
            }
        }
        return access
    }

    /**
     * 更新位置
     */
    private fun checkPermission() {
        // The result arrives in onRequestPermissionsResult, which starts location only on grant;
        // after a denial no location lookup runs.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocation()
        } else requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            requestLocationPermissionCode
        )
    }

    fun startLocation() {
        // Stops restarts that were posted before destruction.
        if (isDestroy) return
        // Re-initialised on every call, including each five-second repeat.
        locationProvider.initProvider(context)
        locationProvider.getBestLocation(object : LocationProvider.LocationGetListener {
            override fun getLocationInfo(location: Location?) {
                location?.let {
                    // Location chooses a house only while none is set: the coordinates go onto the
                    // user object as strings, and the lookup gets "longitude,latitude", e.g.
                    // "116.4,39.9".
                    if (property == null) {
                        activity?.let { getUser(it) }?.apply {
                            longitude = it.longitude.toString()
                            latitude = it.latitude.toString()
                        }
                        homeViewModel.queryHouseByLatlng("${it.longitude},${it.latitude}")
                    }
                    // Unregisters after the first fix, so each startLocation call yields at most
                    // one position.
                    locationProvider.unregisterLocationUpdaterListener()
                    val taskId = activity?.getString("taskId", "") ?: ""
                    // With a task id, the position is uploaded and a new fix is requested 5000 ms
                    // later. This loop runs until the stored id is empty or the fragment is
                    // destroyed; postDelayed on tv_house only borrows that view's message queue.
                    if (taskId.isNotEmpty()) {
                        homeViewModel.uploadPosition(
                            taskId,
                            "${location.longitude},${location.latitude}"
                        )
                        requireView().findViewById<TextView>(R.id.tv_house)
                            .postDelayed({
                                startLocation()
                            }, 5000L)
                    }

                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing "data" extra leaves the current property unchanged.
        if (requestCode == requestPickHouseCode && resultCode == Activity.RESULT_OK) {
            val result = data?.getParcelableExtra<PropertyEntity>("data")
            result?.let {
                property = result
                requireView().findViewById<TextView>(R.id.tv_house)
                    .text = result.name
                // Same follow-up queries as the default-house observer except the task count,
                // which onResume fetches next.
                homeViewModel.queryOffLine(result.id ?: "")
                homeViewModel.queryOffDeviceMaintenance(result.id ?: "")
                homeViewModel.queryOffDeviceMaintenanceInfo(result.id ?: "")
                homeViewModel.queryAllToDoTask(result.id ?: "")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, matching the single permission requested; an empty
        // array, as from an interrupted request, counts as denied.
        if (requestCode == requestLocationPermissionCode
            && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            startLocation()
        }
    }

    override fun onDestroy() {
        // Stops location callbacks, and a pending restart, that would otherwise touch the
        // fragment's view and view model after it is gone.
        isDestroy = true
        locationProvider.unregisterLocationUpdaterListener()
        super.onDestroy()
    }

    /**
     * This layout must contain every view id looked up above, or the requireView().findViewById
     * calls fail.
     */
    override fun getLayoutResId(): Int = R.layout.fragment_home
}
