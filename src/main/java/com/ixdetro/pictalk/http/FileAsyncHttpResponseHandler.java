package com.ixdetro.pictalk.http;

import android.content.Context;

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
}
