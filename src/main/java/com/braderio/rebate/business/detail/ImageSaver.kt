/*
 * Downloads an image through the app's Retrofit client on a new thread, decodes it, writes it to
 * the given file as PNG and reports success or failure on the main thread through a single shared
 * listener. setListen must run before any download finishes, or reading the uninitialized lateinit
 * listener throws. Two helpers work synchronously on the caller's thread: one writes a bitmap to a
 * file as JPEG, and one paints an already measured view into a bitmap.
 */
package com.braderio.rebate.business.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import com.braderio.rebate.business.main.App
import com.braderio.util.BitmapUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.ResponseBody

class ImageSaver{
    companion object {
        // Notified with the download result and the target file.
        private lateinit var saveListen: (Boolean, File) -> Unit

        fun loadImage(url: String, saveFile: File) {
            println(saveFile.absolutePath)
            // The old file is removed before the request, so if decoding fails, no file is left at
            // this path.
            if (saveFile.exists()) {
                saveFile.delete()
            }
            App.accessor.retrofit.downloadImage(url)
                    .subscribeOn(Schedulers.newThread())
                    .map(object : Function<ResponseBody, Bitmap> {
                        override fun apply(body: ResponseBody): Bitmap {
                            val ins = body.byteStream()
                            // Closing the stream closes the response; data that is no image ends here, before
                            // the file is opened.
                            val bitmap = ins.use { BitmapFactory.decodeStream(it) } ?: throw IOException("not an image")
                            val output2File = FileOutputStream(saveFile)
                            // PNG is lossless, so compress ignores the quality value of 80.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, output2File)

                            output2File.flush()
                            output2File.close()

                            return bitmap
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Bitmap> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // The listener gets true only after the worker thread has finished writing
                        // and closing the file.
                        override fun onNext(bitmap: Bitmap) {
                            saveListen(true, saveFile)
                        }

                        // Errors from the request, from decoding or from writing the file all end
                        // here, on the main thread.
                        override fun onError(e: Throwable) {
                            println(e.toString())
                            saveListen(false, saveFile)
                        }

                        override fun onComplete() {
                        }
                    })
        }

        /**
         * Writes at full JPEG quality on the calling thread and returns the same bitmap it was
         * given.
         */
        fun saveImage(bitmap: Bitmap, saveFile: File): Bitmap {
            val output2File = FileOutputStream(saveFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output2File)
            output2File.flush()
            output2File.close()

            return bitmap
        }

        fun loadBitmapFromView(v: View): Bitmap {
            val w = v.measuredWidth
            val h = v.measuredHeight
            // A view that has not been measured has a width or height of 0, and createBitmap
            // throws for that. RGB_565 keeps no alpha channel.
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            val c = Canvas(bmp)

            v.layout(0, 0, w, h)
            v.draw(c)
            return BitmapUtils.compressBitmap(bmp)
        }

        /**
         * One listener serves every loadImage call, so replacing it also changes where downloads
         * still in progress report.
         */
        fun setListen(saveListen: (Boolean, File) -> Unit) {
            this.saveListen = saveListen
        }

    }

}
