/*
 * Runs an image fetch once on its own single-thread executor and reports completion on the main
 * thread. execute stores the parameters and submits a FutureTask that wraps the worker callable.
 * The worker calls the ImageFetchTask's doInBackground and, whether that returns or throws, posts
 * the result to the main handler, where finish marks the task FINISHED. The started flag lets the
 * FutureTask's done hook post a result only when the worker never ran, so a worker that did run is
 * not reported twice.
 */
package com.payu.assetprovider.task.base;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.payu.assetprovider.model.ImageDetails;
import com.payu.assetprovider.task.ImageFetchTask;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {
    public final Executor executor;
    public final FutureTask future;
    public final Handler mainHandler;
    public final WorkerCallable worker;
    public final AtomicBoolean failed = new AtomicBoolean();
    /**
     * Set as the worker begins; done() checks it to avoid a second postResult.
     */
    public final AtomicBoolean started = new AtomicBoolean();
    public volatile Status status = Status.PENDING;

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    public BackgroundTask(Looper looper) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        this.worker = new WorkerCallable() {
            @Override
            public Object call() throws MalformedURLException {
                BackgroundTask.this.started.set(true);
                if (Thread.currentThread().isAlive()) {
                    ImageDetails result = null;
                    try {
                        BackgroundTask backgroundTask = BackgroundTask.this;
                        backgroundTask.status = Status.RUNNING;
                        // Only an ImageFetchTask subclass can run here; any other subclass fails
                        // this cast, which is then marked failed and rethrown below.
                        ImageFetchTask imageFetchTask = (ImageFetchTask) backgroundTask;
                        Object[] objArr = this.params;
                        // The parameters are copied into a String[]; a non-String argument throws
                        // ArrayStoreException.
                        result = imageFetchTask.doInBackground(Arrays.copyOf(objArr, objArr.length, String[].class));
                        Binder.flushPendingCommands();
                    } catch (Throwable th) {
                        BackgroundTask.this.failed.set(true);
                        throw th;
                    } finally {
                        // Posts even when doInBackground throws, using a null result, so the task
                        // still reaches FINISHED.
                        BackgroundTask.this.postResult(result);
                    }
                    return result;
                }
                return null;
            }
        };
        this.future = new FutureTask(this.worker) {
            @Override
            public void done() {
                try {
                    Object result = get();
                    // This hook is also reached after normal completion; posting only when the
                    // worker never started avoids a duplicate post.
                    if (!BackgroundTask.this.started.get()) {
                        BackgroundTask.this.postResult(result);
                    }
                } catch (InterruptedException unused) {
                } catch (ExecutionException e) {
                    // An exception thrown by the worker surfaces here and is rethrown on the
                    // executor thread with its original cause.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException unused2) {
                    if (!BackgroundTask.this.started.get()) {
                        BackgroundTask.this.postResult(null);
                    }
                }
            }
        };
    }

    public BackgroundTask() {
        this(null);
    }

    public final void finish(Object result) {
        this.status = Status.FINISHED;
    }

    public final BackgroundTask execute(Object... paramsArr) {
        Executor executor = this.executor;
        Status status = this.status;
        if (status != Status.PENDING) {
            // Ordinal 1 is RUNNING and 2 is FINISHED; both reject a repeated call.
            int ordinal = status.ordinal();
            if (ordinal != 1) {
                if (ordinal == 2) {
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                }
            } else {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            }
        }
        this.status = Status.RUNNING;
        // The params must be stored before submission so that the worker can read them.
        this.worker.params = paramsArr;
        executor.execute(this.future);
        return this;
    }

    public final void postResult(final Object result) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                BackgroundTask.this.finish(result);
            }
        });
    }

    public static abstract class WorkerCallable implements Callable {
        public Object[] params;
    }
}
