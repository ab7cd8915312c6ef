/*
 * Runs doInBackground inside a FutureTask on either a shared cached pool or a single serial
 * thread, then posts the result to a main-looper Handler. Once call has started, its finally block
 * posts the result. When the future is cancelled before call starts, done posts null instead. The
 * posted runnable picks onCancelled or onPostExecute from mCancelled and then calls finish.
 */
package com.ixdetro.pictalk.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Same contract as android.os.AsyncTask: doInBackground runs on a background thread, the other
 * callbacks on the main thread. Two additions: finish(Result) can be overridden and runs on the
 * main thread after onPostExecute or onCancelled, and executeSerial runs tasks one at a time in
 * the order they were submitted.
 */
public abstract class AsyncTaskNew<Params, Progress, Result> {

    /**
     * Shared by both executors, so thread numbers are unique across them; daemon threads do not
     * keep the VM alive.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTaskNew #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    /** execute: every task gets a thread at once */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(THREAD_FACTORY);

    /** executeSerial: one thread, tasks run in submission order */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

    /**
     * Bound to the main Looper, so callbacks reach the main thread whichever thread created or ran
     * the task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by cancel and by a throwing doInBackground; read when the result is delivered, not when
     * the work completes.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Tells done whether call has begun, and so whether the finally block takes care of posting.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final FutureTask<Result> mFuture;
    /**
     * Written in executeOnExecutor before submission; handing the task to the executor makes the
     * value visible to the worker.
     */
    private Params[] mParams;

    public AsyncTaskNew() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(mParams);
                } catch (Throwable t) {
                    // Ends like a cancel, so onCancelled and finish still run.
                    mCancelled.set(true);
                    // Rethrown so that the FutureTask records the failure and done reports it.
                    throw t;
                } finally {
                    // Runs on every path once call has begun, including a cancel that interrupted
                    // doInBackground; result is null when it threw.
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    // A doInBackground failure is rethrown here on the worker thread, after its
                    // onCancelled and finish were already posted.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before doInBackground started: the result is still delivered.
                    if (!mTaskInvoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    /**
     * 后台线程执行
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the calling thread (the main thread) before doInBackground.
     */
    protected void onPreExecute() {
    }

    /**
     * Main thread, after doInBackground, only when the task was not cancelled.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Main thread, instead of onPostExecute when the task was cancelled.
     */
    protected void onCancelled() {
    }

    /**
     * Main thread, last callback of every task, after onPostExecute or onCancelled.
     */
    protected void finish(Result result) {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * After this, onCancelled runs instead of onPostExecute.
     *
     * @param mayInterruptIfRunning true interrupts the background thread
     * @return false when the task could not be cancelled, e.g. it already finished
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when the future already completed, so a result still queued for the
        // main thread is delivered through onCancelled.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Runs the task on a background thread of a shared pool, in parallel with other tasks. Call it
     * from the main thread.
     */
    public final AsyncTaskNew<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL, params);
    }

    /**
     * Queues the task on a single background thread: tasks run one at a time in the order of
     * their executeSerial calls. Call it from the main thread.
     */
    public final AsyncTaskNew<Params, Progress, Result> executeSerial(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    private AsyncTaskNew<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // onPreExecute runs on the calling thread before submission, so it always precedes
        // doInBackground.
        onPreExecute();
        mParams = params;
        // The cached pool uses a new thread whenever none is idle. The serial executor queues the
        // task behind earlier ones, so one long task delays the rest.
        exec.execute(mFuture);
        return this;
    }

    private void postResult(final Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decided when the runnable runs on the main thread, not when doInBackground
                // returned.
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
                // Runs after whichever callback ran, with the same result: null when the task was
                // cancelled before it started or when doInBackground threw.
                finish(result);
            }
        });
    }
}
