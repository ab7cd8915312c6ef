/*
 * Reads a URL's whole body into memory with HttpURLConnection. Between chunks it checks whether
 * the owning task was cancelled, so a cancelled load stops early and never returns partial bytes.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;

import com.ixdetro.pictalk.task.AsyncTaskNew;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载
 */
public class ImageDownUtil {

    /**
     * Downloads the whole body of url. Returns null on any failure, on a status other than 200, or
     * as soon as the task is cancelled.
     *
     * @param task the task doing the download; its cancel stops the read
     */
    public static byte[] getBytesByUrl(Context context, String url, AsyncTaskNew<?, ?, ?> task) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connection gets 15 s to open and 30 s for each read. A timeout throws and ends
            // in the logged null return.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200, for example 404 or 206, gives null before the body is
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                // Cancellation is checked after each read, so at most one more chunk is read after
                // cancel, and the partial data is dropped.
                if (task != null && task.isCancelled()) {
                    return null;
                }
                os.write(buffer, 0, count);
            }
            return os.toByteArray();
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            // The stream and the connection are released on every return, including the status and
            // cancel paths.
            CommonUtil.closeSilently(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
