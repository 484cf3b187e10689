// Stand-in for the HTTP-DNS client: not the real SDK; resolves hosts with the JVM's resolver on a
// background thread and caches the first address of each.
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private final Map<String, String> resolved = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "httpdns-resolver");
        thread.setDaemon(true);
        return thread;
    });
    private volatile List<IPProbeItem> probeList = Collections.emptyList();
    private volatile List<String> preResolveHosts = Collections.emptyList();

    public HttpDnsService() {
    }

    public void setIPProbeList(List<IPProbeItem> list) {
        probeList = list == null ? Collections.<IPProbeItem>emptyList() : new ArrayList<>(list);
    }

    public List<IPProbeItem> getIPProbeList() {
        return probeList;
    }

    public void setPreResolveHosts(List<String> hosts) {
        preResolveHosts = hosts == null ? Collections.<String>emptyList() : new ArrayList<>(hosts);
    }

    public void refresh() {
        for (String host : preResolveHosts) {
            resolveInBackground(host);
        }
    }

    public String getIpByHostAsync(String host) {
        if (host == null) {
            return null;
        }
        String ip = resolved.get(host);
        if (ip == null) {
            resolveInBackground(host);
        }
        return ip;
    }

    private void resolveInBackground(final String host) {
        if (host == null || host.isEmpty()) {
            return;
        }
        executor.execute(() -> {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                if (addresses.length > 0) {
                    resolved.put(host, addresses[0].getHostAddress());
                }
            } catch (UnknownHostException | SecurityException e) {
                // Hosts that do not resolve are skipped.
            }
        });
    }
}
