/*
 * Connects the plugin framework's ads interface to the QXSdkADHelper singleton. The constructor
 * registers the adapter with PluginWrapper as a listener and gives the helper the activity and
 * this adapter. showAds and hideAds turn the numeric "type" entry into a helper call. Resume,
 * pause and destroy events go to SDKAgent. Several other interface methods are empty or return
 * null or false.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.belretor.qxad.SDKAgent;

import java.util.Hashtable;

public class AdsAdapter implements InterfaceAds, PluginListener {

    private static final String TAG = "AdsAdapter";

    /**
     * The context must be an Activity, because it is cast before being handed to the helper; a
     * different Context type throws ClassCastException here.
     */
    public AdsAdapter(Context context)
    {
        Log.i(TAG, "ads adapter is init");
        PluginWrapper.addListener(this);
        QXSdkADHelper.getInstance().init((Activity) context, this);
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo)
    {
    }

    /**
     * Reads "type" and "info" from adsInfo. A missing or non-numeric type makes parseInt throw;
     * the exception is caught and logged, so no ad is shown. For example, type "1" with info "x"
     * shows an interstitial for position id "x", while type "7" matches no case and does nothing.
     */
    public void showAds(Hashtable<String, String> adsInfo, int pos)
    {
        final String s_type = adsInfo.get("type");
        final String s_info = adsInfo.get("info");
        try{
            int type = Integer.parseInt(s_type);
            // 0: banner, 1: interstitial, 2: video, 3: native
            switch(type){
                case 0:
                    QXSdkADHelper.getInstance().showBannerAd(true);
                    break;
                case 1:
                    QXSdkADHelper.getInstance().showInterstitialAd(s_info);
                    break;
                case 2:
                    QXSdkADHelper.getInstance().showVideoAd();
                    break;
                case 3:
                    QXSdkADHelper.getInstance().showNative();
                    break;
            }
        }catch(Exception e){
            Log.e(TAG, "Error when show Ads:" + adsInfo.toString(), e);
        }
    }

    /**
     * Only type 0, the banner, has a hide action, so a type such as "2" is ignored. A bad type is
     * logged as in showAds.
     */
    public void hideAds(Hashtable<String, String> adsInfo)
    {
        final String s_type = adsInfo.get("type");
        try{
            int type = Integer.parseInt(s_type);
            switch(type){
                case 0:
                    QXSdkADHelper.getInstance().showBannerAd(false);
                    break;
            }
        }catch(Exception e){
            Log.e(TAG, "Error when hide Ads:" + adsInfo.toString(), e);
        }
    }

    public void queryPoints()
    {
    }

    public void spendPoints(int points) 
    {
    }

    public void setDebugMode(boolean debug)
    {
    }

    public String getSDKVersion()
    {
        return null;
    }

    public String getPluginVersion()
    {
        return null;
    }
    
    /**
     * Reports whether the ad SDK has a cached video, through the helper.
     */
    public boolean checkCacheVideoAd()
    {
        return QXSdkADHelper.getInstance().checkHasVideo();
    }

    public void exitGame(){
    }

    @Override
    public void onCreate(Activity activity){}
    @Override
    public void onStart(Activity activity){
    }
    @Override
    public void onStop(Activity activity){}
    /**
     * Resume, pause and destroy pass the same activity to SDKAgent; the other lifecycle hooks do
     * nothing.
     */
    @Override
    public void onResume(Activity activity){
        SDKAgent.onResume(activity);
    }
    @Override
    public void onPause(Activity activity){
        SDKAgent.onPause(activity);
    }
    @Override
    public void onDestroy(Activity activity){
        SDKAgent.onDestroy(activity);
    }
    @Override
    public void onRestart(Activity activity){}
    @Override
    public void onNewIntent(Activity activity, Intent intent){}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Returns false, reporting the key event as not handled here.
        return false;
    }
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
