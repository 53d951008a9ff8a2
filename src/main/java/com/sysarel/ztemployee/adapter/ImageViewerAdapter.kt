/*
 * Pages through a list of image addresses in a ViewPager. Each page is a new zoomable PhotoView
 * loaded through GlideHelper, added to the container when it is instantiated and removed when it
 * is destroyed. Because the page key returned is the view itself, isViewFromObject only has to
 * compare the two for equality.
 */
package com.sysarel.ztemployee.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.github.chrisbanes.photoview.PhotoView
import com.sysarel.zhongtian.glide.GlideHelper

class ImageViewerAdapter(val data: List<String>) : PagerAdapter() {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(container.context)

        GlideHelper.loadImage2(data[position], photoView)
        container.addView(photoView)
        return photoView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
