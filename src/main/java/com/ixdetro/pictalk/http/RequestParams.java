/*
 * Thin subclass of loopj's RequestParams whose two constructors only delegate.
 */
package com.ixdetro.pictalk.http;

/**
 * Request parameters, sent form-urlencoded (loopj 1.4.4 RequestParams).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public RequestParams() {
        super();
    }

    public RequestParams(String key, String value) {
        super(key, value);
    }
}
