/*
 * Runs Google Play in-app billing through IabHelper and reports outcomes through payResult, which
 * sends IAPWrapper a code (0 for success, 1 for failure) and a message. Calls must come in order.
 * The constructor stores the activity and the instance in static fields. configDeveloperInfo then
 * creates the helper on the main thread and starts asynchronous setup. Only after setup succeeds
 * does purchaseReady let payForProduct launch a purchase. The purchase listener consumes
 * consumable items or reports non-consumables at once, and recovers already-owned items through an
 * inventory query. onActivityResult hands the purchase result back to the helper, and onDestroy
 * disposes it.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.plugin.util.Base64;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;

public class IAPManager implements InterfaceIAP, PluginListener {

	private static final String LOG_TAG = "IAPGooglePay";
	private static boolean bDebug = false;

	/**
	 * These fields are static so the static payResult and the JS calls can reach them; each new
	 * IAPManager overwrites mContext and mAdapter.
	 */
	private static Activity mContext = null;
	private static IAPManager mAdapter = null;
	/**
	 * Set true only when setup succeeds; payForProduct refuses every purchase until then.
	 */
	private static Boolean purchaseReady = false;
	/**
	 * Holds the SKU of the purchase in progress. It is cleared once a matching purchase is bought
	 * or found, and the already-owned recovery path reads it.
	 */
	private static String mCurrentSKUForQuery = null;
	/**
	 * Records whether the current item skips consumption; each payForProduct call sets it from the
	 * "NonConsumable" entry.
	 */
	private static Boolean mPurchaseNonConsumable = false;
	
	/*IAP PART*/
	// The helper object
	IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Logs whatever bDebug is set to, and also prints the stack trace.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Logs only after setDebugMode(true) has been called.
	 */
	protected static void LogD(String msg) {
		if (IAPManager.bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * The context must be an Activity. No billing work starts until configDeveloperInfo supplies
	 * the key.
	 */
	public IAPManager(Context context) {

		mContext = (Activity) context;
		mAdapter = this;
		PluginWrapper.addListener(this);
	}

	/**
	 * The "IAPID" entry is the key passed to IabHelper. Setup is posted to the main thread, so
	 * exceptions thrown later inside initWithKey are not caught by this try.
	 */
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		try {
			final String key = cpInfo.get("IAPID");
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					initWithKey(key);
				}
			});
		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}
	}

	/**
	 * Replaces any existing helper with a new one for the key. When setup succeeds, it marks
	 * purchasing as ready and asks the JS side to fetch the price list.
	 */
	private void initWithKey(String key) {
		// try to create, would be reset if already have it
		mHelper = new IabHelper(mContext, key);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					IAPManager.payResult(1,
							"Problem setting up in-app billing: " + result);
					return;
				}

				// The helper may have been disposed by onDestroy while setup was still running.
				if (mHelper == null) {
					IAPManager.payResult(1, "Purchase has been disposed.");
					return;
				}
				// have correctly connected to Google Play, now we can set
				// having inited to true
				purchaseReady = true;
				PluginHelper.doJScript(IAPManager.mContext, "vee.IAPMgr.getServicePriceList();");
			}
		});
	}

	// Get non-consumable products which have been bought before
	private void getNonConsumableProductIDs() {
		if (mHelper != null) {
			mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if (mHelper == null) {
						IAPManager.payResult(1, "Purchase has been disposed.");
						return;
					}

					if (result.isFailure()) {
						IAPManager.payResult(1, "Failed to query inventory: " + result);
						return;
					} 
					
					// Joins all owned SKUs with commas and reports them as success. For example,
					// owned "a" and "b" give "a,b", and an empty inventory reports an empty
					// string.
					String id;
					StringBuilder resultBuilder = new StringBuilder();
					List<String> idList = inv.getAllOwnedSkus();
					int len = idList.size();
					for(int i = 0; i < len; ++i) {
						id = idList.get(i);
						resultBuilder.append(id);
						if (i != len - 1) {
							resultBuilder.append(",");
						}
					}

					IAPManager.payResult(0, resultBuilder.toString());
				}
			});
		}
	}
	
	/**
	 * Queries the inventory and consumes every purchase in it. payResult(0, "") is sent as soon as
	 * the query is started, without waiting for the consume results.
	 */
	private void removeAllBoughtProducts() {
		if (this.mHelper != null) {
			this.mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if (inv != null) {
						mHelper.consumeAsync(inv.getAllPurchases(), new IabHelper.OnConsumeMultiFinishedListener() {
							public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
								// Starts true and is ANDed with each result, so one failure makes
								// it false; an empty results list leaves it true.
								boolean finalres = true;
								for (IabResult r : results) {
									finalres &= r.isSuccess();
								}

								if (finalres) {
									IAPManager.LogD("All bought products Cleared");
								}
							}
						});
					}
				}
			});
			IAPManager.payResult(0, "");
		}
	}
	
	/**
	 * Three checks run in order: the helper exists, the network is up, and setup has finished. The
	 * first check that fails is reported and nothing is launched. The purchase itself starts on
	 * the main thread.
	 */
	public void payForProduct(Hashtable<String, String> info) {
		if (this.mHelper == null) {
			payResult(1, "Purchase is not initialized or has been disposed.");
			return;
		}

		if(!networkReachable()) {
			payResult(1, "Network Unavailable.");
			return;
		}

		if(!purchaseReady){
			payResult(1, "Purchase plugin is not ready.");
			return;
		}
		final Hashtable<String, String> productInfo = info;
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				String productID = productInfo.get("ProductID");
				/* Use "Restore" to get all non-consumable products of this user */
				if (productID.equals("Restore")){
					getNonConsumableProductIDs();
					return;
				}

				mCurrentSKUForQuery = productID;
				final String isNonConsumable = productInfo.get("NonConsumable");
				// Only the exact string "true" marks the item as non-consumable; a missing entry
				// or "TRUE" counts as consumable.
				mPurchaseNonConsumable = (isNonConsumable != null && isNonConsumable.equals("true")) ? true : false;
				// verifyDeveloperPayload later requires this same payload string on the returned
				// purchase.
				mHelper.launchPurchaseFlow(mContext,
					mCurrentSKUForQuery, RC_REQUEST,
					mPurchaseFinishedListener, "examplestudiopayload");
			}
		});
	}

	/**
	 * Used only for the already-owned case. It finds the purchase for mCurrentSKUForQuery and
	 * either consumes it or reports its SKU. If the SKU is null or absent from the inventory, no
	 * result is reported.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				payResult(1, "Purchase has been disposed.");
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				payResult(1, "Failed to query inventory: " + result);
				return;
			}

			if (mCurrentSKUForQuery != null) {
				Purchase foundPurchase = inventory.getPurchase(mCurrentSKUForQuery);
				if (foundPurchase != null) {
					mCurrentSKUForQuery = null;

					if (!mPurchaseNonConsumable) {
						// Start consuming.
						mHelper.consumeAsync(foundPurchase, mConsumeFinishedListener);
					}
					else {
						payResult(0, foundPurchase.getSku());
					}
				}
			}
		}
	};

	// called when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success it reports the consumed purchase's SKU, for example "coins100" after buying a
		// consumable; on failure it reports the result text.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				payResult(1, "Purchase has been disposed.");
				return;
			}

			if (result.isSuccess()) {
				payResult(0, purchase.getSku());
			} else {
				payResult(1, "Error while consuming: " + result);
			}
		}
	};

	// called when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Any failure other than already-owned is reported at once; already-owned hands the flow
		// to mGotInventoryListener. A successful purchase must carry the expected payload before
		// it is consumed or reported.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogD("Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				payResult(1, "Purchase has been disposed.");
				return;
			}

			if (result.isFailure()) {
				// if product is already owned 
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					//query itemSKU which is already purchased
					mHelper.queryInventoryAsync(mGotInventoryListener);
					return;
				}
				payResult(1, "Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				payResult(1, "Error purchasing. Authenticity verification failed.");
				return;
			}
			mCurrentSKUForQuery = null;
			if (!mPurchaseNonConsumable) {
				// 	if this item is consumable, consume it
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			else {
				payResult(0, purchase.getSku());
			}
		}
	};

	/**
	 * Splits keyStr on ";" into SKUs, so "a;b" becomes [a, b], and fetches their prices on a
	 * separate thread. Without a helper, it tells the JS side to remove its loading indicator and
	 * clear its price fields.
	 */
	public void getPriceStr(String keyStr) {
		if (mHelper == null) {
			PluginHelper.doJScript(IAPManager.mContext, "vee.PopMgr.removeLoading(); vee.IAPMgr.priceId = null; vee.IAPMgr.priceLab = null;");
			return;
		}

		Log.i("dev debug", "key str====" + keyStr);
		String[] keyList = keyStr.split(";");
		final ArrayList<String> list = new ArrayList<String>();
		for(int i = 0 ; i < keyList.length; i++) {
			list.add(keyList[i]);
		}
		Thread ti = new Thread(new Runnable() {
			public void run() {
				String price = mHelper.getPrice(list);
				Log.i("dev debug", "price list===" + price);
				// A null or empty price string sends nothing to JS.
				if (price == null || price.isEmpty()) {
					return;
				}
				// Base64 encoding keeps quotes and other characters in the price text from
				// breaking the single-quoted JS string built next.
				price = Base64.encode(price.getBytes());
				String jsCmd = "vee.IAPMgr.setIapPriceList('" + price + "');";
				PluginHelper.doJScript(IAPManager.mContext, jsCmd);
			}});
		ti.start();
	}

	/**
	 * The flag reaches the helper only if one exists now; initWithKey does not apply it to a
	 * helper created later.
	 */
	public void setDebugMode(boolean debug) {
		IAPManager.bDebug = debug;
		if (null != mHelper) {
			mHelper.enableDebugLogging(IAPManager.bDebug);
		}
	}

	public String getSDKVersion() {
		return "Unknown version";
	}

	public String getPluginVersion() {
		return "0.1.0";
	}

	/**
	 * Returns false when there is no active network or when the lookup throws.
	 */
	private boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			LogE("Fail to check network status", e);
		}
		LogD("NetWork reachable : " + bRet);
		return bRet;
	}

	/**
	 * Uses the static mAdapter, so each result is attributed to the most recently constructed
	 * IAPManager.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// Only an exact match with the payload given to launchPurchaseFlow passes.
		return payload.equals("examplestudiopayload");
	}

	/**
	 * With no helper, the result is reported as handled. Otherwise the helper decides; for the
	 * purchase request code, this finishes the flow and calls mPurchaseFinishedListener.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		boolean handled;
		if (mHelper == null) {
			handled = true;
		} else {
			LogD("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
			handled = mHelper.handleActivityResult(requestCode, resultCode, data);
			if (handled) {
				LogD("handled = TRUE");
			} else {
				LogD("handled = FALSE");
			}
		}

		return handled;
	}
	
	/************************** Extension Methods ********************************/

	public void onCreate(Activity activity) {}
	public void onStart(Activity activity) {}
	public void onStop(Activity activity) {}
	public void onResume(Activity activity) {}
	public void onPause(Activity activity) {}
	/**
	 * Disposes and drops the helper; callbacks that arrive afterwards see mHelper as null and
	 * report "Purchase has been disposed."
	 */
	public void onDestroy(Activity activity) {
		if (mHelper != null) {
			mHelper.dispose();
		}

		mHelper = null;
	}
	public void onRestart(Activity activity) {}
	public void onNewIntent(Activity activity, Intent intent) {}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
