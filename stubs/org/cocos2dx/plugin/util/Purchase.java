// Stand-in for Google Play in-app billing (a billing service, not rebuilt here): one bought item.
package org.cocos2dx.plugin.util;

public class Purchase {

	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
