/*
 * Sets the JVM-wide proxyHost and proxyPort system properties from install4j's proxy lookup for a
 * URL, leaving them untouched when no proxy is found or anything is thrown.
 */
package com.io.files;

import com.install4j.runtime.installer.helper.versionspecific.ProxyHostInfo;
import com.install4j.runtime.installer.helper.versionspecific.VersionSpecificHelper;

import java.net.URL;

public class ProxySetup {
	private ProxySetup() {
	}

	public static void setProxyFromUrl(URL url) {
		try {
			ProxyHostInfo proxyHostInfo = VersionSpecificHelper.getProxyHostInfo(url);
			if (proxyHostInfo != null) {
				System.setProperty("proxyHost", proxyHostInfo.getHost());
				System.setProperty("proxyPort", String.valueOf(proxyHostInfo.getPort()));
			}
		} catch (Throwable t) {
		}
	}
}
