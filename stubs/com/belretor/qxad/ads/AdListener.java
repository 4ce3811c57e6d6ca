// Stand-in for the QX ad SDK (an ad service, not rebuilt here): the callbacks of one ad.
package com.belretor.qxad.ads;

import com.belretor.qxad.data.AdBase;

public interface AdListener {
	void onAdLoadSucceeded(AdBase adBase);

	void onAdNoFound(AdBase adBase);

	void onAdError(AdBase adBase, String msg, Exception throwable);

	void onAdClicked(AdBase adBase);

	void onAdClosed(AdBase adBase);

	void onAdShow(AdBase adBase);

	void onRewarded(AdBase adBase);
}
