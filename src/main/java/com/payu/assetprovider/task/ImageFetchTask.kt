/*
 * Downloads an image from the URL given as the first parameter and wraps it in an ImageDetails
 * holding a drawable and its DrawableType. doInBackground checks the URL with URLUtil.
 * fetchImageDetails then opens an HttpURLConnection and decodes the stream as SVG when the path
 * contains "svg", or as a bitmap otherwise, and it disconnects in finally. An invalid URL or any
 * exception yields ImageDetails with both fields null.
 */
package com.payu.assetprovider.task

import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.util.Log
import android.webkit.URLUtil
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.enums.ImageType
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.svgHandler.SvgDocument
import com.payu.assetprovider.task.base.BaseTask
import java.net.HttpURLConnection
import java.net.URL

class ImageFetchTask : BaseTask<String, Unit, ImageDetails>() {
    override fun doInBackground(vararg params: String?): ImageDetails {
        // A null first element becomes the text "null", which fails the URL check and takes the
        // empty-result branch.
        if (params.isNotEmpty() && URLUtil.isValidUrl(params[0].toString()))
            return fetchImageDetails(*params)
        else {
            Log.d(ImageFetchTask::class.simpleName, "Exception invalid url  ")
            return ImageDetails(drawableType = null, drawable = null)
        }
    }

    private fun fetchImageDetails(vararg params: String?): ImageDetails {
        var imageDetails: ImageDetails
        val url = URL(params[0])
        var connection: HttpURLConnection? = null
        try {
            connection = url.openConnection() as HttpURLConnection
            connection!!.connect()
            //fetch image as svg
            imageDetails = if (url.path.contains(ImageType.SVG.name.lowercase())) {
                val svg = SvgDocument.fromInputStream(connection.inputStream)
                val drawable = PictureDrawable(svg.renderToPicture())
                ImageDetails(drawableType = DrawableType.PictureDrawable, drawable = drawable)
            }
            //fetch png or jpg images
            else {
                // decodeStream returns null for data it cannot decode, which leaves drawableType
                // as Bitmap with a null drawable.
                val bitmap = BitmapFactory.decodeStream(connection.inputStream)
                ImageDetails(drawableType = DrawableType.Bitmap, drawable = bitmap)
            }
        } catch (e: java.lang.Exception) {
            Log.d(ImageFetchTask::class.simpleName, "Exception while Fetching Image : ${e.message}")
            imageDetails = ImageDetails(drawableType = null, drawable = null)

        } finally {
            connection?.disconnect()
        }
        return imageDetails
    }
}
