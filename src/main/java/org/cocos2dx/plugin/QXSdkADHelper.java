/*
 * A lazily created singleton that stores the activity and the AdsAdapter given to init, and turns
 * ad requests into SDKAgent calls. Its adListener is passed with video requests and turns SDK
 * events into AdsWrapper results: code 0 for loaded, 9 for no ad or an error, 1 for shown or
 * closed. Rewards go through onPlayerGetPoints. init should run before the show calls, because
 * each of them passes the stored activity.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belretor.qxad.SDKAgent;
import com.belretor.qxad.ads.AdListener;
import com.belretor.qxad.data.AdBase;

public class QXSdkADHelper {
    private static String TAG = "QXSdkADHelper";
    private static  QXSdkADHelper instance = null;
    Activity mActivity = null;
    AdsAdapter mAdapter = null;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static QXSdkADHelper getInstance(){
        if (instance == null){
            instance = new QXSdkADHelper();
        }
        return instance;
    }

    /**
     * Each call replaces the stored activity and adapter; AdsAdapter's constructor makes this
     * call.
     */
    public void init(Activity activity, AdsAdapter adapter){
        mActivity = activity;
        mAdapter = adapter;
    }

    //广告插屏
    public void showInterstitialAd(String posId){
        SDKAgent.showInterstitial(mActivity, posId);
    }

    //SDKAgent.showBanner(Activity activity, int align)
    public void showBannerAd(boolean isShow){
        if (isShow) {
            SDKAgent.showBanner(mActivity, 16);
        }else{
            SDKAgent.hideBanner(mActivity);
        }
    }

    //SDKAgent.hasVideo(); 返回值为是否有缓存视频
    public boolean checkHasVideo(){
        return SDKAgent.hasVideo();
    }

    //SDKAgent.showVideo(Activity activity，AdListener adListener); adListener参考视频广告回调
    public void showVideoAd(){
        SDKAgent.showVideo(mActivity, adListener);
    }

    //SDKAgent.showNative(Activity activity, int width, int height, int x, int y)
    public void showNative(){
        // The native ad gets a fixed size of 320 by 250 with x and y of -1, whatever screen size
        // is logged here.
        DisplayMetrics dis = mActivity.getResources().getDisplayMetrics();
        int width = dis.widthPixels;
        int height = dis.heightPixels;
        Log.i("dev debug", "width pixels =====" + width);
        Log.i("dev debug", "height pixels =====" + height);
        SDKAgent.showNative(mActivity, 320, 250, -1, -1);
    }

    public AdListener adListener = new AdListener() {
        /**
         * 广告加载成功的回调方法
         * @param adBase 广告数据。
         */
        @Override
        public void onAdLoadSucceeded(AdBase adBase) {
            Log.i(TAG, "adLoadSucceeded");
            AdsWrapper.onAdsResult(mAdapter, 0, "adLoadSucceeded", 1);
        }
        /**
         * 无广告时触发
         */
        @Override
        public void onAdNoFound(AdBase adBase){
            Log.d(TAG, "no ad found -----");
            AdsWrapper.onAdsResult(mAdapter, 9, "noAdFound", 1);
        }

        /**
         * 广告出错时触发
         * @param throwable 出错时Throwable对象
         * @param msg       错误信息
         */
        @Override
        public void onAdError(AdBase adBase, String msg, Exception throwable){
            Log.d(TAG, "ad error: " + msg, throwable);
            // An error is reported to AdsWrapper the same way as no ad found, with code 9 and
            // "noAdFound".
            AdsWrapper.onAdsResult(mAdapter, 9, "noAdFound", 1);
        }

        /**
         * 广告点击时回调
         */
        @Override
        public void onAdClicked(AdBase adBase){
            // Clicks are only logged and are not reported to AdsWrapper.
            Log.i(TAG, "ad click");
        }

        /**
         * 广告关闭时回调
         */
        @Override
        public void onAdClosed(AdBase adBase){
            Log.d(TAG, "onAdClosed");
            AdsWrapper.onAdsResult(mAdapter, 1, "adClose", 1);
        }

        /**
         * 广告播放成功回调
         */
        @Override
        public void onAdShow(AdBase adBase){
            Log.i(TAG, "adShown");
            AdsWrapper.onAdsResult(mAdapter, 1, "adShown", 1);
        }

        /**
         * 视频激励回调
         */
        @Override
        public void onRewarded(AdBase adBase){
            // Rewards are reported through onPlayerGetPoints with a fixed value of 15 rather than
            // through onAdsResult.
            AdsWrapper.onPlayerGetPoints(mAdapter, 15, "ad Video closed", 1);
        }
    };
}
