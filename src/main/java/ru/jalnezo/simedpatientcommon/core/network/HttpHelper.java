/*
 * send is the single request path used by SendPost and HttpAsyncHelper. It clears the previous
 * error, checks the network, writes the body, reads the status and the body, and parses a 2xx
 * answer. Every exception, including a parse failure, is caught and kept in the answer and in the
 * public fields. Because those fields belong to the instance, each call overwrites the previous
 * one's error.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import ru.jalnezo.simedpatientcommon.SLogger;

/**
 * Synchronous JSON over HTTP (call it off the main thread). The body is sent as UTF-8 JSON made by
 * Gson; a 2xx answer is parsed into the requested class, any other status keeps data null (401
 * is an ordinary answer: "no result yet"). A transport failure is kept in LastException and in
 * the answer's exception.
 */
public class HttpHelper<T> {
    private static final String TAG = "HttpHelper";
    /**
     * Applies separately to connecting and to each read, so it does not cap the total request
     * time.
     */
    static final int TIMEOUT_MS = 15000;
    static final Gson GSON = new Gson();

    public Exception LastException;
    public String ExceptionTypeString;
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public <R> ResponseModel<R> SendPost(String url, Object body, Class<R> responseClass) {
        return send("POST", url, body, responseClass);
    }

    <R> ResponseModel<R> send(String method, String url, Object body, Class<R> responseClass) {
        ResponseModel<R> result = new ResponseModel<>();
        // Cleared on every call, so a successful request leaves no error from an earlier one.
        LastException = null;
        ExceptionTypeString = null;
        HttpURLConnection connection = null;
        try {
            // Being offline is raised as UnknownHostException, so it takes the same catch path as
            // a failed host lookup.
            if (context != null && ConnectionHelper.getConnectivityStatusType(context) == ConnectionStatusType.TYPE_NOT_CONNECTED)
                throw new UnknownHostException("Нет подключения к сети");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is known in advance, so the body is sent with Content-Length instead
                // of in chunks.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            result.statusCode = connection.getResponseCode();
            result.message = connection.getResponseMessage();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // which leaves dataString null.
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.dataString = in == null ? null : readAll(in);
            // For 4xx and 5xx answers only dataString and statusCode are filled in. A parse
            // failure here lands in the catch while statusCode stays set.
            if (result.statusCode >= 200 && result.statusCode < 300)
                result.data = parse(result.dataString, responseClass);
        } catch (Exception ex) {
            SLogger.e(TAG, method + " " + url + ": " + ex);
            LastException = ex;
            ExceptionTypeString = ex.getClass().getSimpleName();
            result.exception = ex;
        } finally {
            // Closes the connection on both the success path and the failure path.
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /**
     * A String answer that is not JSON is returned as it came.
     */
    @SuppressWarnings("unchecked")
    static <R> R parse(String json, Class<R> responseClass) {
        // An empty body gives null instead of a parse error.
        if (json == null || json.isEmpty())
            return null;
        try {
            return GSON.fromJson(json, responseClass);
        } catch (JsonParseException ex) {
            // Only String results fall back to the raw text. For any other class the exception
            // goes up to send's catch.
            if (responseClass == String.class)
                return (R) json;
            throw ex;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream. With a non-empty buffer it does not return 0, so
            // the loop ends only at the end.
            while ((n = stream.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // Always decodes as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
