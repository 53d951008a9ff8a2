/*
 * Shows a swipeable list of images from the string list in the "data" extra, opening at the
 * position given by "index", or at the first image if none is given.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ImageViewerAdapter

/**
 * 图片浏览器页面
 */

class ImageViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        val data = intent.getStringArrayListExtra("data")
        val index = intent.getIntExtra("index", 0)
        val vpPhoto = findViewById<ViewPager>(R.id.vp_photo)
        vpPhoto.adapter = ImageViewerAdapter(data)
        vpPhoto.currentItem = index
    }
}
