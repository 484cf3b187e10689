/*
 * Two static holders resolve request addresses. The API domain falls back to the game's configured
 * server URL while it is unset or empty. The statistics domain falls back to the API domain, so
 * events and logs follow the API server until a separate domain is set.
 */
package com.melretec.ossdk.agent.network;

import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.ConfigReader;
import com.melretec.ossdk.agent.util.SdkConfig;

/**
 * The server's addresses: the game's setting until the global config names others.
 */
public class DomainConfig {

    public static class ApiDomainSetter {
        private static String domain;

        public static void setDomain(String apiDomain) {
            domain = apiDomain;
        }

        public static String getDomain() {
            if (domain == null || domain.isEmpty()) {
                // The fallback is read on every call with no caching, so setting null or ""
                // returns to it at once.
                return ConfigReader.getValue(OSApplication.sContext, SdkConfig.serverUrlKey);
            }
            return domain;
        }

        public static String getFloatMenuUrl() {
            // A domain D gives D/sdk/menu; when D has fallen back, so has this address.
            return getDomain() + "/sdk/menu";
        }
    }

    /**
     * The statistics address, where events and logs go.
     */
    public static class TjDomainSetter {
        private static String domain;

        public static void setDomain(String tjDomain) {
            domain = tjDomain;
        }

        public static String getDomain() {
            return domain == null || domain.isEmpty() ? ApiDomainSetter.getDomain() : domain;
        }
    }
}
