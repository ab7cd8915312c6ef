/*
 * Keeps each running response handler strongly reachable in the static RUNNING set between the
 * start and finish messages, so its callbacks are delivered even when the caller dropped its
 * reference.
 */
package com.ixdetro.pictalk.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's response handler: loopj's AsyncHttpResponseHandler (1.4.4). Callbacks run on the
 * thread that created the handler when it has a Looper (the main thread here).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    /**
     * loopj 1.4.4 posts the callbacks through a Handler that holds the response handler only
     * weakly, so a handler nothing else refers to could be collected before they ran, and they
     * were dropped. A handler is held here from its start message until its finish message ran.
     */
    static final Set<Object> RUNNING = Collections.synchronizedSet(new HashSet<Object>());

    public AsyncHttpResponseHandler() {
        super();
    }

    @Override
    protected void sendMessage(Message msg) {
        if (msg.what == START_MESSAGE) {
            // Added before super.sendMessage, so the handler is held before the message can reach
            // the Looper.
            RUNNING.add(this);
        }
        super.sendMessage(msg);
    }

    @Override
    protected void handleMessage(Message msg) {
        // super runs first, so the finish callback has run before the handler is released. A
        // handler whose finish message is never handled stays in the set.
        super.handleMessage(msg);
        if (msg.what == FINISH_MESSAGE) {
            RUNNING.remove(this);
        }
    }
}
