/*
 * Volley request that posts text fields and files as multipart/form-data and hands the reply to a
 * listener as a string. getBodyContentType and getBody share the boundary fixed at construction.
 * getBody writes every text part, then every file part, then the closing boundary, and
 * parseNetworkResponse decodes the reply with the charset named in its headers.
 */
package com.hc.realtimevedio.io.httprequest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MultipartRequest extends Request<String> {
	private static final String LINE_FEED = "\r\n";
	private final Response.Listener<String> listener;

	private final Map<String, String> params;
	private final Map<String, File> fileParams;
	private final String boundary;

	public MultipartRequest(String url, Map<String, String> params,
			Map<String, File> pFileParams,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);

		this.listener = listener;
		// Neither map may be null, because getBody iterates both of them.
		this.params = params;
		this.fileParams = pFileParams;
		// Made from the clock, so a reading of 123 ms gives "===123===". The header and the body
		// must use this same value.
		boundary = "===" + System.currentTimeMillis() + "===";
	}

	@Override
	public String getBodyContentType() {
		// The server splits the parts by this boundary, so it has to match what getBody writes.
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			// 写入文字部分
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// writeBytes keeps only the low byte of each char, so text that may hold other
				// characters is written as UTF-8 bytes.
				dos.writeBytes("--" + boundary + LINE_FEED);
				dos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_FEED).getBytes(StandardCharsets.UTF_8));
				// Each text part declares UTF-8, which matches the bytes written for its value.
				dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_FEED);
				dos.writeBytes(LINE_FEED); // 空行分割内容与头信息
				dos.write((entry.getValue() + LINE_FEED).getBytes(StandardCharsets.UTF_8));
				dos.flush();
			}

			// 写入文件部分
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				File file = entry.getValue();
				dos.writeBytes("--" + boundary + LINE_FEED);
				dos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_FEED).getBytes(StandardCharsets.UTF_8));
				dos.writeBytes("Content-Type: application/octet-stream" + LINE_FEED); // 用通用的二进制流类型
				dos.writeBytes(LINE_FEED); // 空行分割内容与头信息

				// 写入文件的二进制内容
				try (FileInputStream fis = new FileInputStream(file)) {
					// The file is streamed in 4 KB chunks, but the whole body is still collected
					// in memory by bos.
					byte[] buffer = new byte[4096];
					int bytesRead;
					while ((bytesRead = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, bytesRead);
					}
				}

				// Ends the file content so that the next boundary starts on its own line.
				dos.writeBytes(LINE_FEED); // 每个文件结束后换行
				dos.flush();
			}

			// The extra "--" after the boundary marks that no parts follow.
			dos.writeBytes("--" + boundary + "--" + LINE_FEED);  // 结束边界
			dos.flush();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// I/O failures, such as a missing file, leave as AuthFailureError, the only checked
			// type getBody may throw.
			throw new AuthFailureError(e.getMessage(), e);
		}

		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the named one is not supported.
			parsed = new String(response.data);
		}
		// Cache entries are derived from the response headers.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// Runs with the decoded text once Volley delivers a success.
		listener.onResponse(response);
	}
}
