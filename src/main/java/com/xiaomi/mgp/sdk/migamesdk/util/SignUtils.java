package com.xiaomi.mgp.sdk.migamesdk.util;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs request objects for the SDK server with the app's key ("appkey" in the settings).
 */
public class SignUtils {

    /**
     * Puts "sign" into obj: the signature of its other fields, keyed by the app's key.
     */
    public static void encStr(JSONObject obj) throws JSONException {
        obj.remove("sign");
        obj.put("sign", sign(obj, MiGameSdk.getInstance().getParams().getString("appkey")));
    }

    /**
     * HMAC-SHA256, as hex, of "key=value" pairs of every field but "sign", sorted by key and
     * joined with "&". A nested object signs as its JSON text.
     */
    public static String sign(JSONObject obj, String appKey) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(obj.opt(key));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return StampUtils.hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign: " + e.getMessage(), e);
        }
    }
}
