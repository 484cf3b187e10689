/*
 * Keeps the server-provided GlobalBean in a singleton and answers UI and network questions from
 * it. The constructor installs an empty bean with an empty phone-code list and agreement, so the
 * getters can run before init. init() replaces the bean, marks the static initialized flag, pushes
 * the API and stats domains into DomainConfig and, when the bean enables HttpDns, sets the
 * resolver's probe and pre-resolve lists. Most feature switches count as on only when the bean
 * holds the string "1". Area-code lookup maps the SIM country to a dial code and accepts it only
 * if the bean's phone-code list contains it.
 */
package com.melretec.ossdk.agent.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;
import com.melretec.ossdk.agent.network.DomainConfig;
import com.melretec.ossdk.agent.network.OrderService;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.ResourceLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigManager {

    private GlobalBean globalBean;
    /**
     * Static, so it stays true after init even if the singleton is looked up again; it is never
     * reset.
     */
    private static boolean initialized = false;
    /**
     * Never assigned here, so it keeps the int default of 0 and selects the email hint.
     */
    private int hintType;

    private ConfigManager() {
        globalBean = new GlobalBean();
        globalBean.phonecode = new ArrayList<>();
        globalBean.agreement = new GlobalBean.Agreement();
    }

    private static class SingletonHolder {
        public static ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Must run before the domain-dependent network calls, because it is what sets the domains in
     * DomainConfig.
     */
    public void init(GlobalBean globalBean) {
        this.globalBean = globalBean;
        initialized = true;
        //HttpDns 初始化
        DomainConfig.ApiDomainSetter.setDomain(globalBean.apiDomain);
        DomainConfig.TjDomainSetter.setDomain(globalBean.tjDomain);

        if (isHttpDnsEnabled()) {
            // The HttpDns setup runs only when the domain read back from the setter differs from
            // the configured API domain.
            if (!DomainConfig.ApiDomainSetter.getDomain().equals(globalBean.apiDomain)) {
                HttpDnsService httpdns = OrderService.getInstance().getHttpDnsService();
                if (httpdns != null) {
                    List<IPProbeItem> ipProbeItemList = new ArrayList<>();
                    // Probes the API host on the HTTPS port 443, and the same domain is listed for
                    // pre-resolution before the resolver is refreshed.
                    IPProbeItem ipProbeItem = new IPProbeItem(ConfigReader.getHost(globalBean.apiDomain), 443);
                    ipProbeItemList.add(ipProbeItem);
                    httpdns.setIPProbeList(ipProbeItemList);
                    List<String> hosts = new ArrayList<>(Arrays.asList(globalBean.apiDomain));
                    httpdns.setPreResolveHosts(hosts);
                    OrderService.getInstance().refreshHttpDns();
                }
            }
        }
    }

    /**
     * Maps 0 to the email hint, 1 to the phone hint and 2 to the phone-or-email hint; any other
     * value looks up a resource with an empty name.
     */
    public int getAccountHintResId() {
        if (this.hintType == 0) {
            return ResourceLib.getStringId("fyos_eg_email");
        } else if (this.hintType == 1) {
            return ResourceLib.getStringId("fyos_please_input_phone_num");
        } else if (this.hintType == 2) {
            return ResourceLib.getStringId("fyos_please_input_num_or_email");
        } else {
            return ResourceLib.getStringId("");
        }
    }


    public boolean isAgreementAccepted() {
        if (globalBean == null || globalBean.agreement == null) return false;
        return "1".equals(globalBean.agreement.status);
    }

    public String getAgreementUrl() {
        if(globalBean == null || globalBean.agreement == null) {
            return "";
        } else {
            return globalBean.agreement.url;
        }
    }

    public String getAreaCodeJson() {
        // An empty JSON string from the bean is replaced by "{}", so callers always get parsable
        // JSON.
        if (globalBean == null || globalBean.getAreaCodeJson().isEmpty()) {
            return "{}";
        } else {
            return globalBean.getAreaCodeJson();
        }
    }

    public List<AreaCode> getPhoneCodes() {
        if (globalBean == null || globalBean.phonecode == null) {
            return new ArrayList<>();
        } else {
            // Returns the bean's own list, not a copy, so changes made by the caller show up here.
            return globalBean.phonecode;
        }
    }

    public String getMobile() {
        if (globalBean == null) {
            return "";
        } else {
            // Returns the raw mobile field, which isMobileEnabled also reads as an on/off flag.
            return globalBean.mobile;
        }
    }

    public boolean isMobileEnabled() {
        if (globalBean == null) return false;
        return "1".equals(globalBean.mobile);
    }

    public boolean isPasswordEnabled() {
        if (globalBean == null) return false;
        return "1".equals(globalBean.password);
    }

    public boolean isFloatingEnabled() {
        if (globalBean == null) return false;
        return "1".equals(globalBean.floating);
    }

    /**
     * Limits the value to "0", "1" or "2"; null or any other value yields "0".
     */
    public String getBindTips() {
        if (globalBean != null) {
            if ("0".equals(globalBean.bindtips)) {
                return "0";
            } else if ("1".equals(globalBean.bindtips)) {
                return "1";
            } else if ("2".equals(globalBean.bindtips)) {
                return "2";
            }
        }
        return "0";
    }

    public String getDefaultAreaCode(Context context) {
        // With no phone codes configured, the resource default is returned without reading the
        // SIM.
        if (globalBean == null || globalBean.phonecode == null || globalBean.phonecode.isEmpty()) {
            return ResourceLib.getStringFormResouse("fyos_area");
        }

        String currentAreaCode = getAreaCodeFromSim(context);
        // The SIM-derived code is used only if the server list contains it. For example, SIM "TW"
        // gives "+886", which is returned only when some entry has code "+886"; otherwise the
        // "fyos_area" resource is returned.
        for (AreaCode code : globalBean.phonecode) {
            if (code.code.equals(currentAreaCode)) {
                return code.code;
            }
        }
        return ResourceLib.getStringFormResouse("fyos_area");
    }

    public String getAreaCodeFromSim(Context context) {
        // TelephonyManager 获得SimCountryIso
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Requires a device with telephony service; on a device without it, getSystemService may
        // give null.
        String simCountryIso = telephonyManager.getSimCountryIso();

        if (simCountryIso == null) {
            return ResourceLib.getStringFormResouse("fyos_area");
        }
        // Lowercased so that "TW" and "tw" match the same case.
        simCountryIso = simCountryIso.toLowerCase();

        switch (simCountryIso) {
            case "tw":
                return "+886";
            case "hk":
                return "+852";
            case "mo":
                return "+853";
            case "my":
                return "+60";
            case "sg":
                return "+65";
            case "cn":
                return "+86";
            default:
                // Unknown countries get the "fyos_area_code" resource, which getDefaultAreaCode
                // still checks against the server list.
                return ResourceLib.getStringFormResouse("fyos_area_code");
        }
    }

    public boolean isHttpDnsEnabled() {
        if (globalBean == null) return false;
        return "1".equals(globalBean.httpDns);
    }

}
