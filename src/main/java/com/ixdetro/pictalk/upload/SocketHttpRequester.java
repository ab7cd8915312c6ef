/*
 * Writes a multipart body by hand over one HttpURLConnection. It sends one part per text field,
 * then one part per file with its bytes streamed from disk, then the closing boundary. The status
 * is checked before the response body is read, and the connection is disconnected on every path,
 * success or failure.
 */
package com.ixdetro.pictalk.upload;

import com.ixdetro.pictalk.util.C;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart/form-data方式上传表单字段和文件
 */
public class SocketHttpRequester {

	/**
	 * This string goes into the Content-Type header and, prefixed with two dashes, before every
	 * part and at the close.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * Multipart framing uses CRLF line ends, not a bare newline.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * Posts the text fields and the files as one multipart/form-data request. Returns the response
	 * body as UTF-8 text. Throws on an I/O failure or a status outside 200 to 299.
	 */
	public static String post(String url, Map<String, String> fields, Map<String, File> files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(C.HTTP.CONNECT_TIMEOUT);
			conn.setReadTimeout(C.HTTP.SO_TIMEOUT);
			// setDoOutput must be set before getOutputStream is called; it makes the connection
			// send a request body.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			// 文本字段
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					// Each part is a boundary line, its headers, an empty line, then the value
					// followed by a CRLF that ends it before the next boundary.
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END
							+ LINE_END
							+ field.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			// 文件
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					String name = file.getValue().getName();
					// Only names ending in .jpg or .jpeg, in any letter case, are sent as
					// image/jpeg; every other file goes as application/octet-stream.
					String type = name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg")
							? "image/jpeg" : "application/octet-stream";
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + name + "\"" + LINE_END
							+ "Content-Type: " + type + LINE_END
							+ LINE_END).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file.getValue());
					try {
						byte[] buffer = new byte[C.HTTP.BUFFER_SIZE];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						// Each file stream is closed even if copying it to the connection fails.
						in.close();
					}
					// The CRLF after the file bytes ends the part, so the next boundary starts on
					// its own line.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The final boundary carries two trailing dashes, which marks the end of the whole
			// multipart body.
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// getResponseCode waits for the server's status line, so the read timeout from C.HTTP
			// applies while the upload is processed.
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("upload failed, http status " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[C.HTTP.BUFFER_SIZE];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				// The whole response is collected before decoding, so a multibyte character split
				// across two reads still decodes intact.
				return new String(body.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
