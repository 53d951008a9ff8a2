/*
 * Builds FragmentManager transactions for one container id: adding several root fragments with one
 * visible, replacing, switching visibility, stacked adds, removal, back stack queries and lookup.
 * Fragments are tagged with their full class name, except in replaceFragment, which uses the
 * simple name, and findStackFragment looks fragments up by that tag. Methods taking a nullable
 * manager return silently on null and commit with commitAllowingStateLoss. The others use commit,
 * which throws if called after the host has saved its state.
 */
package com.sysarel.zhongtian.helper

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentHelper {

    @JvmStatic
    fun <T : Fragment> loadMultipleRootTransaction(
        fragmentManager: FragmentManager?,
        @IdRes containerId: Int,
        showPosition: Int, vararg tos: T
    ) {
        if (fragmentManager == null) {
            return
        }
        val ft = fragmentManager.beginTransaction()
        // Every fragment is added but all except showPosition are hidden; with three fragments and
        // showPosition 1, indices 0 and 2 are hidden. An out-of-range position leaves all hidden.
        tos.forEachIndexed { index, fragment ->
            ft.add(containerId, fragment, fragment.javaClass.name)
            if (index != showPosition) {
                ft.hide(fragment)
            }
        }
        // Unlike commit, this does not throw after state is saved, but the change can be lost if
        // the host is restored.
        ft.commitAllowingStateLoss()
    }

    @JvmStatic
    fun <T : Fragment> loadRootTransaction(
        fragmentManager: FragmentManager?,
        @IdRes containerId: Int, to: T
    ) {
        if (fragmentManager == null) {
            return
        }
        val ft = fragmentManager.beginTransaction()
        // Replace removes whatever fragments are currently in the container before adding this
        // one.
        ft.replace(containerId, to, to.javaClass.name)
        ft.commitAllowingStateLoss()
    }

    @JvmStatic
    fun <T : Fragment> showHideFragment(
        fragmentManager: FragmentManager?,
        @IdRes containerId: Int, showFragment: T, hideFragment: T?
    ) {
        if (fragmentManager == null) {
            return
        }
        // Showing and hiding the same instance would cancel out, so nothing is committed.
        if (showFragment === hideFragment) {
            return
        }
        fragmentManager.beginTransaction().also { ft ->
            if (fragmentManager.fragments.contains(showFragment)) {
                ft.show(showFragment)
            } else {
                ft.add(containerId, showFragment, showFragment.javaClass.name).show(showFragment)
            }
            // With a null hideFragment, every other fragment in the manager is hidden, including
            // ones in other containers.
            hideFragment?.run {
                ft.hide(hideFragment)
            } ?: fragmentManager.fragments.filter { it != showFragment }.forEach {
                ft.hide(it)
            }
        }.commitAllowingStateLoss()
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : Fragment?> findStackFragment(
        className: String?,
        fragmentManager: FragmentManager?
    ): T? {
        if (className == null) {
            fragmentManager?.fragments?.let {
                if (it.isEmpty()) return null
                for (i in it.size - 1 downTo 0) {
                    if (it[i].javaClass.name == className) {
                        return it[i] as T?
                    }
                }
            }
            return null
        }
        // The tag lookup only finds fragments added with their full class name as tag.
        return fragmentManager?.findFragmentByTag(className) as T?
    }

    /**
     * fragment replace
     */
    @JvmStatic
    fun <T : Fragment> replaceFragment(
        fragmentManager: FragmentManager,
        @IdRes containerId: Int,
        replaceFragment: T
    ) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        // The tag is the simple class name, so a findStackFragment call with the full class name
        // will not match it.
        fragmentTransaction.replace(containerId, replaceFragment, replaceFragment.javaClass.simpleName).commit()
    }

    /**
     * fragment add
     */
    @JvmStatic
    fun <T : Fragment> addFragment(
        fragmentManager: FragmentManager,
        @IdRes containerId: Int,
        toFragment: T
    ) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(containerId, toFragment, toFragment.javaClass.name).commit()
    }

    /**
     * fragment stack add
     */
    @JvmStatic
    fun <T : Fragment> addAndStackFragment(
        fragmentManager: FragmentManager,
        @IdRes containerId: Int,
        toFragment: T
    ) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        // The back-stack entry is named by class name, so popping it undoes this add.
        fragmentTransaction.add(containerId, toFragment, toFragment.javaClass.name).addToBackStack(toFragment.javaClass.name).commit()
    }

    /**
     * fragment remove
     */
    @JvmStatic
    fun <T : Fragment> removeFragment(
        fragmentManager: FragmentManager,
        removeFragment: T
    ) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.remove(removeFragment).commit()
    }

    /**
     * get fragment stack count
     */
    @JvmStatic
    fun backStackCount(fragmentManager: FragmentManager): Int {
        return fragmentManager.backStackEntryCount
    }

    /**
     * pop back stack
     */
    @JvmStatic
    fun popBackStack(fragmentManager: FragmentManager) {
        // Pops asynchronously; backStackCount does not reflect the change until the transaction
        // runs.
        fragmentManager.popBackStack()
    }
}
