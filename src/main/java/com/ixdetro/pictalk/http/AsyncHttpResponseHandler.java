package com.ixdetro.pictalk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The app's response handler: loopj's AsyncHttpResponseHandler (1.4.4). Callbacks run on the
 * thread that created the handler when it has a Looper (the main thread here).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    /**
     * loopj 1.4.4 reaches the handler from its Looper only through a weak reference, so once the
     * request had finished the handler could be collected before its callbacks ran, and they were
     * lost. Messages are posted in Runnables that hold the handler instead.
     */
    private final Handler poster = Looper.myLooper() != null ? new Handler() : null;

    public AsyncHttpResponseHandler() {
        super();
    }

    @Override
    protected void sendMessage(final Message msg) {
        if (getUseSynchronousMode() || poster == null) {
            handleMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) {
            poster.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(msg);
                }
            });
        }
    }
}
