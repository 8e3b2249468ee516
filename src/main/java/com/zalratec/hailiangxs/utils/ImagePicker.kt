/*
 * Starts the camera or the gallery for a photo and turns the result into the path of a local .jpg
 * in the cache's images folder. openCamera stores its target file in cameraFile on the single
 * shared instance, and handleResult reads it back for REQUEST_CAMERA, so a camera result matches
 * the latest openCamera call. Gallery results are copied into a new file instead.
 */
package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import java.io.File

/**
 * Takes a photo (camera app, into a file shared through the FileProvider) or picks one from the
 * gallery; handleResult turns the activity result into a local file path.
 */
class ImagePicker private constructor() {

    /**
     * onFailure reports a cancelled request; onError reports a missing photo, a missing selection
     * or an unreadable image.
     */
    interface ResultCallback {
        fun onError(error: String?)
        fun onFailure(error: String?)
        fun onSuccess(path: String?)
    }

    companion object {
        const val REQUEST_CAMERA = 0x3101
        const val REQUEST_GALLERY = 0x3102
        private val picker = ImagePicker()

        @JvmStatic
        fun getInstance(): ImagePicker = picker
    }

    private var cameraFile: File? = null

    private fun imageFile(activity: Activity, prefix: String): File {
        // The external cache is used when available, otherwise the internal cache; the millisecond
        // timestamp keeps file names apart.
        val dir = File(activity.externalCacheDir ?: activity.cacheDir, "images")
        dir.mkdirs()
        return File(dir, prefix + System.currentTimeMillis() + ".jpg")
    }

    fun openCamera(activity: Activity) {
        val file = imageFile(activity, "camera_")
        cameraFile = file
        // The authority is the package name plus .fileprovider, so it must match the provider the
        // app declares. The grant flags let the camera app write to the uri.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: ActivityNotFoundException) {
            showError(activity, "没有可用的相机")
        }
    }

    fun openGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            activity.startActivityForResult(intent, REQUEST_GALLERY)
        } catch (e: ActivityNotFoundException) {
            showError(activity, "没有可用的相册")
        }
    }

    /** Only the two requests made here are handled; other request codes are left alone. */
    fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?, callback: ResultCallback) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return
        if (resultCode != Activity.RESULT_OK) {
            callback.onFailure("已取消")
            return
        }
        if (requestCode == REQUEST_CAMERA) {
            val file = cameraFile
            // The camera app can report success without writing, so an absent or empty file counts
            // as failure.
            if (file != null && file.exists() && file.length() > 0) callback.onSuccess(file.absolutePath)
            else callback.onError("拍照失败")
            return
        }
        val uri = data?.data
        if (uri == null) {
            callback.onError("没有选择图片")
            return
        }
        try {
            val file = imageFile(activity, "pick_")
            val input = activity.contentResolver.openInputStream(uri)
            if (input == null) {
                callback.onError("读取图片失败")
                return
            }
            // The picked content uri is copied into an app file so the callback gets a plain file
            // path.
            input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
            callback.onSuccess(file.absolutePath)
        } catch (e: Exception) {
            callback.onError("读取图片失败")
        }
    }

    fun showError(activity: Activity, error: String?) {
        // A null error falls back to a generic message.
        ToastUtils.show(error ?: "获取图片失败")
    }
}
