package com.ixdetro.pictalk.http;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Used to intercept and handle the responses from requests made using {@link AsyncHttpClient},
 * with automatic parsing into a Header[], String, and Throwable, with current http status code.
 * Additionally supports Generic Types for parsing of the responses.
 * <p/>
 * This class is designed to be passed to requests
 * with the {@link #onSuccess(int, org.apache.http.Header[], String, Object)} or
 * {@link #onFailure(int, org.apache.http.Header[], Throwable, String, Object)} methods overridden.
 *
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    private static final String LOG_TAG = "BaseJsonHttpResponseHandler";

    /**
     * Base abstract method to handle the response.  You must parse the rawJsonData
     * and convert it into an object of the type for this instance.
     *
     * @param rawJsonData String returned from the server
     * @return An object of the Type for this callback
     * @throws Throwable Any exception that might occur when parsing the data for this Type
     */
    protected abstract T parseResponse(String rawJsonData) throws Throwable;

    /**
     * Method to override to handle dealing with handling a successful JSON response.
     *
     * @param statusCode      the HTTP status code
     * @param headers         the response headers, if any
     * @param rawJsonResponse the raw JSON response that was parsed into jsonResponse
     * @param response        the resulting parsed response, or null for a 204 response
     */
    public abstract void onSuccess(int statusCode, Header[] headers, String
            rawJsonResponse, T response);

    /**
     * Method to override to handle dealing with handling when there
     * is a failure with the server call.  This may be a failure with parsing
     * the JSON data as well as communication errors.
     *
     * @param statusCode the HTTP status code
     * @param headers    the response headers, if any
     * @param throwable  the underlying cause of the failure
     * @param errorJson  the JSON parsed into an object that was sent by the server,
     *                   if any, or null if the server response could not be parsed
     * @param rawData    the raw data that was sent by the server, if any, or null if
     *                   there was none
     */
    public abstract void onFailure(int statusCode, org.apache.http.Header[]
            headers, Throwable throwable, String rawData, T errorJson);

    /**
     * Parses the response body unless the status is 204 and passes the result to the
     * typed onSuccess callback; a parse error is passed to the typed onFailure callback.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {

        // A 204 has no body, so parsing is skipped and the typed onSuccess receives null for both
        // the raw text and the parsed object.
        if (statusCode != HttpStatus.SC_NO_CONTENT) {
            // The try also wraps the typed onSuccess call. Anything thrown there, not just parse
            // errors, ends up in onFailure with the raw body and a null object.
            try {
                T jsonResponse = parseResponse(responseBody);
                onSuccess(statusCode, headers, responseBody, jsonResponse);
            } catch (Throwable t) {
                Log.d(LOG_TAG, "parseResponse thrown an problem", t);
                // The parse Throwable replaces the HTTP error slot, because a successful status
                // has no other error to report.
                onFailure(statusCode, headers, t, responseBody, null);
            }
        } else {
            this.onSuccess(statusCode, headers, null, null);
        }
    }

    /**
     * Tries to parse the error body, if any, and passes it to the typed onFailure callback.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, String responseBody) {
        // A null body skips parsing, and the original error is passed on unchanged.
        if (responseBody != null) {
            try {
                T jsonResponse = parseResponse(responseBody);
                onFailure(statusCode, headers, e, responseBody, jsonResponse);
            } catch (Throwable t) {
                Log.d(LOG_TAG, "parseResponse thrown an problem", t);
                // The original request error e is forwarded, not the parse error t, which is only
                // logged.
                this.onFailure(statusCode, headers, e, responseBody, null);
            }
        } else {
            this.onFailure(statusCode, headers, e, null, null);
        }
    }
}
