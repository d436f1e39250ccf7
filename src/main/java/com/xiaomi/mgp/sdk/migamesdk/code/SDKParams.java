/*
 * Holds string settings given at construction and offers typed getters that parse the stored text
 * on each call.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK相关的参数类，使用了Map保存参数
 */
public class SDKParams {
    private Map<String, String> configMap = new HashMap<String, String>();

    public SDKParams(Map<String, String> params) {
        // A null map yields empty params; entries are copied, so later changes to the caller's map
        // do not show up here.
        if (params != null) {
            for (String key : params.keySet()) {
                configMap.put(key, params.get(key));
            }
        }
    }

    /**
     * 判断是是否含有某个Key
     *
     * @return 是否含有该Key
     */
    public boolean contains(String key) {
        return configMap.containsKey(key);
    }

    /**
     * @return 如果对应的键名没有这个值，返回null
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        // parseBoolean gives true only for "true" in any letter case; any other text, for example
        // "1" or "yes", gives false rather than null.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    /**
     * 对应的键名没有这个值时，拆箱null会抛出NullPointerException
     */
    public int getInt(String key) {
        String value = getString(key);
        return value == null ? null : Integer.parseInt(value);
    }

    /**
     * @return 如果对应的键名没有这个值，返回null
     */
    public Long getLong(String key) {
        String value = getString(key);
        // Non-numeric text throws NumberFormatException; only a missing or null-valued key yields
        // null.
        return value == null ? null : Long.parseLong(value);
    }

    /**
     * @return 如果对应的键名没有这个值，返回null
     */
    public String getString(String key) {
        if (contains(key)) {
            return configMap.get(key);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for (String key : configMap.keySet()) {
            ret.append(key);
            ret.append("=");
            ret.append(configMap.get(key));
            ret.append("\n");
        }
        return ret.toString();
    }
}
