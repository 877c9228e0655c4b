/*
 * Sends one request to a fixed URL with the name/value parameters collected by addParam, then
 * keeps the status code and the UTF-8 body for getResponseCode and getResponse. execute sends the
 * parameters URL-encoded, in the query string for GET or as a form body for POST. sendFile sends
 * them as multipart fields followed by a file. Both finish in readResponse, which overwrites the
 * two result fields, so read them before the next call. Parameters persist across calls until
 * clearParams.
 */
package com.jalreria.android.acquityam.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous HTTP client of the REST server. Call it from a worker thread only. Any HTTP status
 * is kept with its body; only I/O failures throw.
 */
public class CxfAndroidRestClient {

    public enum RequestMethod {
        GET, POST
    }

    private final String url;
    /**
     * Kept in the order added; repeated names are allowed and each is sent.
     */
    private final List<String[]> params = new ArrayList<>();
    private int responseCode;
    private String response;

    public CxfAndroidRestClient(String url) {
        this.url = url;
    }

    /**
     * A null value is not sent.
     */
    public void addParam(String name, Object value) {
        // The value is sent as its String.valueOf text, so the Integer 5 becomes "5".
        if (value != null)
            params.add(new String[]{name, String.valueOf(value)});
    }

    public void clearParams() {
        params.clear();
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void execute(RequestMethod method) throws IOException {
        String query = encodeParams();
        HttpURLConnection conn;
        if (method == RequestMethod.GET) {
            // No "?" is added when there are no parameters. Example: a=1 and b="x y" give url +
            // "?a=1&b=x+y".
            conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
            conn.setRequestMethod("GET");
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream ends the request body before readResponse asks for the status.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(query.getBytes(StandardCharsets.UTF_8));
            }
        }
        readResponse(conn);
    }

    /**
     * multipart/form-data POST of the current params plus the file as part "file".
     */
    public void sendFile(File file) throws IOException {
        String boundary = "----AM" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            StringBuilder sb = new StringBuilder();
            for (String[] p : params) {
                // Multipart field values are written as raw UTF-8 text, not URL-encoded.
                sb.append("--").append(boundary).append("\r\n")
                  .append("Content-Disposition: form-data; name=\"").append(p[0]).append("\"\r\n\r\n")
                  .append(p[1]).append("\r\n");
            }
            sb.append("--").append(boundary).append("\r\n")
              .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
              .append("Content-Type: application/octet-stream\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            // The leading CRLF ends the file content, and the boundary followed by "--" closes the
            // multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        readResponse(conn);
    }

    private String encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private void readResponse(HttpURLConnection conn) throws IOException {
        try {
            responseCode = conn.getResponseCode();
            // For statuses of 400 and up getInputStream throws, so the error stream is read
            // instead; it can be null, which leaves an empty response.
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    copy(is, body);
                }
            }
            response = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The connection is released even if reading the body fails.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
