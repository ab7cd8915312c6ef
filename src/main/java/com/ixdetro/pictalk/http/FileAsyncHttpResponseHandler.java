/*
 * Saves a response body to a path, and keeps the handler in the shared RUNNING set from start to
 * finish so that the file callbacks still arrive.
 */
package com.ixdetro.pictalk.http;

import android.content.Context;
import android.os.Message;

import java.io.File;

/**
 * Writes the response body straight to the file at the given path (loopj 1.4.4
 * FileAsyncHttpResponseHandler).
 */
public class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

    /**
     * @param context not used; kept for the callers
     * @param path    the file the body is written to
     */
    public FileAsyncHttpResponseHandler(Context context, String path) {
        super(new File(path));
    }

    /** Held from start to finish, as AsyncHttpResponseHandler.RUNNING tells why. */
    @Override
    protected void sendMessage(Message msg) {
        if (msg.what == START_MESSAGE) {
            // The set of the app's AsyncHttpResponseHandler is reused because this class extends
            // loopj's file handler, not the app's handler.
            AsyncHttpResponseHandler.RUNNING.add(this);
        }
        super.sendMessage(msg);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FINISH_MESSAGE) {
            // Released only after super.handleMessage has delivered the finish callback.
            AsyncHttpResponseHandler.RUNNING.remove(this);
        }
    }
}
