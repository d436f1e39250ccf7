/*
 * Sends GET and POST requests to the SDK server on a new background thread. Each request reports
 * its outcome at most once to an HttpListener, posting the callback through a Handler bound to the
 * calling thread's Looper. GET encodes a map as a query string and expects a plain JSON reply with
 * code, desc and data. By default, POST wraps the JSON body in an RSA-encrypted, signed envelope
 * and RSA-decrypts the data field of a successful reply. Both accept a reply only when the HTTP
 * status is 200 and the server's code field is 1, and they turn any thrown exception into a 304
 * failure.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.constant.UrlPath;
import com.xiaomi.mgp.sdk.migamesdk.util.RSAHelper;
import com.xiaomi.mgp.sdk.migamesdk.util.SignUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.StampUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSender {
    /**
     * Separator placed between encoded key=value pairs in the query string; the next constant
     * separates a key from its value.
     */
    private static final String param_param_com = "&";
    private static final String key_value_com = "=";

    /**
     * Used both to URL-encode query keys and values and to encode the POST body bytes.
     */
    private static final String charset = "utf-8";

    /**
     * Delegates every check to the platform's default verifier, so HTTPS hostname checking matches
     * the default. The field is public and non-final, so it can be replaced, and a replacement
     * applies to requests made afterwards.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * 对body进行赋值
     */
    private static String generateBodyParam(String params) throws JSONException {
        //敏感数据加密处理
        String data = RSAHelper.encryptByPublicKey(params, MiGameSdk.getInstance().getServerPublicKey());
        // The envelope keeps appid, timestamp, nonce and sdkVersion in clear text beside the
        // encrypted payload. Encryption runs first, so an exception from it ends the POST in the
        // 304 failure path.
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("appid", MiGameSdk.getInstance().getParams().getLong("appid"));
        bodyObj.put("timestamp", System.currentTimeMillis());
        bodyObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().canTouristLogin()));
        bodyObj.put("sdkVersion", 1);
        bodyObj.put("data", data);

        //签名 公共字段中的sign
        SignUtils.encStr(bodyObj);
        // SignUtils.encStr's return value is ignored, so only changes it makes to bodyObj reach
        // the serialized body. It runs after all five fields are set, so a signature it adds can
        // cover them.
        return bodyObj.toString();
    }

    /**
     * Builds a query string from the map, skipping pairs whose key or value is null or empty and
     * URL-encoding the rest in UTF-8. For example, {"name": "a b", "id": ""} gives "name=a+b": id
     * is dropped and URLEncoder turns the space into a plus. Pair order follows the map's
     * iteration order.
     */
    private static String generateFormattedParams(Map<String, String> params) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;
            key = URLEncoder.encode(key, charset);
            value = URLEncoder.encode(value, charset);
            // The separator goes only before the second and later kept pairs, so skipped entries
            // never leave a stray ampersand.
            if (sb.length() > 0) {
                sb.append(param_param_com);
            }
            sb.append(key).append(key_value_com).append(value);
        }
        return sb.toString();
    }

    /**
     * Builds a TLS context with the default key and trust managers. On any failure it logs and
     * returns null, and callers then leave the connection's own socket factory and verifier in
     * place.
     */
    private static SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * The Handler is a field of the anonymous Runnable, created when the Runnable is constructed
     * on the calling thread. That thread therefore needs a Looper and receives every callback.
     */
    public static void sendSynGet(final String url, final Map<String, String> params, final HttpListener listener) {
        new Thread(new Runnable() {
            final Handler handler = new Handler();
            @Override
            public void run() {
                // A null url ends the thread without any callback.
                if (url == null) return;
                HttpURLConnection con = null;
                BufferedReader br = null;
                InputStreamReader isr = null;
                try {
                    String outParams = "";
                    if (null != params) {
                        outParams = HttpSender.generateFormattedParams(params);
                    }
                    Log.e("MiGameSDK", "EncodeParams" + outParams);
                    // When params is null, the query part stays empty and the URL ends in a bare
                    // question mark.
                    URL cUrl = new URL(url + "?" + outParams);
                    con = (HttpURLConnection) cUrl.openConnection();

                    if (con instanceof HttpsURLConnection) {
                        final SSLContext sslContext = HttpSender.getSSLContext();
                        if (sslContext != null) {
                            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                            ((HttpsURLConnection) con).setSSLSocketFactory(socketFactory);
                            ((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
                        }
                    }
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Charset", "utf-8");
                    con.setDoInput(true);
                    // Any non-200 status is reported as 404 whatever the actual status was, and
                    // the body is not read.
                    if (con.getResponseCode() != 200) {
                        Log.e("MiGameSDK", "***【Get failed】***");
                        // 404 sdk服务器
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(404, "网络开小差啦");
                            }
                        });
                        return;
                    }
                    //获取服务器返回参数
                    InputStream is = con.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String temp;
                    // readLine strips line breaks, so the lines are joined into one string before
                    // parsing.
                    while ((temp = br.readLine()) != null)
                        sb.append(temp);

                    final JSONObject json = new JSONObject(sb.toString());
                    final int code = json.getInt("code");
                    final String desc = json.getString("desc");
                    // getJSONObject throws when data is missing or not an object, which sends even
                    // a code-1 reply to the 304 failure path.
                    final JSONObject data = json.getJSONObject("data");
                    // Server code 1 counts as success and is reported with HTTP_OK (200); any
                    // other code becomes HTTP_NO_CONTENT (204). In both cases an empty desc is
                    // replaced by a fixed default message.
                    if (json.getInt("code") == 1) {
                        Log.e("MiGameSDK", "***【Get Success】***" + sb.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(HttpURLConnection.HTTP_OK, data, "".equals(desc) ? "请求成功啦" : desc);
                            }
                        });
                    } else {
                        Log.e("MiGameSDK", "***【Get Success but wrong】***");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(HttpURLConnection.HTTP_NO_CONTENT, "".equals(desc) ? "请求出错,再试一次" : desc);
                            }
                        });
                    }


                } catch (final Exception e) {
                    // Malformed URLs, I/O errors and JSON errors such as a missing code or desc
                    // key all end here and are reported as 304.
                    e.printStackTrace();
                    Log.e("MiGameSDK", "***【Exception error】***");
                    // 304 解析出错
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(304, "解析错误");
                        }
                    });

                } finally {
                    if (null != isr || null != br) {
                        try {
                            isr.close();
                            br.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // This runs from finally, so an opened connection is disconnected on the early
                    // non-200 return as well as after reading.
                    if (null != con) con.disconnect();
                }
            }
        }).start();
    }

    /**
     * Shorthand that encrypts and signs the body.
     */
    public static void sendSynPost(final String url, JSONObject obj, HttpListener listener) {
        sendSynPost(url, obj, listener, true);
    }

    /**
     * Here the Handler is created directly in this method on the calling thread, with the same
     * Looper requirement as GET. When doNeedEnc is false, the JSON is sent as is and a null obj
     * sends an empty body; when it is true, even an empty payload is encrypted and wrapped.
     */
    public static void sendSynPost(final String url, final JSONObject obj, final HttpListener listener, final boolean doNeedEnc) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("MiGameSDK", "url：" + url);
                // As in the GET path, a null url ends the thread without any callback.
                if (url == null) return;
                HttpURLConnection con = null;
                BufferedReader br = null;
                InputStreamReader isr = null;
                try {
                    String outParams = "";
                    if (null != obj) {
                        outParams = obj.toString();
                    }
                    if (doNeedEnc) {
                        outParams = generateBodyParam(outParams);
                    }
                    URL cUrl = new URL(url);
                    con = (HttpURLConnection) cUrl.openConnection();
                    if (con instanceof HttpsURLConnection) {
                        final SSLContext sslContext = HttpSender.getSSLContext();
                        if (sslContext != null) {
                            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                            ((HttpsURLConnection) con).setSSLSocketFactory(socketFactory);
                            ((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
                        }
                    }
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Charset", "utf-8");
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    DataOutputStream out = new DataOutputStream(con.getOutputStream());
                    // Sent as UTF-8, as the Charset header says.
                    out.write(outParams.getBytes(charset));
                    out.flush();
                    out.close();
                    // The body is fully written and closed before the status is read; any non-200
                    // status is logged with its real code but reported as 404.
                    if (con.getResponseCode() != 200) {
                        Log.e("MiGameSDK", "url：" + url + "\n***【Post failed】***" + con);
                        Log.e("MiGameSDK", con.getResponseCode() + " ： rsp code");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(404, "网络开小差啦");
                            }
                        });
                        return;
                    }

                    InputStream is = con.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String temp;
                    while ((temp = br.readLine()) != null)
                        sb.append(temp);
                    final JSONObject json = new JSONObject(sb.toString());
                    final int code = json.getInt("code");
                    final String desc = json.getString("desc");

                    // Unlike the GET path, success passes the server's own code (1) and desc
                    // unchanged, with no default message, and failure passes the server's code
                    // instead of 204.
                    if (json.getInt("code") == 1) {
                        JSONObject data = null;

                        // getString turns a JSON null data field into the text "null", which marks
                        // a success with no payload; the listener then receives null data. Any
                        // other value is decrypted with the client private key and parsed. A
                        // missing key, a failed decrypt or a parse error goes to the 304 path.
                        String data_ = json.getString("data");
                        if (!"null".equals(data_)) {
                            final String wjsonData = RSAHelper.decryptByPrivateKey(data_, MiGameSdk.getInstance().getClientPrivateKey());
                            data = new JSONObject(wjsonData);
                            Log.e("MiGameSDK", "url：" + url + "\n***【Post Success】***");
                        }
                        final JSONObject finalData = data;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(code, finalData, desc);
                            }
                        });
                    } else {
                        Log.e("MiGameSDK", "url：" + url + "\n***【Post Success but wrong】***" + sb.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(code, desc);
                            }
                        });
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e("MiGameSDK", "url：" + url + "\n***【Exception error】***");
                    // 304 解析出错
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(304, "解析错误");
                        }
                    });
                } finally {
                    if (null != isr || null != br) {
                        try {
                            isr.close();
                            br.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (null != con) con.disconnect();
                }
            }
        }).start();
    }
}
