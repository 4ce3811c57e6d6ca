/*
 * Bridges game calls to the platform SDK: each entry point runs on the activity's UI thread,
 * builds an SDKResponse and hands it to the matching SDKBaseCallback method. Most calls simply
 * report SUCCESS; init, pay and checkLogin do real work. Init starts data tracking and, for
 * single-player builds, loads or creates a saved uuid. Pay and checkLogin either answer locally
 * for the "obdavex" platform or go through a request whose callback reshapes the server reply.
 * Login results are copied into the shared SDKUser, whose uuid and username feed the data reports,
 * which are gated by the data switch "1".
 */
package com.obdavex.youli.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdavex.youli.android.api.FYData;
import com.obdavex.youli.android.api.FYDataInitInfo;
import com.obdavex.youli.sdk.base.bean.SDKDataInfo;
import com.obdavex.youli.sdk.base.bean.SDKInitInfo;
import com.obdavex.youli.sdk.base.bean.SDKPayInfo;
import com.obdavex.youli.sdk.base.bean.SDKUser;
import com.obdavex.youli.sdk.base.config.SDKConfig;
import com.obdavex.youli.sdk.base.helper.SDKFileUtil;
import com.obdavex.youli.sdk.base.helper.SDKIdUtil;
import com.obdavex.youli.sdk.base.helper.SDKUtils;
import com.obdavex.youli.sdk.base.listener.SDKBaseCallback;
import com.obdavex.youli.sdk.base.listener.SDKRequestCallback;
import com.obdavex.youli.sdk.base.service.SDKLoginRequest;
import com.obdavex.youli.sdk.base.service.SDKPayRequest;
import com.obdavex.youli.sdk.base.service.SDKResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKBase {

    /**
     * Receives every result; this class hands results back only through it, never through return
     * values.
     */
    private SDKBaseCallback baseCallback;
    /**
     * Analytics client; it is only used when FY_DATA_SWITCH is "1", apart from the device id
     * lookup.
     */
    private FYData fydata;
    /**
     * Shared user record filled by checkLogin and read by the data reporting methods, so those
     * reports depend on a prior successful login check.
     */
    private SDKUser user;

    public SDKBase(final SDKBaseCallback baseCallback) {
        this.baseCallback = baseCallback;
        // fyData
        this.fydata = FYData.getInstance();
        // Logging is switched on for every instance, whatever the data switch says.
        this.fydata.setLoggingEnabled(true);
        // user
        this.user = SDKUser.getInstance();
    }

    public void doInit(final Activity activity, final SDKInitInfo initInfo) {
        // runOnUiThread runs at once when called on the UI thread and otherwise posts, so the
        // callback may fire after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 激活并打开数据统计
                SDKDataInfo dataInfo = new SDKDataInfo();
                dataInfo.setGameVersion(initInfo.getGameVersion());
                dataInfo.setRegionCode(initInfo.getRegionCode());
                // Tracking is started before the init callback, so the game can report data as
                // soon as init completes.
                activate(activity, dataInfo);

                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                // 针对单机游戏
                if ("single".equals(SDKConfig.FY_PLATFORM_TYPE)) {
                    // The file name ties the saved id to the game code and platform name; for
                    // example, game code "g1" and platform "p" give "g1_p_account.txt".
                    String filename = SDKConfig.FY_GAME_CODE + "_" + SDKConfig.FY_PLATFORM_NAME + "_" + "account.txt";
                    String uuid = "";
                    // Reusing the stored id keeps the uuid stable across launches; only the first
                    // launch generates and writes one.
                    if (SDKFileUtil.isExist(filename, activity)) {
                        uuid = SDKFileUtil.read(filename, activity);
                    } else {
                        uuid = SDKIdUtil.getUuid(activity);
                        SDKFileUtil.write(filename, uuid, activity);
                    }
                    SDKUser.getInstance().setUuid(uuid);
                    response.setData("uuid", uuid);
                }
                // The response is SUCCESS in every case; single-player builds also get the uuid in
                // it.
                baseCallback.initCallback(activity, initInfo, response);
            }
        });
    }

    /**
     * Login, logout, account switch and the other simple entry points only report SUCCESS; the
     * actual login check happens in checkLogin.
     */
    public void doLogin(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.loginCallback(activity, response);
            }
        });
    }

    public void doLogout(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.logoutCallback(activity, response);
            }
        });
    }

    public void doSwitchAccount(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.switchAccountCallback(activity, response);
            }
        });
    }

    public void doPay(final Activity activity, final SDKPayInfo payInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 该平台直接发起支付成功回调
                if (SDKConfig.FY_PLATFORM_NAME.equals("obdavex")) {
                    SDKResponse resp = new SDKResponse();
                    resp.setCode(SDKResponse.SUCCESS);
                    baseCallback.payCallback(activity, payInfo, resp);
                    return;
                }
                // 创建订单
                SDKPayRequest req = new SDKPayRequest(activity, payInfo, new SDKRequestCallback() {
                    @Override
                    public void finish(SDKResponse resp) {
                        if (resp.getCode() == SDKResponse.SUCCESS) {
                            JSONObject dataJson = (JSONObject) resp.getData("data");
                            // A missing or empty "data" object counts as a failed order even when
                            // the request itself succeeded.
                            if (dataJson != null && dataJson.length() != 0) {
                                resp.setData("order_id", dataJson.optString("order_id", ""));
                                resp.setData("notify_uri", dataJson.optString("notify_uri", ""));
                                // Whole-number division drops the remainder: an amount of 650
                                // gives "6", and 99 gives "0".
                                String amount = Integer.valueOf(payInfo.getAmount()) / 100 + "";
                                resp.setData("amount", amount);
                            } else {
                                resp.setCode(SDKResponse.CREATE_ORDER_FAILURE);
                            }
                        } else {
                            resp.setCode(SDKResponse.CREATE_ORDER_FAILURE);
                        }
                        baseCallback.payCallback(activity, payInfo, resp);
                    }
                });
                req.execute();
            }
        });
    }

    public void doSetting(final Activity activity, final boolean full) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.settingCallback(activity, full, response);
            }
        });
    }

    public void doUserCenter(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.userCenterCallback(activity, response);
            }
        });
    }

    public void doAntiAddiction(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.antiAddictionCallback(activity, response);
            }
        });
    }

    public void doCollectInfo(final Activity activity, final HashMap info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.collectInfoCallback(activity, info, response);
            }
        });
    }

    public void doExitGame(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.exitGameCallback(activity, response);
            }
        });
    }

    /**
     * Only configuration setup happens here; no callback is made and nothing is posted to the UI
     * thread.
     */
    public void doApplication(Context context) {
        SDKConfig.initConfig(context);
    }

    public void callFunc(final Activity activity, String funcName, String infoJson) {

    }

    // 检测登录返回信息
    public void checkLogin(final SDKResponse loginInfo) {
        // This platform is answered without a server round trip, using the login data exactly as
        // given.
        if (SDKConfig.FY_PLATFORM_NAME.equals("obdavex")) {
            // 不请求服务器，直接回调:checkLoginCallback

            String token = (String) loginInfo.getData("token");
            String platform = SDKConfig.FY_PLATFORM_NAME;
            String uid = (String) loginInfo.getData("uid");
            String nickname = (String) loginInfo.getData("nickname");
            String username = (String) loginInfo.getData("username");
            JSONObject ext = (JSONObject) loginInfo.getData("ext");

            // The uuid is the MD5 of "obdavex_" plus uid, so the same uid always maps to the same
            // uuid; a null uid is joined in as the text "null".
            String uuid = SDKUtils.md5Encrypt("obdavex_" + uid);
            loginInfo.setData("uuid", uuid);

            this.user.setUuid(uuid);
            this.user.setToken(token);
            this.user.setPlatform(platform);
            this.user.setUid(uid);
            this.user.setNickname(nickname);
            this.user.setUsername(username);
            this.user.setExt(ext);

            SDKDataInfo dataInfo = new SDKDataInfo();
            // createUser reads only the shared user, so an empty SDKDataInfo is enough here, but
            // the user fields must be set first.
            createUser(dataInfo);

            // The caller's own response object is handed back, now carrying the uuid.
            baseCallback.checkLoginCallback(loginInfo);
            return;
        }

        // 检测token请求中心服务器
        SDKLoginRequest req = new SDKLoginRequest(loginInfo, new SDKRequestCallback() {
            @Override
            public void finish(SDKResponse resp) {
                if (resp.getCode() == SDKResponse.SUCCESS) {
                    JSONObject dataJson = (JSONObject) resp.getData("data");
                    // ext comes from the top-level "game_config" entry rather than from inside
                    // "data", and may be null.
                    JSONObject ext = (JSONObject) resp.getData("game_config");
                    if (dataJson != null && dataJson.length() != 0) {
                        String uuid = dataJson.optString("uuid", "");
                        String token = dataJson.optString("check_token", "");
                        String platform = SDKConfig.FY_PLATFORM_NAME;
                        String uid = "";
                        String nickname = "";
                        String username = "";
                        // Without a "user" object the uid and both names stay empty unless the
                        // login info supplies them.
                        JSONObject userJson = dataJson.optJSONObject("user");
                        if (userJson != null) {
                            uid = userJson.optString("id", "");
                            // Nickname and username both come from the same "name" field.
                            nickname = userJson.optString("name", "");
                            username = userJson.optString("name", "");
                        }
                        // 登录信息中已有的非空值优先
                        String tempUid = (String) loginInfo.getData("uid");
                        String tempNickname = (String) loginInfo.getData("nickname");
                        String tempUsername = (String) loginInfo.getData("username");
                        // Non-empty values from the login info win: a server name "A" is replaced
                        // by a supplied nickname "B", while an empty supplied value keeps "A".
                        if (tempUid != null && tempUid.length() != 0) uid = tempUid;
                        if (tempNickname != null && tempNickname.length() != 0) nickname = tempNickname;
                        if (tempUsername != null && tempUsername.length() != 0) username = tempUsername;

                        user.setUuid(uuid);
                        user.setToken(token);
                        user.setPlatform(platform);
                        user.setUid(uid);
                        user.setNickname(nickname);
                        user.setUsername(username);
                        user.setExt(ext);

                        // The same values go both into the shared user and into the response
                        // handed to the game.
                        resp.setData("uuid", uuid);
                        resp.setData("token", token);
                        resp.setData("platform", SDKConfig.FY_PLATFORM_NAME);
                        resp.setData("uid", uid);
                        resp.setData("nickname", nickname);
                        resp.setData("username", username);
                        resp.setData("ext", ext);

                        SDKDataInfo dataInfo = new SDKDataInfo();
                        createUser(dataInfo);
                    } else {
                        resp.setCode(SDKResponse.LOGIN_FAILURE);
                    }

                } else {
                    resp.setCode(SDKResponse.LOGIN_FAILURE);
                }

                baseCallback.checkLoginCallback(resp);
            }

        });
        req.execute();
    }

    // ########################################## 数据相关 ##############################################
    // 打开数据统计
    public void activate(Context context, SDKDataInfo dataInfo) {
        // Every data method below does nothing unless the switch is exactly the string "1"; any
        // other value, such as "0" or "true", disables tracking.
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            FYDataInitInfo initInfo = new FYDataInitInfo();
            initInfo.setAppId(SDKConfig.FY_DATA_APPID);
            initInfo.setAppKey(SDKConfig.FY_DATA_APPKEY);
            initInfo.setChannelId(SDKConfig.FY_DATA_CHANNELID);
            initInfo.setGameVersion(dataInfo.getGameVersion());
            initInfo.setRegionCode(dataInfo.getRegionCode());
            fydata.start(context, initInfo);
        }
    }

    // 进入游戏
    public void enterGame(SDKDataInfo dataInfo) {
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            // Logs the pid at error level on every call, even though nothing has failed.
            Log.e("FYDATA", dataInfo.getPid() + "");
            // Entering the game reports both role creation and login for the given sid and pid,
            // keyed by the stored user uuid.
            fydata.doCreateRole(dataInfo.getSid(), dataInfo.getPid(), this.user.getUuid());
            fydata.doLogin(dataInfo.getSid(), dataInfo.getPid(), this.user.getUuid());
        }
    }

    // 创建用户
    public void createUser(SDKDataInfo dataInfo) {
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            // Uses the uuid and username saved by checkLogin; the dataInfo argument is not read.
            fydata.doCreatUser(this.user.getUuid(), this.user.getUsername());
        }
    }

    // 创建角色
    public void createRole(SDKDataInfo dataInfo) {
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            // Same role report as the first half of enterGame, without the login report.
            fydata.doCreateRole(dataInfo.getSid(), dataInfo.getPid(), this.user.getUuid());
        }
    }

    // 更新角色
    public void updateRole(String level) {
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            fydata.doUpdateRole(level);
        }
    }

    public void logIap(String transactionId, String number, String type, String price) {
    }

    public void recordEvent(String eventKey, HashMap<String, String> segments) {
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            fydata.doRecordEvent(eventKey, segments);
        }
    }

    public void logError(String errorTitle, String errorDetail, String back) {
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            fydata.doReportCrash(errorTitle, errorDetail, back);
        }
    }

    /**
     * Unlike the other data methods, this is not gated by the data switch.
     */
    public String getDiviceId(Context context) {
        return fydata.getDeviceId(context);
    }

    // ########################################## Activity生命周期监听 ##############################################
    public void onCreate(final Activity activity) {
        // Each lifecycle hook below forwards a SUCCESS response to its callback on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onCreateCallback(activity, response);
            }
        });
    }

    public void onStart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onStartCallback(activity, response);
            }
        });
    }

    public void onResumed(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onResumedCallback(activity, response);
            }
        });
    }

    public void onPaused(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onPausedCallback(activity, response);
            }
        });
    }

    public void onStop(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onStopCallback(activity, response);
            }
        });
        // doStop runs on the calling thread right away, so it can happen before the posted
        // onStopCallback.
        if (SDKConfig.FY_DATA_SWITCH.equals("1")) {
            fydata.doStop();
        }
    }

    public void onDestroy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onDestroyCallback(activity, response);
            }
        });
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onActivityResultCallback(activity, requestCode, resultCode, intent, response);
            }
        });
    }

    public void onNewIntent(final Activity activity, final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onNewIntentCallback(activity, intent, response);
            }
        });
    }

    public void onRestart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = new SDKResponse();
                response.setCode(SDKResponse.SUCCESS);
                baseCallback.onRestartCallback(activity, response);
            }
        });
    }

}
