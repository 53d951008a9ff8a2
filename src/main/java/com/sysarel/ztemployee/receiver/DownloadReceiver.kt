package com.sysarel.ztemployee.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sysarel.ztemployee.app.EmployeeApp
import com.sinata.download.utils.Utils

/**
 * DownloadManager broadcasts for the app's update download (id EmployeeApp.DOWNLOAD_ID): a
 * finished download is handed to the installer, a tapped notification opens the downloads list.
 */
class DownloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (id == -1L || id != EmployeeApp.DOWNLOAD_ID) return
                val path = localPath(context, id) ?: return
                Utils.installApk(context, path)
            }
            DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    // The local file of a successful download, or null.
    private fun localPath(context: Context, id: Long): String? {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query().setFilterById(id))?.use {
            if (it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                val uri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) ?: return null
                return Uri.parse(uri).path
            }
        }
        return null
    }
}
