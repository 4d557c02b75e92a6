/* Stands in for the installer runtime's VersionSpecificHelper (the maker's installer, not to be used): asks the JVM's proxy selector which proxy serves a URL. */
package com.install4j.runtime.installer.helper.versionspecific;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;

public class VersionSpecificHelper {
    private VersionSpecificHelper() {
    }

    /** The HTTP proxy for the URL, or null for a direct connection. */
    public static ProxyHostInfo getProxyHostInfo(URL url) throws Exception {
        ProxySelector selector = ProxySelector.getDefault();
        if (selector == null) return null;
        for (Proxy proxy : selector.select(url.toURI())) {
            if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                return new ProxyHostInfo(address.getHostString(), address.getPort());
            }
        }
        return null;
    }
}
