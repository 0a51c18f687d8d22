package com.payu.nfc.tasks

import android.content.Context
import com.payu.nfc.tasks.base.BackgroundTask
import com.payu.nfc.utils.FileHelper
import org.slf4j.LoggerFactory
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the smartcard list once into the app's files directory. Later runs return the stored
 * copy without any network call.
 */
class SmartcardListDownloader(val context: Context, val listener: DownloadListener?) :
	BackgroundTask<String?, File>() {

	var downloadedFile: File? = null

	val logger = LoggerFactory.getLogger(SmartcardListDownloader::class.java)

	/**
	 * Receives the result of the download.
	 */
	interface DownloadListener {

		fun onStart()

		/**
		 * Called if the file was downloaded successfully.
		 *
		 * @param file Downloaded file.
		 */
		fun onDownloaded(file: File)

		/**
		 * Called if the download failed.
		 *
		 * @param message Error message.
		 */
		fun onFailure(message: String)
	}

	override fun doInBackground(vararg params: String?): File? {
		val fileName = "smartcard_list.txt"

		// A file already present is returned as it is, so an existing copy is never refreshed
		// here.
		val localFile = FileHelper.INSTANCE.findFile(context.filesDir, fileName)

		if (localFile != null) { // File found in local data directory so return it
			return localFile
		} else { // Not yet downloaded
			// Only the first parameter is used. A null URL skips the download and yields null.
			val url = params[0]

			if (url != null) {
				var input: BufferedInputStream? = null
				var output: OutputStream? = null
				var connection: HttpURLConnection? = null
				try {
					// Target file in the local data directory
					downloadedFile = File(context.filesDir, fileName)

					// Open URL connection
					val targetUrl = URL(url)
					connection = targetUrl.openConnection() as HttpURLConnection
					connection.connect()

					// Check HTTP response code
					if (connection.responseCode == HttpURLConnection.HTTP_OK) {
						input = BufferedInputStream(connection.inputStream)
						output = FileOutputStream(downloadedFile)

						val data = ByteArray(4096)
						var size: Int
						while ((input.read(data).also { size = it }) != -1) {
							// Cancellation is checked after each chunk is read. The partial file
							// is removed so the next run's lookup does not return it.
							if (cancelled.get()) {
								input.close()
								output.close()
								FileHelper.INSTANCE.deleteFile(downloadedFile)
								return null
							}
							output.write(data, 0, size)
						}
						output.close()
						input.close()

						return downloadedFile
					} else {
						// A non-200 response writes nothing and falls through to return null.
						logger.b("Server returned HTTP " + connection.responseCode + ": " + connection.responseMessage)
					}
				} catch (ex: Exception) {
					logger.b("Error: " + ex.message)
					// Removes whatever was written before the failure so the lookup above does not
					// return a truncated file.
					FileHelper.INSTANCE.deleteFile(downloadedFile)
				}
			}
			return null
		}
	}
}
