package com.ixdetro.pictalk.http;

/**
 * The app's response handler: loopj's AsyncHttpResponseHandler (1.4.4). Callbacks run on the
 * thread that created the handler when it has a Looper (the main thread here).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    public AsyncHttpResponseHandler() {
        super();
    }
}
