/*
 * Sends a request as a fixed-length POST through HttpURLConnection, using the request's timeouts
 * and headers, then reads the status, headers and body into an HttpResult. Any exception along the
 * way is returned as an exception result instead of being thrown. The finally block closes the
 * streams and disconnects on both paths.
 */
package com.linecorp.trackingservice.android.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpUrlConnectionClient implements HttpClient {

	@Override
	public HttpResult send(final HttpRequest request) throws Exception {
		HttpURLConnection httpURLConnection = null;
		OutputStream outputStream = null;
		
		int statusCode;
		Map<String, String> responseHeaderFields;
        String responseBody;

        InputStream inputStream = null;
		try {
			final URL url = request.toUrl(); 
			httpURLConnection = (HttpURLConnection) url.openConnection();
			
			httpURLConnection.setConnectTimeout(request.connectTimeout);
			httpURLConnection.setReadTimeout(request.readTimeout);
			httpURLConnection.setDoOutput(true);
			
			httpURLConnection.setRequestMethod("POST");
	
            //set http headers
            final Map<String, String> headers = request.headers;
            // Headers are applied as given, so the default Content-Type that HttpRequest adds is
            // sent unless the caller supplied its own.
            for (final String key : headers.keySet()) {
            	httpURLConnection.setRequestProperty(key, headers.get(key));
            }

            // set http request body
            // set the content-length header
            final byte[] body = request.body;
            // Fixed-length mode sends a Content-Length equal to the body size and streams the body
            // without buffering all of it first.
            httpURLConnection.setFixedLengthStreamingMode(body.length);
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(body);
            outputStream.flush();

            // start http request
            statusCode 			 = httpURLConnection.getResponseCode();
            responseHeaderFields = new HashMap<String, String>();
            for (final Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            	// Each header's value list is stored in its List.toString form, so a single value
            	// text/plain becomes "[text/plain]".
            	responseHeaderFields.put(entry.getKey(), entry.getValue().toString());
            }
        	// For 4xx/5xx codes getInputStream throws, so the body is read from the error stream,
        	// which may be null when the server sent no body.
        	final InputStream rawStream = statusCode >= 400 ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
        	inputStream  = rawStream == null ? null : new BufferedInputStream(rawStream);
			responseBody = inputStream == null ? "" : HttpUrlConnectionClient.readStream(inputStream);
		} catch (final Exception e) {
            // Returning here still runs the finally block, so the streams and the connection are
            // released on failure too.
            return new HttpResult(request, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ignore) {
                }
            }
            if (httpURLConnection != null) {
                try {
                	httpURLConnection.disconnect();
                } catch (final Exception ignore) {
                }
            }
        }

        // Reached only when every step succeeded, so statusCode and the other locals have been
        // assigned.
        return new HttpResult(request, statusCode, responseHeaderFields, responseBody);
	}
	
	/**
	 * Joins the lines with their line terminators dropped, so a body "a\nb" comes back as "ab"; an
	 * IOException during the read returns whatever was read so far.
	 */
	private static String readStream(final InputStream ins) {
		final StringBuffer response = new StringBuffer();

		BufferedReader bufferedReader = null;
		try {

			bufferedReader = new BufferedReader(new InputStreamReader(ins, HttpClient.charset));
			String eachLine;
			while ((eachLine = bufferedReader.readLine()) != null) {
				response.append(eachLine);
			}
		} catch (final IOException e) {
		} finally {
			// - bufferedReader.close() 는 inputStream 을 별도로 닫을 필요가 없게한다.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (final IOException ignore) {
				}
			}
		}

		return response.toString();
	}
}
