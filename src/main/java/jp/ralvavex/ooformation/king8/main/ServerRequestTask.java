/*
 * Makes an HTTP GET or POST on a new thread, with every request and response value held in static
 * fields shared by one instance. A caller sets nonce, requestHash and sessionId, starts the
 * request, then checks isDone and isSuccess. It takes the body with takeResponseBody, or, when a
 * PackFile was given, the body is written there. run adds fixed x- headers, reads the body in 64
 * KiB chunks while watching cancelled, and copies the server's x- response headers. status is
 * written last.
 */
package jp.ralvavex.ooformation.king8.main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class ServerRequestTask implements Runnable {
    /**
     * Starts at 2 so that isDone is true before any request; it is 0 only while a request runs.
     */
    public static volatile int status = 2;                                   /* 0=ON_PROCESSING 1=SUCCESS 2=FAILED 3=REJECTED_BY_CALLBACK */

    // request header
    public static String nonce;
    public static String requestHash;
    public static String sessionId;
    public static String appVersion = "0.18";
    public static String osType = "google";
    /**
     * The JVM's http.agent property, read once when the class loads.
     */
    public static String deviceType = System.getProperty("http.agent");
    public static String apiVersion = "1";

    // response code
    public static int responseCode;

    // response header
    public static String responseNonce;
    public static String responseHash;
    public static String responseAppVersion;
    public static String dataVersion;
    public static String infoVersion;
    public static String sessionRemain;
    public static int resultCode;
    public static String resultMessage;

    // response body
    private static PackFile callback;
    public static byte[] responseBody;
    public static int responseLength;
    public static int bytesReceived;
    /**
     * Any nonzero value stops the read loop before its next read; volatile, so a set from another
     * thread is seen.
     */
    public static volatile int cancelled;

    private static String url;
    private static String postBody;
    private static ServerRequestTask instance = new ServerRequestTask();

    /**
     * A null body makes run use GET.
     */
    static void startRequest(String requestUrl, String requestBody) {
        startRequestWithCallback(requestUrl, requestBody, null);
    }

    /**
     * status turns 0 before the thread starts, so isDone is false as soon as this returns.
     */
    static void startRequestWithCallback(String requestUrl, String requestBody, PackFile tempFile) {
        callback = tempFile;
        status = 0;
        url = requestUrl;
        postBody = requestBody;
        cancelled = 0;
        responseLength = 0;
        Thread thread = new Thread(instance);

        thread.start();
    }

    public void run() {
        HttpURLConnection conn = null;
        ByteArrayOutputStream baos = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean isSuccess = false;
        // Uses the same codes as status; 3 comes only from a PackFile write returning 0.
        int resultStatus = 0;

        try {
            URL urlObject = new URL(url);
            conn = (HttpURLConnection)urlObject.openConnection();

            if (url.startsWith("https")) {
                installSslFactory((HttpsURLConnection)conn);
            }

            conn.setRequestProperty("x-nonce", nonce);
            conn.setRequestProperty("x-request-hash", requestHash);
            conn.setRequestProperty("x-session-id", sessionId);
            conn.setRequestProperty("x-app-version", appVersion);
            conn.setRequestProperty("x-os-type", osType);
            conn.setRequestProperty("x-device-type", deviceType);
            conn.setRequestProperty("x-api-version", apiVersion);
            conn.setRequestProperty("x-version-type", Integer.toString(1));

            // Cleared before connecting, so a failed request leaves empty values rather than those
            // of the previous request.
            responseNonce = "";
            responseHash = "";
            responseAppVersion = "";
            dataVersion = "";
            infoVersion = "";
            sessionRemain = "";
            resultCode = 0;
            resultMessage = "";

            conn.setConnectTimeout(10000);

            if (postBody == null) {
                conn.setRequestMethod("GET");
                conn.connect();
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                // Getting the output stream opens the connection, so the POST path needs no
                // connect call.
                PrintStream ps = new PrintStream(conn.getOutputStream());
                ps.print(postBody);
                ps.close();
            }
            responseCode = conn.getResponseCode();

            // Any status other than 200 goes to the IOException catch and ends as 2.
            if (responseCode != 200) {
                throw new IOException();
            }

            bytesReceived = 0;
            byte[] buffer = new byte[0x10000];
            inputStream = conn.getInputStream();

            if (callback == null) {
                baos = new ByteArrayOutputStream();
            } else {
                callback.openOutput();
            }
            do {
                if (cancelled != 0) {
                    break;
                }
                int bytesRead = inputStream.read(buffer);
                if (bytesRead != -1) {
                    if (callback == null) {
                        baos.write(buffer, 0, bytesRead);
                    } else {
                        int writeResult = callback.write(buffer, bytesRead);
                        // A 0 from the PackFile rejects the body: status becomes 3, and the file
                        // is deleted below.
                        if (writeResult == 0) {
                            resultStatus = 3;
                            break;
                        }
                    }

                    bytesReceived += bytesRead;

                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                } else {
                    // Only reaching end of stream marks success; a cancel or rejection breaks with
                    // isSuccess still false.
                    isSuccess = true;
                    break;
                }
            } while (true);
            inputStream.close();

            conn.disconnect();

            // In memory mode the bytes read so far are stored even after a cancel, while status
            // still reports the failure.
            if (callback == null) {
                responseBody = baos.toByteArray();
                responseLength = responseBody.length;
                baos.close();
                baos = null;
            } else {
                callback.flush();
            }

            // 1 needs both a complete read and no cancel. Otherwise it is 2, unless a rejection
            // already set 3.
            if (cancelled == 0 && isSuccess) {
                resultStatus = 1;
            } else if (resultStatus == 0) {
                resultStatus = 2;
            }

            responseNonce = conn.getHeaderField("x-nonce");
            responseHash = conn.getHeaderField("x-response-hash");
            responseAppVersion = conn.getHeaderField("x-app-version");
            dataVersion = conn.getHeaderField("x-data-version");
            infoVersion = conn.getHeaderField("x-info-version");
            sessionRemain = conn.getHeaderField("x-session-remain");
            // 1001 when the header is missing or not a number.
            resultCode = conn.getHeaderFieldInt("x-result_code", 1001);
            resultMessage = conn.getHeaderField("x-result_message");
        } catch (IOException e) {
            e.printStackTrace();
            resultStatus = 2;
        } catch (Exception e) {
            resultStatus = 2;
        }

        // Runs on every path, success or exception; errors while closing are ignored.
        try {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (baos != null) {
                baos.close();
                baos = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (callback != null) {
                callback.flush();
            }
        } catch (Exception e) {
        }

        // A failed, cancelled or rejected download leaves no partial PackFile behind.
        if (callback != null && resultStatus != 1) {
            callback.delete();
        }

        // Written after every other field, so once isDone is true the response values are in
        // place.
        status = resultStatus;
    }

    static boolean isDone() {
        if (status != 0) return true;
        return false;
    }

    static boolean isSuccess() {
        return status==1;
    }

    /**
     * Hands the body over and clears the field, so a second call returns null; only memory mode
     * fills it.
     */
    static byte[] takeResponseBody() {
        byte[] bytes = responseBody;
        responseBody = null;
        return bytes;
    }

    /**
     * Builds a new TLS context with a new SecureRandom for each https request and installs its
     * socket factory on that connection.
     */
    static void installSslFactory(HttpsURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // default trust managers verify the server certificate
        sslContext.init(null, null, new SecureRandom());
        SSLSocketFactory factory = sslContext.getSocketFactory();
        conn.setSSLSocketFactory(factory);
    }
}
