/*
 * Parses the global config object that OrderService.attach receives into public fields.
 * getAreaCodeJson rebuilds the phone codes as a single code-to-name JSON object. Nothing here
 * validates values, so readers must handle missing ones.
 */
package com.melretec.ossdk.agent.manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The global config the server hands out at init. Switches are "1" for on.
 */
public class GlobalBean {
    public String apiDomain;
    public String tjDomain;
    public String httpDns;
    public String mobile;
    public String password;
    public String floating;
    public String bindtips;
    public List<AreaCode> phonecode;
    public Agreement agreement;

    public static class Agreement {
        public String status;
        public String url;
    }

    public static GlobalBean fromJson(JSONObject json) {
        GlobalBean bean = new GlobalBean();
        // A missing key leaves its field null, because of the null fallback. The agreement fields
        // below behave differently and read as empty strings.
        bean.apiDomain = json.optString("apiDomain", null);
        bean.tjDomain = json.optString("tjDomain", null);
        bean.httpDns = json.optString("httpDns", null);
        bean.mobile = json.optString("mobile", null);
        bean.password = json.optString("password", null);
        bean.floating = json.optString("floating", null);
        bean.bindtips = json.optString("bindtips", null);
        JSONArray codes = json.optJSONArray("phonecode");
        // phonecode stays null when the key is absent and becomes an empty list for an empty
        // array; getAreaCodeJson returns "" in both cases.
        if (codes != null) {
            bean.phonecode = new ArrayList<>();
            for (int i = 0; i < codes.length(); i++) {
                AreaCode code = new AreaCode();
                code.code = codes.optJSONObject(i).optString("code");
                code.name = codes.optJSONObject(i).optString("name");
                bean.phonecode.add(code);
            }
        }
        JSONObject agreementJson = json.optJSONObject("agreement");
        if (agreementJson != null) {
            bean.agreement = new Agreement();
            // optString without a fallback gives "", so a missing status or url never reads as
            // null.
            bean.agreement.status = agreementJson.optString("status");
            bean.agreement.url = agreementJson.optString("url");
        }
        return bean;
    }

    /**
     * The phone codes as a JSON object of code to name, "" when there are none.
     */
    public String getAreaCodeJson() {
        if (phonecode == null || phonecode.isEmpty()) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            // A repeated code keeps its last name because put replaces the entry; for example,
            // +886 A followed by +886 B gives {"+886":"B"}.
            for (AreaCode code : phonecode) {
                json.put(code.code, code.name);
            }
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
