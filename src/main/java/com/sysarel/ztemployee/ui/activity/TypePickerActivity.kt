/*
 * Lets the user drill down through nested type levels and returns the final pick to the caller.
 * Each level is a TypeFragment stacked in one container. A fragment reports a choice through
 * onTypePicked: a final choice is returned as the "data" result and closes the activity, while any
 * other choice pushes a new level built from the chosen entity and adds its name to the header.
 * Back pops one level at a time until only the root remains. fragments, typeNames and currentPos
 * are kept in step, with typeNames one shorter than fragments and currentPos indexing the visible
 * level.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.ui.fragment.TypeFragment

class TypePickerActivity : BaseActivity() {
    private val fragments by lazy {
        ArrayList<Fragment>()
    }

    /**
     * Index of the visible level in fragments; 0 is the root list.
     */
    private var currentPos = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_house_picker
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).apply { setNavigationOnClickListener { onBackPressed() } }

        findViewById<TextView>(R.id.tv_building).text = "当前类型："
        fragments.clear()
        if (savedInstanceState != null) {
            // Recreated (e.g. rotated): the levels come back in the order they were added, the
            // names from onSaveInstanceState.
            fragments.addAll(supportFragmentManager.fragments.filterIsInstance<TypeFragment>())
            typeNames.addAll(savedInstanceState.getStringArrayList("typeNames") ?: arrayListOf())
            // The last restored fragment becomes the current level, so three restored levels give
            // currentPos 2.
            currentPos = fragments.size - 1
            findViewById<TextView>(R.id.tv_building).text = "当前类型：${typeNames.joinToString("")}"
            return
        }
        // A fresh start begins with only the root level, built with no parent type.
        fragments.add(TypeFragment.newInstance(null))
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, fragments[currentPos])
            .show(fragments[currentPos])
            .commit()
    }

    /**
     * Names of the non-final types picked so far, in order, one per level above the root. The
     * property initialiser runs at construction, so the list exists before onCreate uses it.
     */
    private val typeNames = ArrayList<String>()
    fun onTypePicked(data: TypeEntity, isEnd: Boolean) {
        if (isEnd) {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", data))
            finish()
        } else {
            // Appending to the shown text gives the same header as the prefix followed by all
            // names joined.
            findViewById<TextView>(R.id.tv_building).text = "${findViewById<TextView>(R.id.tv_building).text}${data.name}"
            typeNames.add(data.name)
            fragments.add(TypeFragment.newInstance(data))
            // The previous level is hidden rather than removed, so it stays in the fragment
            // manager and onBackPressed can show it again.
            currentPos++
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, fragments[currentPos])
                .hide(fragments[currentPos - 1])
                .show(fragments[currentPos])
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the names are saved; the fragments themselves come back through the fragment
        // manager on recreation.
        outState.putStringArrayList("typeNames", typeNames)
    }

    override fun onBackPressed() {
        // Above the root, back removes the top level and reveals the one beneath it; at the root
        // it leaves the screen normally.
        if (currentPos >= 1) {
            supportFragmentManager.beginTransaction()
                .remove(fragments[currentPos])
                .show(fragments[currentPos - 1])
                .commit()
            fragments.removeAt(currentPos)
            // Names run one behind fragments, so the name for level currentPos sits at currentPos
            // - 1. For example, after picking A then B, currentPos is 2 and the names are [A, B].
            // Back drops B's level and B, leaving only A after the header prefix.
            typeNames.removeAt(currentPos - 1)
            currentPos -= 1
            val sb = StringBuilder()
            typeNames.forEach {
                sb.append(it)
            }
            findViewById<TextView>(R.id.tv_building).text = "当前类型：$sb"
        } else {
            super.onBackPressed()
        }
    }
}
