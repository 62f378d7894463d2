/*
 * Saves an image into the shared Pictures directory as a JPEG and reports the outcome with toasts.
 * saveImage accepts either a URL, which Glide downloads, or a Base64 string, optionally in
 * data-URL form, which is decoded locally. It does this inside the block given to
 * AsyncTasks.runAsync and passes any resulting bitmap to saveBitmapToPictures. That method writes
 * the bitmap under a random UUID name at quality 90, then asks the media scanner to index the
 * file, both through MediaScannerConnection and through a scan broadcast.
 */
package unnamed

import com.bumptech.glide.Glide
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

public object ImageSaver {
    /**
     * 将Bitmap对象保存到图片库
     * @param context 上下文
     * @param bitmap 要保存的Bitmap对象
     */
    @Throws(IOException::class)
    public fun saveBitmapToPictures(
        context: Context,
        bitmap: Bitmap,
    ) {
        // 生成一个唯一的文件名
        val fileName = "${UUID.randomUUID()}.jpg"
        // 指定要保存到的路径
        val file =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                fileName,
            )

        // 创建FileOutputStream来保存图片
        val outStream = FileOutputStream(file)
        // The stream is opened outside the try, so a file that can't be created throws to the
        // caller instead of showing the failure toast.
        try {
            // 使用JPEG格式压缩图片
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)) {
                outStream.flush() // 确保数据已经写入
            }

            // 使用MediaScannerConnection通知系统更新图片库
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                arrayOf("image/jpeg"),
                ScanCompletedListener,
            )
            // Shown right after the scan request; the scan finishes later, and
            // ScanCompletedListener ignores its result.
            ToastUtil.show(context, "图片保存成功")
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file),
                ),
            )
        } catch (e: Exception) {
            ToastUtil.show(context, "图片保存失败")
        } finally {
            // Runs on both paths, releasing the file handle even after a failed write.
            outStream.close()
        }
    }

    public fun saveImage(
        context: Context,
        data: String,
    ) {
        AsyncTasks.runAsync(this) {
            try {
                var bitmap =
                    if (URLUtil.isValidUrl(data)) {
                        // get() blocks until Glide has the bitmap; a failed load surfaces as an
                        // exception that the catch below handles.
                        Glide
                            .with(context)
                            .asBitmap()
                            .load(data)
                            .submit()
                            .get()
                    } else {
                        // Example: "data:image/png;base64,AAAA" splits at its comma, and index 1
                        // gives "AAAA".
                        val pureBase64Encoded =
                            if (data.contains(",")) {
                                // The data is likely a data URL like:
                                // data:image/png;base64,iVBORw0KGgoAAAANSUhEUg...
                                data.split(",")[1] // Only want the pure Base64 encoded string
                            } else {
                                data
                            }
                        val decodedBytes =
                            Base64.decode(
                                pureBase64Encoded,
                                Base64.NO_WRAP,
                            )
                        // Returns null when the bytes aren't a decodable image, which leads to the
                        // failure toast below.
                        BitmapFactory.decodeByteArray(
                            decodedBytes,
                            0,
                            decodedBytes.size,
                        )
                    }
                if (bitmap != null) {
                    saveBitmapToPictures(context, bitmap)
                } else {
                    ToastUtil.show(context, "图片保存失败")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.show(context, "图片保存失败")
            }
        }
    }
}
