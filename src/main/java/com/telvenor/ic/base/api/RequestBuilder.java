/*
 * Sends the app's four kinds of upload (user, trouble, test result, record) to the server as
 * form-encoded POST requests. Each public method only picks the path and pairs names with values,
 * then hands them to post. post builds the body, connects to the ServerUrl string resource plus
 * the path, writes the body and reads the answer. A missing network, a timeout and a non-200
 * status all come back as null. A server that refuses an upload still answers with a body, so
 * callers must read it. Each call does its network I/O on the calling thread.
 */
package com.telvenor.ic.base.api;

import android.content.Context;

import com.telvenor.ic.base.R;
import com.telvenor.ic.base.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts uploads, form-encoded, to the server's address (string resource ServerUrl). Each method
 * returns the answer's body, or null when the server cannot be reached or fails.
 */
public class RequestBuilder {
    private static final String logTag = Logger.getTag(RequestBuilder.class);

    public static String buildUserRequest(Context context, String deviceId, String status,
                                          String registerDate) {
        return post(context, "user", "deviceId", deviceId, "status", status,
                "registerDate", registerDate);
    }

    public static String buildTroubleRequest(Context context, String troubleID, String addTime,
                                             String deviceId) {
        return post(context, "trouble", "deviceId", deviceId, "troubleID", troubleID,
                "addTime", addTime);
    }

    public static String buildTestResultRequest(Context context, String deviceId, String troubleID,
                                                String testTime, String tagIDs, String score,
                                                String treatments, String status) {
        return post(context, "testresult", "deviceId", deviceId, "troubleID", troubleID,
                "testTime", testTime, "tagIDs", tagIDs, "score", score, "treatments", treatments,
                "status", status);
    }

    public static String buildRecordRequest(Context context, String deviceId, String troubleID,
                                            String treatmentID, String doTime, String status) {
        return post(context, "record", "deviceId", deviceId, "troubleID", troubleID,
                "treatmentID", treatmentID, "doTime", doTime, "status", status);
    }

    /**
     * @param params names and values, in turn
     */
    private static String post(Context context, String path, String... params) {
        // The catch takes a malformed URL, a refused connection, a timeout and a failed read or
        // write, and all of them end as null.
        try {
            StringBuilder body = new StringBuilder();
            // params alternate name and value, and the loop steps by two; every caller here passes
            // an even count.
            for (int i = 0; i < params.length; i += 2) {
                // A null value is sent as an empty one ("name="), which the test server treats the
                // same as a missing value.
                String value = params[i + 1] == null ? "" : params[i + 1];
                // Only values are encoded, as UTF-8 with spaces as '+': deviceId "a b" and status
                // "1" give "deviceId=a+b&status=1". The first pair gets no leading '&'.
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            // The path has no leading slash, so ServerUrl must end with one for "user" to reach
            // /user.
            URL url = new URL(context.getString(R.string.ServerUrl) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading may each wait up to 5000 ms, and either timeout surfaces as
            // an IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is fully written and the stream closed before the status is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200 gives null, the same result as no connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // Returns the whole body as text, e.g. {"status":"1"}, and leaves parsing it to
                // the caller.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Only the message is logged, and the null that follows tells the caller the upload
            // did not happen.
            Logger.error(e.getMessage());
            return null;
        }
    }
}
