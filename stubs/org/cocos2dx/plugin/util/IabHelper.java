// Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers unpaid:
// setup succeeds, a purchase flow ends cancelled with no purchase, and nothing is owned. Results come
// back on the main thread, as the store's do. Only the tests, through paidPayload, make a flow paid.
package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String TAG = "IabHelper";

	/** The store's catalog: SKU to price. */
	private static final String CATALOG = "{\"coins_small\":\"$0.99\",\"coins_big\":\"$4.99\",\"no_ads\":\"$1.99\"}";

	/** What the user owns in the store, by SKU. */
	static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	/** Tests only: when set, a purchase flow is paid and the store hands back this developer payload. */
	static String paidPayload;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int requestCode = -1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		this.requestCode = requestCode;
		handler.post(() -> {
			if (owned.containsKey(sku)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
			} else if (paidPayload == null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			} else {
				Purchase purchase = new Purchase(sku, paidPayload);
				owned.put(sku, purchase);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
				new Inventory(new LinkedHashMap<String, Purchase>(owned))));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(() -> listener.onConsumeFinished(purchase, consume(purchase)));
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		handler.post(() -> {
			List<IabResult> results = new ArrayList<IabResult>();
			for (Purchase purchase : purchases) {
				results.add(consume(purchase));
			}
			listener.onConsumeMultiFinished(purchases, results);
		});
	}

	private IabResult consume(Purchase purchase) {
		if (owned.remove(purchase.getSku()) == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku());
	}

	/** The prices of the listed SKUs that the catalog knows, as a JSON object; null when it knows none. */
	public String getPrice(ArrayList<String> skus) {
		try {
			JSONObject catalog = new JSONObject(CATALOG);
			JSONObject prices = new JSONObject();
			for (String sku : skus) {
				if (catalog.has(sku)) {
					prices.put(sku, catalog.getString(sku));
				}
			}
			return prices.length() == 0 ? null : prices.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode);
		return requestCode == this.requestCode;
	}

	public void enableDebugLogging(boolean enable) {
		Log.i(TAG, "debug logging " + enable);
	}

	public void dispose() {
		Log.i(TAG, "disposed");
	}
}
