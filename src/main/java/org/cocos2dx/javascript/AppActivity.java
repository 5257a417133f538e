/*
 * Hosts the Cocos2d-x game on Android and connects it to the UCGameSdk, to the device's network
 * state and to the manifest configuration. onCreate registers the SDK event receiver, starts SDK
 * init, begins listening for signal strength, reads meta-data into the public static fields and
 * shows a splash image over the GL view. Login and pay go through sdk_login and sdk_pay on the UI
 * thread. Their results come back as SDK events in uc_receiver, which builds JavaScript call
 * strings and evaluates them on the GL thread. Static fields hold the one activity instance, the
 * latest signal level and the network info array, so getNetworkType, getNetInfo, getWifiLevel and
 * removeImgView depend on onCreate having run. Lifecycle callbacks are forwarded to SDKWrapper and
 * also manage a screen wake lock.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.istorm.hllad.uc.R;

import java.net.URISyntaxException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
    private static final String TAG = "cocos2dx.javascript.AppActivity";
    /**
     * The running instance, set at the start of onCreate. GetAppActivity returns null before then,
     * and the static network helpers that call app.getSystemService throw.
     */
    private static AppActivity app = null;
    /**
     * Created by the first GetDeviceNo call and then reused for the life of the process.
     */
    private static DeviceUuidFactory deviceUuid = null;
    /**
     * Created on the UI thread in onCreate so removeImgView can post work to that thread from any
     * caller; null until then.
     */
    private static Handler mUIHandler = null;
    /**
     * The splash overlay made by createLogoImg. removeImgView hides it rather than detaching it.
     */
    private static ImageView imageView = null;

    /**
     * Defaults that stay in effect until ParseConfigInfo overwrites them from the manifest
     * meta-data.
     */
    public static String release = "true";
    public static String isHotUpdate = "true";

    /**
     * ParseConfigInfo fills these from manifest meta-data keys of the same names. The defaults
     * stay only when no meta-data is found.
     */
    public static String app_id = "";
    public static String appchi_id = "";
    public static String channel_id = "";
    public static String channelchi_id = "";
    public static String login_env = "";

    public static String platformMark = "unknow";

    /**
     * Set when sdk_login is called before init has finished. The init success handler then runs
     * that login once and clears the flag.
     */
    public  static boolean uc_hasReqLogin = false;
    /**
     * Becomes true in the init success handler and is never reset, so every later sdk_login call
     * goes straight to the SDK.
     */
    public  static boolean uc_hasInitFin = false;

    /**
     * Receives UCGameSdk events; each method is picked by the event number in its Subscribe
     * annotation. Handlers turn results into JavaScript calls and post them with runOnGLThread,
     * the thread that runs the script engine, before calling
     * Cocos2dxJavascriptJavaBridge.evalString.
     */
    private SDKEventReceiver uc_receiver = new SDKEventReceiver() {
        @Subscribe(event = 15)
        private void onExit(String desc) {
            Log.d("=====test===", "ON_EXIT_SUCC");
            uc_exitApp();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            int errCode = 0;
            String code = sid;
            String state = "0";
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("errCode", errCode);
                jobj.put("code", code);
                jobj.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Escapes double quotes so the JSON can sit inside a JavaScript string literal.
            // Example: {"errCode":0} becomes cc.NativeCallUserInfoSDK("{\"errCode\":0}").
            String enStr = jobj.toString().replace("\"","\\\"");
            final String evalString = String.format("cc.NativeCallUserInfoSDK(\"%s\")", enStr);

            AppActivity.GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLoginSucc:"+evalString);
                    Cocos2dxJavascriptJavaBridge.evalString(evalString);
                }
            });
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            int errCode = 1;
            String code = "";
            String state = "1";
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("errCode", errCode);
                jobj.put("code", code);
                jobj.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String enStr = jobj.toString().replace("\"","\\\"");
            final String evalString = String.format("cc.NativeCallUserInfoSDK(\"%s\")", enStr);

            AppActivity.GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLoginFailed:"+evalString);
                    Cocos2dxJavascriptJavaBridge.evalString(evalString);
                }
            });
        }

        @Subscribe(event = 1)
        private void onInitSucc() {
            uc_hasInitFin = true;
            if(uc_hasReqLogin)
            {
                AppActivity.this.sdk_login();
                uc_hasReqLogin = false;
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.d(TAG, "onInitFailed,msg ="+msg);
            AppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppActivity.this, ">> 初始化失败", Toast.LENGTH_LONG).show();
                }
            });
            final String  jsCallStr = String.format("cc.NativeCallPayResult(%d)", 1);
            GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "NativeCallPayResult call:" + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
        @Subscribe(event = 7)
        private void onPaySucc(Bundle data) {
            final  String  jsCallStr = String.format("cc.NativeCallPayResult(%d)", 0);
            GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "NativeCallPayResult call:" + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
            data.getString("response");
            data.putString("result", "00");
            Log.i("alisdk", "pay succ" + data);
        }

        @Subscribe(event = 8)
        private void onPayFail(String data) {
            Log.i("onPayFail", "data=" + data);
            final  String  jsCallStr = String.format("cc.NativeCallPayResult(%d)", 1);
            GetAppActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "NativeCallPayResult call:" + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
            Log.i("alisdk", "pay exit");
        }
        @Subscribe(event = 20)
        private void onExecutePrivilegeSucc(String data) {
            Log.d(TAG, "data=" +data);
        }

        @Subscribe(event = 21)
        private void onExecutePrivilegeFailed(String msg) {
        }
    };


    /**
     * Signal grades shared by the cellular and Wi-Fi helpers. getNetInfo also reuses POOR and
     * MODERATE as network type codes.
     */
    public static final int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN = 0;
    public static final int NETLEVEL_STRENGTH_POOR = 1;
    public static final int NETLEVEL_STRENGTH_MODERATE = 2;
    public static final int NETLEVEL_STRENGTH_GOOD = 3;
    public static final int NETLEVEL_STRENGTH_GREAT = 4;

    /**
     * Index 0 holds the network type code and index 1 its level. The same array is returned to
     * every caller and keeps its values between calls, starting as zeros.
     */
    static int[] netInfo = new int[2];
    /**
     * Written only by MyPhoneStateListener on each signal change and read by getSingnalLevel.
     */
    static public int signalLevel;
    static public int wifiLevel;

    /**
     * wifiManager is set in onCreate. getWifiLevel needs it and refreshes wifiInfo on every call.
     */
    private static WifiInfo wifiInfo = null;
    private static WifiManager wifiManager = null;

    /**
     * Turns each signal strength callback into one of the NETLEVEL grades and stores it in the
     * static signalLevel.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        //当手机信号发生变化时，会进入该方法，方法内的参数signalStrength中会携带对应的强度值
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // GSM ASU, where 99 means unknown; this is the base value graded below.
            int asu = signalStrength.getGsmSignalStrength();
            String[] params = signalStrength.toString().split(" ");
            int lteDbm;
            // On LTE, the RSRP (the integer token at index 9 of SignalStrength.toString() before
            // Android 10, whose text has no such token) is added to the GSM ASU before grading.
            if (Tel.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    lteDbm = CellInfo.UNAVAILABLE;
                    // Keeps the RSRP of the last LTE entry reported. With no entry the value stays
                    // CellInfo.UNAVAILABLE.
                    for (CellSignalStrengthLte lte : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
                        lteDbm = lte.getRsrp();
                    }
                } else {
                    lteDbm = Integer.parseInt(params[9]);
                }
                asu += lteDbm;
                if (asu <= 0 || asu >= 99) {
                    signalLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
                }
            }
            // Grades the combined ASU: 99 (unknown) and anything up to 2 give none, 3–4 poor, 5–7
            // moderate, 8–11 good, 12 and above great. Example: 99 - 90 = 9 on LTE gives GOOD.
            if (asu > 2 && asu != 99) {
                if (asu >= 12) {
                    signalLevel = NETLEVEL_STRENGTH_GREAT;
                } else if (asu >= 8) {
                    signalLevel = NETLEVEL_STRENGTH_GOOD;
                } else if (asu >= 5) {
                    signalLevel = NETLEVEL_STRENGTH_MODERATE;
                } else {
                    signalLevel = NETLEVEL_STRENGTH_POOR;
                }
            } else {
                signalLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
            }
        }
    }

    /**
     * Set in onCreate. onDestroy passes the same listener with LISTEN_NONE to stop updates.
     */
    TelephonyManager Tel;
    MyPhoneStateListener MyListener;

    /**
     * Takes the first five digits of the IMSI, or the SIM operator code when the IMSI is empty,
     * parses them as a number and maps listed codes to PhoneInfo constants. It returns -1 for
     * unlisted codes and empty values, and when any step throws, such as a denied permission or a
     * non-numeric code. Example: an IMSI starting 46001 parses to 46001 and returns 2. A six-digit
     * operator code matches no case and returns -1.
     */
    public static int getOperatorType(Context ctx) {
        int ret = -1;
        try {
            // 获取手机的IMSI码
            TelephonyManager telephonyManager = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String imsi = telephonyManager.getSubscriberId();
            String mccmnc = null;
            if (TextUtils.isEmpty(imsi))
                mccmnc = telephonyManager.getSimOperator();
            else
                mccmnc = imsi.substring(0, 5);
            if (!TextUtils.isEmpty(mccmnc)) {
                switch (Integer.valueOf(mccmnc)) {
                    case 46000:
                    case 46002:
                    case 46007:
                    case 46008:
                    case 46020:
                        ret = PhoneInfo.CHINA_MOBILE;
                        break;
                    case 46001:
                    case 46006:
                    case 46009:
                        ret = PhoneInfo.CHINA_UNICOM;
                        break;
                    case 46003:
                    case 46005:
                    case 46011:
                        ret = PhoneInfo.CHINA_TELECOM;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Return codes of getOperatorType; -1 means no match.
     */
    static class PhoneInfo {
        public static final int CHINA_MOBILE = 1;
        public static final int CHINA_UNICOM = 2;
        public static final int CHINA_TELECOM = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so GetAppActivity already works when uc_sdkInit and the other steps below call
        // it.
        app = this;

        SDKWrapper.getInstance().init(this);

        // Keeps the screen on while the game runs. onPause releases the lock and onResume takes it
        // again.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
        mWakeLock.acquire();

        // Registered before init starts so the init success or failure event reaches uc_receiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(uc_receiver);
        String pullinfo = uc_getPullupInfo(AppActivity.this.getIntent());
        uc_sdkInit(pullinfo);

        MyListener = new MyPhoneStateListener();
        Tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Keeps signalLevel current. getSingnalLevel only reads the last value, which stays 0
        // until the first callback.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Fills the static config fields; until this runs they hold their defaults.
        ParseConfigInfo();
        // Handles a link that launched the app; onNewIntent does the same for links that arrive
        // later.
        CheckIntent(this.getIntent());

        // The no-argument Handler binds to the looper of the calling thread, here the UI thread,
        // since onCreate runs there.
        mUIHandler = new Handler();

        // Puts the full-screen splash on top of the GL view; it stays until removeImgView hides
        // it.
        addContentView(createLogoImg(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    /**
     * Keeps the new view in the static imageView so removeImgView can reach it. FIT_CENTER scales
     * the image while keeping its aspect ratio.
     */
    public ImageView createLogoImg(){
        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.splash);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return imageView;
    }

    /**
     * Posts the hide to the UI thread through mUIHandler, so other threads may call it. It needs
     * onCreate to have run, since mUIHandler is null before then.
     */
    public static void removeImgView(){
       mUIHandler.post(new Runnable() {
           @Override
           public void run() {
               if (imageView != null) {
                   imageView.setVisibility(View.GONE);
               }
           }
        });
    }

    /**
     * Only ACTION_VIEW intents with a data string are examined. The data string is parsed as an
     * intent URI, and the "room" extra is read only when that parsed intent has
     * CATEGORY_BROWSABLE. A non-empty value goes to Native.SetShareRoom. Parse errors are logged
     * and treated as no room.
     */
    private  void CheckIntent(Intent intent)
    {
        Log.d(TAG, "CheckIntent");
        if(intent == null)
            return;
        if(!Intent.ACTION_VIEW.equals(intent.getAction())){
            Log.d(TAG, "CheckIntent action is null");
        }else{
            if(intent.getDataString()== null){
                Log.d(TAG, "CheckIntent datastring is null");
                return;
            }
            Log.d(TAG, "CheckIntent intent datastring:"+intent.getDataString());
            String roomNum = null;
            try{
                Intent urlintent = Intent.parseUri(intent.getDataString(),0);
                if(urlintent.hasCategory(Intent.CATEGORY_BROWSABLE))
                {
                    roomNum = urlintent.getStringExtra("room");
                    Log.d(TAG, "roomNum = " + roomNum);
                }
            }catch(URISyntaxException e) {
                e.printStackTrace();
            }

            if(roomNum != null && !roomNum.isEmpty())
            {
                Native.SetShareRoom(roomNum);
            }else {
                Log.d(TAG, "roomNum is null");
            }
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The config chooser asks for 5, 6 and 5 bits of red, green and blue, no alpha, a 16-bit
        // depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();

        // Makes and acquires a lock when none exists, and takes the lock that onPause released
        // again. The lock is held at most once, so one release lets it go.
        if(mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
        } else if(!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();

        // The screen need not stay on while the game is not shown.
        if(mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();

        if(mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        // Stops signal callbacks and SDK events so neither reaches this activity after it is
        // destroyed.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(uc_receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
        CheckIntent(intent);
        // Runs after CheckIntent, so a room from the new link has already been passed to
        // Native.SetShareRoom.
        Native.JumpByBrowser();
    }

    /**
     * This and the other plain lifecycle overrides only forward the call to SDKWrapper alongside
     * the base class call.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static AppActivity GetAppActivity()
    {
        return app;
    }

    /**
     * Creates DeviceUuidFactory on first use with this activity, then returns its UUID as text on
     * every call.
     */
    public String GetDeviceNo()
    {
        if(deviceUuid == null)
        {
            deviceUuid = new DeviceUuidFactory(this);
        }
        return  deviceUuid.getDeviceUuid().toString();
    }

    /**
     * Returns the active network's type name, or a fixed marker string when no network is active.
     * It needs app, so onCreate must have run.
     */
    public static String getNetworkType()
    {
        ConnectivityManager connManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo =connManager.getActiveNetworkInfo();
        if (networkinfo == null) {
            return "无";
        }

        return networkinfo.getTypeName();
    }

    /**
     * Mobile sets type 2 and takes the cached cellular grade; Wi-Fi sets type 1 and measures Wi-Fi
     * now. Other types leave index 0 as it was, and with no active network the array comes back
     * unchanged. Example: on Wi-Fi at -65 dBm it returns {1, 3}.
     */
    public static int[] getNetInfo()
    {
        Log.d("getNetInfo", "enter the function getNetInfo ----- ");

        ConnectivityManager connMgr = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (null == networkInfo) {
            return netInfo;
        } else {
            int nType = networkInfo.getType();
            if (ConnectivityManager.TYPE_MOBILE == nType) {
                netInfo[0] = NETLEVEL_STRENGTH_MODERATE;
            } else if (ConnectivityManager.TYPE_WIFI == nType) {
                netInfo[0] = NETLEVEL_STRENGTH_POOR;
            }

            Log.d("getNetInfo", "java ---- netType --- "+netInfo[0]);

            // Switches on the stored code, so for an unlisted network type the level is refreshed
            // for whichever type the previous call recorded.
            switch (netInfo[0]){
                case NETLEVEL_STRENGTH_POOR:
                    netInfo[1] = getWifiLevel();
                    break;
                case NETLEVEL_STRENGTH_MODERATE:
                    netInfo[1] = getSingnalLevel();
                    break;
                default:
                    break;
            }

            Log.d("getNetInfo", "java ---- netLevel --- "+netInfo[1]);

            return netInfo;

        }
    }

    /**
     * Returns the cached value from MyPhoneStateListener without querying the radio.
     */
    public static int getSingnalLevel(){
        return signalLevel;
    }

    /**
     * Grades the current RSSI in dBm: 0 to -50 is great, down to -70 good, down to -80 moderate
     * and down to -100 poor; positive or lower values give none. Example: -75 falls in the -71 to
     * -80 band and gives MODERATE.
     */
    public static int getWifiLevel(){

        wifiInfo = wifiManager.getConnectionInfo();
        int wifiStrength = wifiInfo.getRssi();

        if (wifiStrength <= 0 && wifiStrength >= -50) {
            wifiLevel = NETLEVEL_STRENGTH_GREAT;
        } else if (wifiStrength < -50 && wifiStrength >= -70) {
            wifiLevel = NETLEVEL_STRENGTH_GOOD;
        } else if (wifiStrength < -70 && wifiStrength >= -80) {
            wifiLevel = NETLEVEL_STRENGTH_MODERATE;
        } else if (wifiStrength < -80 && wifiStrength >= -100) {
            wifiLevel = NETLEVEL_STRENGTH_POOR;
        } else {
            wifiLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
        }

        return wifiLevel;
    }

    /**
     * Reads the eight meta-data values into the static fields. Each key must be present, because
     * every value is read with toString(). When the package info or its meta-data is missing, the
     * defaults stay and only a log line is written.
     */
    public void  ParseConfigInfo(){
        ApplicationInfo info = null;
        try {
            info = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "GetChannelInfo:PackageManager.GET_META_DATA fail!");
        }
        if(info != null && info.metaData != null)
        {
            release = info.metaData.get("release").toString();
            isHotUpdate = info.metaData.get("isHotUpdate").toString();
            app_id = info.metaData.get("app_id").toString();
            appchi_id = info.metaData.get("appchi_id").toString();
            channel_id = info.metaData.get("channel_id").toString();
            channelchi_id = info.metaData.get("channelchi_id").toString();
            login_env = info.metaData.get("login_env").toString();
            platformMark = info.metaData.get("platformMark").toString();

            Log.d(TAG, "release=" + release);
            Log.d(TAG, "isHotUpdate=" + isHotUpdate);
            Log.d(TAG, "app_id=" + app_id);
            Log.d(TAG, "appchi_id=" + appchi_id);
            Log.d(TAG, "channel_id=" + channel_id);
            Log.d(TAG, "platformMark=" + platformMark);
        }
        else
        {
            Log.d(TAG, "GetChannelInfo:ActivityInfo = null");
        }
    }

    /**
     * Starts SDK init in landscape. The outcome arrives later as an init success or failure event
     * on uc_receiver, and a thrown AliLackActivityException is only printed.
     */
    private void uc_sdkInit(String pullinfo)
    {

        GameParamInfo gameParamInfo = new GameParamInfo();
        // game id issued by the UC SDK
        gameParamInfo.setGameId(0);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(AppActivity.GetAppActivity(), sdkParams);

        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers the request in uc_hasReqLogin when init has not finished; otherwise it calls the SDK
     * login on the UI thread. Repeated early calls still lead to one login. The result comes back
     * as a login success or failure event.
     */
    public void sdk_login()
    {
        if(!uc_hasInitFin)
        {
            uc_hasReqLogin = true;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(AppActivity.GetAppActivity(),null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds SDK pay parameters from the JSON order text on the UI thread; the result comes back
     * as a pay success or failure event.
     */
    public void sdk_pay(final String orderInfo)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    Log.d(TAG, "orderInfo =" + orderInfo);
                    // orderInfo must be JSON with app_name, product_name, amount, notify_url and
                    // cp_order_id. "amount" is sent as order_amount. Bad JSON or a missing key
                    // ends in the catch block, so pay is not called and JS gets the failure code 1.
                    JSONObject json = new JSONObject(orderInfo);

                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("app_name", json.getString("app_name"));
                    sdkParams.put("product_name", json.getString("product_name"));
                    sdkParams.put("order_amount", json.getString("amount"));
                    sdkParams.put("notify_url", json.getString("notify_url"));
                    sdkParams.put("cp_order_id", json.getString("cp_order_id"));
                    UCGameSdk.defaultSdk().pay(AppActivity.GetAppActivity(), sdkParams);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Log.d("pay", "charge failed - Exception: " + e.toString() + "\n");
                    // Posted to the GL thread because the failure is reported to script from
                    // there.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallPayResult(1)");
                        }
                    });
                }
            }
        });
    }

    /**
     * Finishes the activity, brings the home screen forward and then kills the process, so nothing
     * after this call runs.
     */
    private void uc_exitApp() {
        finish();

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Prefers the intent's data URI and falls back to the "data" extra; returns null for a null
     * intent.
     */
    private String uc_getPullupInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        String data = intent.getDataString();
        if (TextUtils.isEmpty(data)) {
            data = intent.getStringExtra("data");
        }
        return data;
    }

    /**
     * Asks the SDK to run its exit flow on the UI thread; confirmation comes back as the exit
     * event handled by onExit. When the call throws, the app exits at once through exitApp.
     */
    public void ExitGame ()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(AppActivity.GetAppActivity(),null);
                } catch (Exception e) {
                    e.printStackTrace();
                    exitApp();
                }
            }
        });
    }

    /**
     * Same steps as uc_exitApp: finish, start the home screen, kill the process.
     */
    private void exitApp(){
        finish();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Screen-bright wake lock managed by the lifecycle methods; null only before onCreate.
     */
    PowerManager.WakeLock mWakeLock;
}
