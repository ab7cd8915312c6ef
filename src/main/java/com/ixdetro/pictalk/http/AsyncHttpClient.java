/*
 * Subclasses loopj's client only so that post accepts a null response handler; every other request
 * method is inherited unchanged.
 */
package com.ixdetro.pictalk.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's HTTP client: loopj's AsyncHttpClient (1.4.4), with a post that also accepts a null
 * response handler.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public AsyncHttpClient() {
        super();
    }

    /**
     * Posts the params form-urlencoded. A null handler (the analytics senders pass one because
     * they ignore the answer) is replaced by a plain handler, so the request is still sent.
     */
    @Override
    public RequestHandle post(Context context, String url, com.loopj.android.http.RequestParams params,
            ResponseHandlerInterface responseHandler) {
        if (responseHandler == null) {
            // The substitute is the app's AsyncHttpResponseHandler, so it stays referenced from
            // start to finish while the response is read and ignored.
            responseHandler = new AsyncHttpResponseHandler();
        }
        return super.post(context, url, params, responseHandler);
    }
}
