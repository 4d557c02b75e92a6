/* Stands in for the installer runtime's ProxyHostInfo (the maker's installer, not to be used): a proxy's host and port. */
package com.install4j.runtime.installer.helper.versionspecific;

public class ProxyHostInfo {
    private final String host;
    private final int port;

    public ProxyHostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
