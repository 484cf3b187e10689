// Stand-in for the HTTP-DNS client: not the real SDK; resolves the listed hosts with the JVM's
// resolver on a background thread and caches the first address of each.
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private final Map<String, String> resolved = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<IPProbeItem> probeList = new ArrayList<>();
    private List<String> preResolveHosts = new ArrayList<>();

    public void setIPProbeList(List<IPProbeItem> list) {
        probeList = new ArrayList<>(list);
    }

    public void setPreResolveHosts(List<String> hosts) {
        preResolveHosts = new ArrayList<>(hosts);
    }

    /**
     * Resolves with the JVM's system resolver and keeps only the first address; the real client
     * asks its HTTP DNS servers instead.
     */
    public void refresh() {
        for (final String host : preResolveHosts) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        resolved.put(host, InetAddress.getAllByName(host)[0].getHostAddress());
                    } catch (UnknownHostException e) {
                        // A host that does not resolve is skipped.
                    }
                }
            });
        }
    }
}
