/*
 * Synchronous HTTP POST and GET helpers built on HttpURLConnection. They return the status code
 * and, for 200 responses, the body as a string. RequestParamsBuilder URL-encodes the parameters
 * into a key=value&key=value string, which is sent either as the POST body or as a query string.
 * Every call opens and disconnects its own connection, so these methods block and belong off the
 * main thread, as in WebAccessThread. Failures are logged and reported as response code -1 instead
 * of being thrown.
 */
package com.zalbetia.gem.core.utils.net;

import com.zalbetia.gem.core.utils.LogExt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public final class HttpConnectionHelper {

    /**
     * Result holder: responseCode is the HTTP status, or -1 when no response was obtained. result
     * holds the body text only for HTTP 200 and is null otherwise.
     */
    public static class ConnectResult {
        private int responseCode;
        private String result;

        public int getResponseCode() {
            return responseCode;
        }

        public String getResult() {
            return result;
        }

        public ConnectResult(int responseCode, String result) {

            this.responseCode = responseCode;
            this.result = result;
        }

    }

    /**
     * Sends params as the request body in the given charset. Headers are applied first because
     * request properties must be set before the output stream is opened.
     */
    public static ConnectResult post(final String url, final Map<String, Object> params, Map<String, String> headers, String charset) {

        URL location;
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        // Null when params is null or empty, in which case no body is written.
        String requestParams = RequestParamsBuilder.buildRequestParams(params, charset);

        try {
            location = new URL(url);
            conn = (HttpURLConnection) location.openConnection();
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            LogExt.logd(String.format("request is %s ? %s", url, requestParams));
            // Enabling output makes HttpURLConnection send the request as POST, since no method is
            // set explicitly.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new DataOutputStream(conn.getOutputStream());
            // no body is written when there are no parameters
            if (requestParams != null) {
                out.writeBytes(requestParams);
            }
            out.flush();

            // Reading the status code completes the request. Any status other than 200 returns
            // that code with a null body.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                String result = StreamParser.parseStringFromInputStream(conn.getInputStream());
                LogExt.logd("response \n " + result);
                return new ConnectResult(statusCode, result);
            }

            return new ConnectResult(statusCode, null);

        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a MalformedURLException or IOException, so -1 marks a request with no
        // usable response.
        return new ConnectResult(-1, null);
    }

    /**
     * Convenience overloads default to no headers and UTF-8.
     */
    public static ConnectResult post(final String url, final Map<String, Object> params) {
        return post(url, params, null, "UTF-8");
    }

    public static ConnectResult post(final String url, final Map<String, Object> params, Map<String, String> headers) {
        return post(url, params, headers, "UTF-8");
    }

    public static ConnectResult get(final String url, final Map<String, Object> params, Map<String, String> headers, String charset) {

        URL location;
        HttpURLConnection conn = null;
        StringBuilder getUrl = new StringBuilder(url);

        String strParam = RequestParamsBuilder.buildRequestParams(params, charset);
        LogExt.logd(String.format("request is %s?%s", url, strParam));
        // Query params are appended after a '?' only when non-empty, e.g. a base of /ads with
        // {id=7} becomes /ads?id=7.
        if ((strParam != null) && (strParam.length() > 0)) {
            getUrl.append("?");
            getUrl.append(strParam);
        }
        try {
            location = new URL(getUrl.toString());
            conn = (HttpURLConnection) location.openConnection();
            conn.setRequestMethod("GET");
            // The connect times out after 5 seconds and reading after 8 seconds. Either timeout
            // surfaces as an IOException and a -1 result.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(8000);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                String result = StreamParser.parseStringFromInputStream(conn.getInputStream());
                LogExt.logd("response \n " + result);
                return new ConnectResult(statusCode, result);
            }

            return new ConnectResult(statusCode, null);

        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (conn != null) {
                // disconnect runs on every path, including the successful returns, after the body
                // has been read.
                conn.disconnect();
            }
        }

        return new ConnectResult(-1, null);
    }

    public static ConnectResult get(final String url, final Map<String, Object> params) {
        return get(url, params, null, "UTF-8");
    }

    public static ConnectResult get(final String url, final Map<String, Object> params, Map<String, String> headers) {
        return get(url, params, headers, "UTF-8");
    }

    public static ConnectResult get(final String url) {
        return get(url, null, null, "UTF-8");
    }

    private static class RequestParamsBuilder {

        /**
         * Builds key=value pairs joined by '&' in the map's iteration order. For example, {a=1,
         * b=x y} with UTF-8 gives a=1&b=x+y. Returns null for a null or empty map.
         */
        private static String buildRequestParams(Map<String, Object> params, String charset) {
            String requestParams = null;
            if (params != null && params.size() > 0) {
                StringBuilder b = new StringBuilder("");
                Set<Map.Entry<String, Object>> set = params.entrySet();

                for (Map.Entry<String, Object> entry : set) {

                    b.append(entry.getKey());
                    b.append("=");

                    try {

                        Object v = entry.getValue();
                        // Null values become empty strings, giving key=. Keys are appended without
                        // encoding.
                        String strV = v != null ? v.toString() : "";
                        b.append(URLEncoder.encode(strV, charset));

                    } catch (UnsupportedEncodingException e) {

                        // With an unsupported charset the value is dropped, but key= and the
                        // separator are still written.
                        e.printStackTrace();
                    }

                    b.append("&");
                }

                // Drops the trailing '&' left by the loop. The map has at least one entry here, so
                // the builder is never empty.
                b.deleteCharAt(b.length() - 1);
                requestParams = b.toString();
            }

            return requestParams;
        }
    }
}
