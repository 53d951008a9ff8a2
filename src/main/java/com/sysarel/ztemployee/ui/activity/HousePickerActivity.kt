/*
 * Lets the user drill down from one project through area, building, unit and floor to a single
 * house, with each level shown as a BuildingFragment stacked in fl_container. onBuildingPicked
 * handles each pick: it stores the picked name in the matching part of house, adds it to
 * buildingNames and the header, and pushes a new level, while onBackPressed pops one level. The
 * fields fragments, buildingNames and currentPos must stay in step, with fragments holding
 * currentPos + 1 entries and buildingNames holding currentPos. At the house level the screen
 * either opens that house's archive (houseFile mode) or returns the pick to its caller.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseEntity
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.fragment.BuildingFragment
import com.sysarel.ztemployee.ui.house.HouseInfoActivity

import kotlinx.android.synthetic.main.activity_house_picker.*

import org.jetbrains.anko.startActivity

class HousePickerActivity : BaseActivity() {

    /**
     * Index in fragments of the level now shown; 0 is the root level built from the project.
     */
    private var currentPos: Int = 0
    /**
     * The project passed by the caller under "data"; a fresh start dereferences it with !!, so the
     * extra is required.
     */
    private val simpleMap by lazy { intent.getParcelableExtra<SimpleMapEntity>("data") }
    private val communityStr = StringBuilder()
    /**
     * One name for each level descended, joined after the project name to form the header and the
     * returned path.
     */
    private val buildingNames = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private val houseFile by lazy { intent.getBooleanExtra("houseFile", false) }
    /**
     * Built with only the project's name and id; the remaining parts are filled in as the user
     * picks each level.
     */
    private val house by lazy {
        HouseEntity(
            "", "", "", simpleMap?.name ?: "",
            simpleMap?.id ?: "", "", "", "", null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        if (houseFile) {
            simpleToolbar.setText("房屋档案")
        }
        tv_building.text = "当前项目：" + simpleMap?.name
        // The project name is a fixed prefix of the header, reused whenever the header is rebuilt.
        communityStr.append(simpleMap?.name)
        fragments.clear()
        buildingNames.clear()
        if (savedInstanceState != null) {
            // Recreated (e.g. rotated): the restored levels come back with the names and the parts
            // of the house picked so far, instead of a new root over them.
            fragments.addAll(supportFragmentManager.fragments.filterIsInstance<BuildingFragment>())
            buildingNames.addAll(savedInstanceState.getStringArrayList("buildingNames") ?: arrayListOf())
            savedInstanceState.getParcelable<HouseEntity>("house")?.let {
                house.area = it.area; house.buildingName = it.buildingName; house.unitName = it.unitName; house.floor = it.floor
            }
            currentPos = fragments.size - 1
            tv_building.text = "当前项目：$communityStr${buildingNames.joinToString("")}"
            return
        }
        // A fresh start always begins at the root level built from the project.
        fragments.add(BuildingFragment.newInstance(simpleMap!!, houseFile))
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, fragments[currentPos])
            .show(fragments[currentPos])
            .commit()
    }

    fun onBuildingPicked(data: SimpleMapEntity) {
        if (!houseFile) {
            tv_building.text = tv_building.text.toString() + data.name
            buildingNames.add(data.name)
        }
        // dataType selects the level: 2 area, 3 building, 4 unit, 5 floor, 6 house. Any other
        // value sets no part of house but still opens a new level below.
        when (data.dataType) {
            6 -> {
                //到底了
                house.housesId = data.id
                house.code = data.name
            }
            5 -> {
                house.floor = data.name
            }
            4 -> {
                house.unitName = data.name
            }
            3 -> {
                house.buildingName = data.name
            }
            2 -> {
                house.area = data.name
            }
        }
        if (data.dataType == 6) {
            // Joins the picked names, e.g. ["1栋", "2单元", "3层", "301"] gives "1栋2单元3层301".
            val sb2 = StringBuilder()
            buildingNames.forEach { sb2.append(it) }
            if (houseFile) {
                // The picker stays open, so going back from the archive returns to this same
                // level.
                startActivity<HouseInfoActivity>(
                    "houseId" to data.id
                )
            } else {
                // The caller gets the project name, the joined path and the picked entity under
                // "data", plus the assembled house under "house".
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "data",
                        HouseInfoEntity(communityStr.toString(), sb2.toString(), data)
                    )
                        .putExtra("house", house)
                )
                finish()
            }
        } else {
            if (houseFile) {
                tv_building.text = tv_building.text.toString() + data.name
                buildingNames.add(data.name)
            }
            fragments.add(BuildingFragment.newInstance(data, houseFile))
            // The previous level is only hidden, not removed, so back can show it again with its
            // state intact.
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, fragments[++currentPos])
                .hide(fragments[currentPos - 1])
                .show(fragments[currentPos])
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Fragments are restored by the fragment manager itself; only the names and the partly
        // built house need saving here.
        outState.putStringArrayList("buildingNames", buildingNames)
        outState.putParcelable("house", house)
    }

    override fun onBackPressed() {
        // Example: with currentPos 2 and names [A, B], fragments[2] and B are removed, currentPos
        // becomes 1 and the header reads the project name followed by A.
        if (currentPos >= 1) {
            supportFragmentManager.beginTransaction()
                .remove(fragments[currentPos])
                .show(fragments[currentPos - 1])
                .commit()
            fragments.removeAt(currentPos)
            buildingNames.removeAt(currentPos - 1)
            currentPos--
            val sb = StringBuilder()
            buildingNames.forEach { sb.append(it) }
            tv_building.text = "当前项目：$communityStr$sb"
        } else {
            // At the root level, back leaves the screen as usual.
            super.onBackPressed()
        }
    }

    override fun getLayoutResId() = R.layout.activity_house_picker


}
