/*
 * Wraps a String as either a header or a data item in a sectioned list.
 */
package com.sysarel.ztemployee.entity

import com.chad.library.adapter.base.entity.SectionEntity

class BuildingSection : SectionEntity<String> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(data:String) : super(data)
}
