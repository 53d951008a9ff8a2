/*
 * Name-only list item for a multi-type adapter; every project reports item type 1.
 */
package com.sysarel.ztemployee.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class ProjectEntity (val name: String) : MultiItemEntity {
    override fun getItemType(): Int = 1
}
