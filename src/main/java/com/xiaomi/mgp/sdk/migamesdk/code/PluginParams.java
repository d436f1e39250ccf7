package com.xiaomi.mgp.sdk.migamesdk.code;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来传递插件中配置的参数和信息
 */
public class PluginParams {

    private Map<Integer, MIPay>  payPlugins  = new HashMap<Integer, MIPay>();
    private Map<Integer, MIUser> userPlugins = new HashMap<Integer, MIUser>();

    /**
     * 通过JSON配置，按类名创建支付和登录插件
     * @param platform
     */
    public PluginParams(JSONObject platform) {
        // Both arrays are fetched before either loop runs. A missing array or a plugin that
        // cannot be created fails the whole settings, so MiGameSdk.init reports it.
        try {

            JSONArray payArray = platform.getJSONArray("payPlugin");

            JSONArray userArray = platform.getJSONArray("loginPlugin");

            for(int i = 0; i < payArray.length(); i++){

                JSONObject pay = payArray.getJSONObject(i);
                int payCode = pay.getInt("code");
                Class payClass = Class.forName(pay.getString("name"));
                // A repeated code overwrites the earlier plugin. A class that does not implement
                // MIPay throws ClassCastException.
                payPlugins.put(payCode, (MIPay)payClass.newInstance());
            }

            for(int i = 0; i < userArray.length(); i++){

                JSONObject user = userArray.getJSONObject(i);
                int userCode = user.getInt("code");
                Class userClass = Class.forName(user.getString("name"));
                // Same rules as the pay loop: the last entry for a code wins.
                userPlugins.put(userCode, (MIUser) userClass.newInstance());
            }


        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Map<Integer, MIPay> getPayPlugins() {

        return payPlugins;
    }

    public Map<Integer, MIUser> getUserPlugins() {
        return userPlugins;
    }
}
