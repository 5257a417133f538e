/*
 * Static entry points that the script side of a Cocos2d-x game calls to reach Android features:
 * location, vibration, dialing, the browser, package and device queries, and SDK login, pay and
 * exit. Results that arrive later are sent back to the script by queuing a `cc.NativeCall...`
 * expression onto the GL thread through `Cocos2dxJavascriptJavaBridge.evalString`. Synchronous
 * queries return plain or JSON strings instead. Most calls go through
 * `AppActivity.GetAppActivity()`. State is shared through static fields: the lazily built location
 * client and vibrator, and the share-room string that `SetShareRoom` writes and `GetShareRoomNum`
 * and `JumpByBrowser` read.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soundcloud.android.crop.custom.PhotoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Native extends Cocos2dxHelper {
    private static final String TAG = "cocos2dx.javascript.Native";

    /**
     * Implemented in native code, not in Java, and bound through JNI by name.
     */
    public static native void WxLoginGetAccessToken(String access_token);
    public static native void WxLoginGetFailToken(String access_token);

    private static String filePath = null;

    public static void JsInited()
    {
        Log.i(TAG, "JsInited");
        // Records that the script side has announced its own initialisation.
        mJsInited = true;
    }

    private static AMapLocationClient mLocationClient = null;
    private static Vibrator mVibrator = null;
    /**
     * Starts empty rather than null, and `SetShareRoom` can overwrite it with any value, including
     * null.
     */
    private static String mStShareRoom = "";
    private static boolean mJsInited = false;
    /**
     * Single shared listener that the location client created in `initLocation` reports to; it
     * turns each result into one script callback.
     */
    private static AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Defaults cover a null result (error -1, coordinates 0,0); a non-zero error code
            // keeps the coordinates at 0 but still adds the address fields when `loc` exists.
            double latitude = 0;
            double longitude = 0;
            int errCode = -1;
            if (null != loc) {
                errCode = loc.getErrorCode();
                if (errCode == 0) {
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();
                }
            }

            JSONObject location = new JSONObject();
            try {
                // These key strings are exactly what the script callback receives, so any rename
                // must be matched on the script side.
                location.put("Latitude", latitude);//位置的纬度
                location.put("Lontitude", longitude);//位置的经度
                if (null != loc) {
                    location.put("Address", loc.getAddress());
                    location.put("Country", loc.getCountry());
                    location.put("Province", loc.getProvince());
                    location.put("City", loc.getCity());
                    location.put("District", loc.getDistrict());
                    location.put("Street", loc.getStreet());
                    location.put("AoiName", loc.getAoiName());
                    location.put("Time", loc.getTime());
                }
            } catch (JSONException e) {
                Log.i(TAG, "高德获得位置失败");
            }

            // The client is stopped after every result, so each `GetLocation` call starts a fresh
            // request.
            mLocationClient.stopLocation();
            Log.i(TAG, "高德获得位置返回 GetLocation Result:" + errCode + " : " + latitude + " : " + longitude );
            if(AppActivity.GetAppActivity() == null){
                Log.e(TAG, "get appactivity error!");
            }else{
                // The JSON text is inserted unquoted, so the script receives an object literal,
                // e.g. `cc.NativeCallGetLocationCb(0, {"Latitude":30.1,...})`.
                final String jsCallStr = String.format("cc.NativeCallGetLocationCb(%d, %s)", errCode, location.toString());
                // The listener can fire off the GL thread, so evaluation is queued onto the GL
                // thread, which drives the script engine.
                AppActivity.GetAppActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "GetLocation call:" + jsCallStr);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                    }
                });
            }
        }
    };

    public static void LoginLoaded()
    {
        AppActivity.removeImgView();
    }

    /**
     * Returns "1.0.0" when the package lookup throws; otherwise it returns the manifest's
     * `versionName`.
     */
    public static String GetAppVersion()
    {
        PackageManager pm = AppActivity.GetAppActivity().getPackageManager();
        String version = "1.0.0";
        try {
            PackageInfo pi = pm.getPackageInfo(AppActivity.GetAppActivity().getPackageName(),PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "GetAppVersion :" + version);
        return version;
    }

    /**
     * Collects the names of all installed packages and tests membership; if the package list is
     * null, the result is false.
     */
    private static boolean isAppInstalled(String packageName) {
        List<PackageInfo> packageInfos = AppActivity.GetAppActivity().getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }


    private static boolean isAvailable(String packageName) {
        List<PackageInfo> packageInfos = AppActivity.GetAppActivity().getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Reports whether the fixed package name is among the installed packages.
     */
    public static boolean CheckWXInstalled()
    {
        boolean ret = isAvailable("com.tencent.mm");
        Log.i(TAG, "CheckWXInstalled:" + ret);
        return ret;
    }

    public static void GameLogin(String loginType,String userId) {
        Log.i(TAG, "GameLogin:" + loginType + " userid:" + userId);
    }

    /**
     * Substitutes the placeholders "title" and "content" for null or empty arguments, then only
     * logs them.
     */
    public static void LogInWeb(final String title, final String content)
    {
        String leTitle = "title";
        String leContent = "content";

        if(title != null && title.length() > 0)
        {
            leTitle = title;
        }

        if(content != null && content.length() > 0)
        {
            leContent = content;
        }
        Log.i(TAG, "LogInWeb:" + leTitle + " content:" + leContent);
    }

    /**
     * Hands the URL to whichever app handles `ACTION_VIEW` for it, started from the Cocos2dx
     * context.
     */
    public static void showWebView(final String kUrl){

        Log.d("showWebView",kUrl);
        Uri uri = Uri.parse(kUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        Cocos2dxActivity.getContext().startActivity(it);
    }
    public static void versionUpdate(final  String version,final String timestamp,final int is_force_update,final int last_is_hotupdate) {

    }

    public static void EntryYvRoom(String roomId,int uid)
    {
        Log.i(TAG, "EntryYvRoom:" + roomId + " uid:" + uid);
    }

    public static void ExitYvRoom()
    {
        Log.i(TAG, "ExitYvRoom");
    }

    public static void SetMicMute(boolean mute)
    {
        Log.i(TAG, "SetMicMute: " + mute);

    }

    /**
     * Always reports code 0 with an empty string to the script's join-channel callback.
     */
    public static void JoinChannelSucc() {
        if(AppActivity.GetAppActivity() == null){
            Log.e(TAG, "get appactivity error!");

        }else{

            final String jsCallStr = String.format("cc.NativeCallJoinChannelCb(%d, \"\")", 0);
            AppActivity.GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "JoinChannelSucc:" + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }

    /**
     * Fetches the vibrator service once and caches it; each call vibrates for 500 ms.
     */
    public static void Vibrator()
    {
        Log.i(TAG, "Vibrator");
        if (mVibrator == null)
        {
            mVibrator =(Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(500);
    }

    /**
     * The first call builds the client and stops it before the first start; later calls reuse the
     * cached client.
     */
    public static void GetLocation()
    {
        Log.i(TAG, "GetLocation");
        if (mLocationClient == null)
        {
            initLocation();
            mLocationClient.stopLocation();
        }

        mLocationClient.startLocation();
    }

    /**
     * Must run before any `startLocation`, because the listener and options are attached to the
     * new client here.
     */
    private static void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(Cocos2dxActivity.getContext());
        //设置定位参数
        mLocationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        mLocationClient.setLocationListener(locationListener);
    }

    /**
     * Single-shot, high-accuracy request with address lookup and a 5000 ms network timeout; the
     * protocol is set on the class itself, not on `mOption`.
     */
    private static AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置gps不优先
        mOption.setHttpTimeOut(5000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(true);//获取最近的定位结果
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//设置网络请求的协议为HTTPS
        mOption.setMockEnable(true);//设置允许模拟位置
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    /**
     * Returns "exception" if any step throws, a fixed message if the telephony service is absent,
     * otherwise whatever `getDeviceId` yields.
     */
    public static String GetDeviceId()
    {
        String uid = "exception";
        try{

            TelephonyManager tManager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            if (tManager == null)
            {
                return "TelephonyManager is Null";
            }
            uid = tManager.getDeviceId();
        }
        catch(Exception e)
        {

        }
        Log.d(TAG, "GetDeviceId:" + uid);
        return uid;
    }

    public static void SetShareRoom(String room)
    {
        mStShareRoom = room;
        Log.d(TAG, "SetShareRoom:" + mStShareRoom);
    }

    /**
     * Null is returned as "". With `clear`, the field is reset after reading: for room "123", the
     * first call returns "123" and the next returns "".
     */
    public static String GetShareRoomNum(boolean clear)
    {
        Log.d(TAG, "GetShareRoomNum:" + mStShareRoom + " clear:" + clear);
        String roomNum = mStShareRoom;
        if (roomNum == null)
        {
            roomNum = "";
        }
        if (clear)
        {
            mStShareRoom = "";
        }

        return roomNum;
    }

    public static void JumpByBrowser()
    {
        if(AppActivity.GetAppActivity() == null){
            Log.e(TAG, "get appactivity error!");

        }else{

            // `JSONObject.quote` yields an escaped, double-quoted literal, so room 123 becomes
            // `cc.NativeCallJumpByBrowser("123")`.
            final String jsCallStr = String.format("cc.NativeCallJumpByBrowser(%s)", JSONObject.quote(mStShareRoom));
            AppActivity.GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "JumpByBrowser call:" + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }

    /**
     * `ACTION_DIAL` opens the dialer with the number filled in rather than placing the call;
     * `NEW_TASK` lets it start from a context that may not be an activity.
     */
    public static void callphone(String phonenum) {

        if(AppActivity.GetAppActivity() == null){
            Log.e(TAG, "get appactivity error!");

        }else{
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phonenum));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Cocos2dxActivity.getContext().startActivity(intent);
        }
    }

    /**
     * Opens `PhotoActivity` with a 120×120 output size, scaling off, the player id as "token" and
     * `posDir` as "postUrl".
     */
    public static void ChangeActorImg(String playerid,String posDir)
    {
        Intent intent = new Intent(Cocos2dxActivity.getContext(), PhotoActivity.class);

        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("scale", false);
        intent.putExtra("token", playerid);
        intent.putExtra("postUrl", posDir);

        Cocos2dxActivity.getContext().startActivity(intent);
    }

    /**
     * Returns "" when no activity exists, instead of failing.
     */
    public static String DeviceNoReq()
    {
        if(AppActivity.GetAppActivity() == null){
            return "";
        }

        return AppActivity.GetAppActivity().GetDeviceNo();
    }

    /**
     * Builds JSON with the current time as HH:mm, the second element of `getNetInfo()` as
     * "signal", and "power" fixed at 100.
     */
    public static String GetPhoneInfo()
    {
        JSONObject json = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            json.put("time",dateFormat.format(new Date()));
            json.put("signal",AppActivity.getNetInfo()[1]);
            json.put("power",100);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Copies the activity's static configuration fields into one JSON string for the script side.
     */
    public static String GetConfigInfo()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("release",AppActivity.release);
            json.put("isHotUpdate",AppActivity.isHotUpdate);
            json.put("app_id",AppActivity.app_id);
            json.put("appchi_id", AppActivity.appchi_id);
            json.put("channel_id",AppActivity.channel_id);
            json.put("channelchi_id", AppActivity.channelchi_id);
            json.put("login_env", AppActivity.login_env);
            json.put("platformMark", AppActivity.platformMark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    /**
     * Unlike the methods above, this and the calls below use the activity without a null check.
     */
    public static void LoginSDK(){
        Log.i(TAG, "LoginSDK");
        AppActivity.GetAppActivity().sdk_login();
    }

    /**
     * `appType` is only logged; only `orderInfo` is passed to the SDK.
     */
    public static void AppPay(int appType, String orderInfo){
        Log.i(TAG, "AppPay type="+appType+",orderInfo = " + orderInfo);
        AppActivity.GetAppActivity().sdk_pay(orderInfo);
    }

    public static void ExitGame(){
        Log.i(TAG, "ExitGame");
        AppActivity.GetAppActivity().ExitGame();

    }

}
