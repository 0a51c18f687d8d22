package com.payu.nfc.tasks.base

import android.os.Binder
import android.os.Handler
import android.os.Looper
import com.payu.nfc.tasks.SmartcardListDownloader
import com.payu.nfc.utils.LogTag
import org.slf4j.LoggerFactory
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mimics Android's built-in AsyncTask but does not yet provide publishProgress() and onProgressUpdate() functionality.
 *
 * @param <Params> The type of the parameters sent to the task upon execution.
 * @param <Result> The type of the result of the operation.
 * @param looper Looper the result is posted on; the main looper if null.
 */
abstract class BackgroundTask<Params, Result>(looper: Looper? = null) {
	val log = LoggerFactory.getLogger(LogTag::class.java)
	@Volatile
	var status = Status2.PENDING
	val cancelled = AtomicBoolean()
	val started = AtomicBoolean()
	var executor: Executor? = null
	var handler: Handler
	val worker: WorkerCallable<Params, Result?>
	val future: FutureTask<Result?>

	init {
		// Each task gets its own single-thread executor.
		executor = Executors.newSingleThreadExecutor()
		// Any looper other than the main one gets its own handler. Null and the main looper both
		// post to the main thread.
		handler = if ((looper != null) && (looper != Looper.getMainLooper())) {
			Handler(looper)
		} else {
			Handler(Looper.getMainLooper())
		}

		worker = object : WorkerCallable<Params, Result?>() {
			override fun call(): Result? {
				// Records that call ran, so done() does not post the result a second time.
				started.set(true)
				var _result: Result? = null
				if (Thread.currentThread().isAlive()) {
					try {
						_result = doInBackground(*params)
						Binder.flushPendingCommands()
					} catch (t: Throwable) {
						// A thrown error still reaches the finally block, so onPostExecute
						// receives null.
						cancelled.set(true)
						throw t
					} finally {
						postResult(_result)
					}
					return _result
				}
				return null
			}
		}

		future = object : FutureTask<Result?>(worker) {
			public override fun done() {
				try {
					val __result = get()
					// Posts only when call never ran. Otherwise call's finally block has already
					// posted.
					if (!started.get()) {
						postResult(__result)
					}
				} catch (e: InterruptedException) {
					log.d("Exception caught : " + e.message)
				} catch (e: ExecutionException) {
					// Failures from doInBackground are rethrown wrapped, keeping their cause.
					throw RuntimeException("An error occurred while executing doInBackground()", e.cause)
				} catch (e: CancellationException) {
					// A task cancelled before it started still gets one onPostExecute with null.
					if (!started.get()) {
						postResult(null)
					}
				}
			}
		}
	}

	fun postResult(result: Result?) {
		handler.post(object : Runnable {
			override fun run() {
				onPostExecute(this@BackgroundTask, result)
			}
		})
	}

	/**
	 * Override this method to perform a computation on a background thread.
	 *
	 * @param params The parameters of the task.
	 * @return A result, defined by the subclass of this task.
	 * @see onPostExecute
	 */
	abstract fun doInBackground(vararg params: Params): Result?

	enum class Status2 {
		PENDING,
		RUNNING,
		FINISHED
	}

	abstract class WorkerCallable<Params, Result> : Callable<Result> {
		/**
		 * This is lateinit, so reading it before it is assigned throws.
		 */
		lateinit var params: Array<Params>
	}

	companion object {
		/**
		 * Runs on the handler's looper after [doInBackground] completes.
		 *
		 * @param result The result of the operation computed by [doInBackground].
		 * @see doInBackground
		 */
		fun onPostExecute(bt: BackgroundTask<*, *>, result: Any?) {
			// Every task is cast to SmartcardListDownloader, so any other subclass throws
			// ClassCastException here.
			val task: SmartcardListDownloader = bt as SmartcardListDownloader

			val file: File? = result as File?
			task.status = Status2.FINISHED
			val listener = task.listener
			// With no listener the failure branch is taken and nobody is notified.
			if (file != null && listener != null) {
				task.logger.b("File downloaded successfully..")
				listener.onDownloaded(file!!)
			} else {
				task.logger.b("File download failed...")
				listener?.onFailure("File download failed...")
			}
		}
	}
}
