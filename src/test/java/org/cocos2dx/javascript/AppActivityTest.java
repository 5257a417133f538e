/*
 * Drives AppActivity under Robolectric and checks what it does through the Native entry points
 * that the script side calls. launch builds the activity through its whole start sequence, and
 * most tests then call a Native method and read the result from the return value, from the shadows
 * of Android services, or from the log. sent reads the log lines under the bridge's tag, so it
 * lists every script call in the order it was made. Several tests set shadow state such as the
 * telephony, connectivity and wifi values or the package list before they call Native, because the
 * activity reads these from the system services.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClientOption;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * An intent: URI with a BROWSABLE category and a string extra named room. The %s is filled
     * with the room number.
     */
    static final String LINK = "hllad://open#Intent;category=android.intent.category.BROWSABLE;S.room=%s;end";

    static ActivityController<AppActivity> launch(Intent intent) {
        // setup() runs create, start, post-create, resume and makes the activity visible, so the
        // returned controller is at the resumed state.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    static AppActivity launch() {
        // Launches as the home screen launcher would, with no link data, and returns the activity
        // itself.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    static Intent link(String data) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data));
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps the log calls made during the test, so the list holds each message under
        // the tag in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What reached the script side. */
    static List<String> sent() {
        // Depends on the bridge logging each string it evaluates under its TAG.
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    static View splash(AppActivity activity) {
        // Child 0 of the content view is the engine view, as the first test checks, and child 1 is
        // taken as the splash.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    @Test
    public void startShowsEngineViewAndSplashReadsConfigAndHoldsWakeLock() {
        AppActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(View.VISIBLE, splash(activity).getVisibility());
        // The two values must match the meta-data in the manifest that the tests build with.
        assertEquals("1001", AppActivity.app_id);
        assertEquals("uc", AppActivity.platformMark);
        assertTrue(AppActivity.uc_hasInitFin);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void loginLoadedHidesSplash() {
        AppActivity activity = launch();
        Native.LoginLoaded();
        // The hide is expected to arrive as a task on the main looper, so idle() runs pending
        // tasks before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash(activity).getVisibility());
    }

    @Test
    public void roomFromLinkOnLaunchAndOnNewIntent() {
        ActivityController<AppActivity> controller = launch(link(String.format(LINK, "888")));
        // With false the room is read and kept; with true it is read and then cleared, so the
        // third call gives "".
        assertEquals("888", Native.GetShareRoomNum(false));
        assertEquals("888", Native.GetShareRoomNum(true));
        assertEquals("", Native.GetShareRoomNum(true));

        controller.newIntent(link(String.format(LINK, "999")));
        // A link that arrives while the game runs is passed to the script at once, and sent()
        // holds that single call.
        assertEquals(Collections.singletonList("cc.NativeCallJumpByBrowser(\"999\")"), sent());

        controller.newIntent(link("hllad://open"));
        controller.newIntent(link("hllad://open#Intent;S.room=777;end"));
        // Neither a link with no intent fragment nor one without the BROWSABLE category replaces
        // the stored 999.
        assertEquals("999", Native.GetShareRoomNum(true));
        Native.SetShareRoom("123");
        assertEquals("123", Native.GetShareRoomNum(true));
    }

    @Test
    public void configIsTheManifestMetaData() throws Exception {
        launch();
        JSONObject config = new JSONObject(Native.GetConfigInfo());
        // Exactly eight keys are expected, and even the flags come back as strings.
        assertEquals(8, config.length());
        assertEquals("true", config.getString("release"));
        assertEquals("false", config.getString("isHotUpdate"));
        assertEquals("1001", config.getString("app_id"));
        assertEquals("1", config.getString("appchi_id"));
        assertEquals("2001", config.getString("channel_id"));
        assertEquals("1", config.getString("channelchi_id"));
        assertEquals("release", config.getString("login_env"));
        assertEquals("uc", config.getString("platformMark"));
    }

    @Test
    public void deviceNumberStaysTheSameAcrossCallsAndLaunches() throws Exception {
        ActivityController<AppActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        String number = Native.DeviceNoReq();
        // The round trip through UUID proves the number is in canonical UUID form.
        assertEquals(number, UUID.fromString(number).toString());
        assertEquals(number, Native.DeviceNoReq());
        controller.pause().stop().destroy();
        // A new process starts with no factory: the number comes back from the preferences.
        java.lang.reflect.Field factory = AppActivity.class.getDeclaredField("deviceUuid");
        factory.setAccessible(true);
        // Clearing the static field with reflection imitates a fresh process. The preferences
        // survive within the test, so the launch after this must read the same number back.
        factory.set(null, null);
        launch();
        assertEquals(number, Native.DeviceNoReq());
    }

    @Test
    public void deviceIdOrSentinel() {
        AppActivity activity = launch();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // The IMEI-style value is returned as given while the phone-state permission is held.
        shadowOf(telephony).setDeviceId("860000000000001");
        assertEquals("860000000000001", Native.GetDeviceId());
        // Without the permission the lookup fails, and the test expects the fixed text "exception"
        // instead of an error.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("exception", Native.GetDeviceId());
    }

    static NetworkInfo network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow's factory takes no type name, so it is set by reflection; getNetworkType is
        // expected to return this name.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void networkKindAndLevelFromWifiAndPhoneSignal() throws Exception {
        AppActivity activity = launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-65);
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        assertEquals("WIFI", AppActivity.getNetworkType());
        // getNetInfo gives two levels. With Wi-Fi at -65 dBm the test expects POOR and then GOOD.
        assertArrayEquals(new int[] {AppActivity.NETLEVEL_STRENGTH_POOR, AppActivity.NETLEVEL_STRENGTH_GOOD},
                AppActivity.getNetInfo());

        // -95 dBm is ASU 9: good.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build()))
                .build());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        assertEquals("MOBILE", AppActivity.getNetworkType());
        assertArrayEquals(new int[] {AppActivity.NETLEVEL_STRENGTH_MODERATE, AppActivity.NETLEVEL_STRENGTH_GOOD},
                AppActivity.getNetInfo());
        JSONObject phone = new JSONObject(Native.GetPhoneInfo());
        assertEquals(AppActivity.NETLEVEL_STRENGTH_GOOD, phone.getInt("signal"));
        // 100 is the battery level the test expects from the default Robolectric battery state.
        assertEquals(100, phone.getInt("power"));
        // The time is expected as two digits, a colon and two digits.
        assertTrue(phone.getString("time").matches("\\d\\d:\\d\\d"));

        // On LTE the GSM ASU is 99 (unknown) and the RSRP is added: 99 - 90 = 9 is good.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build()))
                .build());
        // Checks the LTE path directly through getSingnalLevel rather than through getNetInfo.
        assertEquals(AppActivity.NETLEVEL_STRENGTH_GOOD, AppActivity.getSingnalLevel());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the type is the fixed string asserted here and not a network
        // name.
        assertEquals("无", AppActivity.getNetworkType());
    }

    @Test
    public void operatorFromImsiOrSimOperator() {
        AppActivity activity = launch();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("460011234567890");
        shadowOf(telephony).setSimOperator("46000");
        // The IMSI prefix takes precedence: with both values set the result is 2, while the SIM
        // operator 46000 alone gives 1.
        assertEquals(2, AppActivity.getOperatorType(activity));
        shadowOf(telephony).setSubscriberId(null);
        assertEquals(1, AppActivity.getOperatorType(activity));
        shadowOf(telephony).setSimOperator("46011");
        // With no IMSI, the SIM operator decides; an operator code the method does not know, as
        // the next case shows, gives -1.
        assertEquals(3, AppActivity.getOperatorType(activity));
        shadowOf(telephony).setSimOperator("31026");
        assertEquals(-1, AppActivity.getOperatorType(activity));
    }

    @Test
    public void locationFromGpsFix() throws Exception {
        AppActivity activity = launch();
        // The fine location permission must be granted before GetLocation, or no fix is expected.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Native.GetLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5);
        // Retries up to 300 times with a 50 ms sleep each, about 15 seconds of wall time, until a
        // first script call arrives.
        for (int i = 0; i < 300 && sent().isEmpty(); i++) {
            // The client's own thread starts in real time, the fixes are timed by the looper's clock.
            Thread.sleep(50);
            // Each simulated fix carries the current wall-clock time.
            fix.setTime(System.currentTimeMillis());
            shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        String call = sent().get(0);
        assertTrue(call, call.startsWith("cc.NativeCallGetLocationCb(0, {"));
        // Cuts from the first '{' to just before the closing ')' so only the JSON object is
        // parsed.
        JSONObject location = new JSONObject(call.substring(call.indexOf('{'), call.length() - 1));
        assertEquals(48.8566, location.getDouble("Latitude"), 1e-6);
        // The key is spelled Lontitude because that is the key the location callback sends.
        assertEquals(2.3522, location.getDouble("Lontitude"), 1e-6);
        // Also checks that a new option object defaults to the HTTPS protocol.
        assertEquals(AMapLocationClientOption.AMapLocationProtocol.HTTPS,
                new AMapLocationClientOption().getLocationProtocol());
    }

    @Test
    public void appVersionIsTheManifestVersionName() {
        launch();
        // Must match versionName in the manifest of the test build.
        assertEquals("1.2.0", Native.GetAppVersion());
    }

    @Test
    public void weChatCheckFollowsInstalledPackages() {
        AppActivity activity = launch();
        assertFalse(Native.CheckWXInstalled());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The check must follow the shadow package manager, so installing the package flips the
        // result with no relaunch.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(Native.CheckWXInstalled());
    }

    @Test
    public void webPageAndPhoneCallStartTheirIntents() {
        AppActivity activity = launch();
        Native.showWebView("https://example.com/notice");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/notice", web.getDataString());

        Native.callphone("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void vibrateFor500ms() {
        AppActivity activity = launch();
        Native.Vibrator();
        // The shadow vibrator records the duration of the last vibration, and 500 ms is expected.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void joinChannelReachesScript() {
        launch();
        Native.JoinChannelSucc();
        // The join callback carries error code 0 and an empty string.
        assertEquals(Collections.singletonList("cc.NativeCallJoinChannelCb(0, \"\")"), sent());
    }

    @Test
    public void loggedCallsLog() {
        launch();
        Native.JsInited();
        Native.GameLogin("wx", "7");
        Native.LogInWeb("", null);
        Native.EntryYvRoom("r1", 7);
        Native.ExitYvRoom();
        Native.SetMicMute(true);
        // LogInWeb with an empty title and a null content is expected to log the words title and
        // content in their place.
        assertEquals(List.of("JsInited", "GameLogin:wx userid:7", "LogInWeb:title content:content",
                "EntryYvRoom:r1 uid:7", "ExitYvRoom", "SetMicMute: true"), logs("cocos2dx.javascript.Native"));
    }

    @Test
    public void wakeLockHeldOnlyWhileShown() {
        ActivityController<AppActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        // The lock taken at launch is kept, so later checks see this same object.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
        // Resuming must reacquire this same lock and not create a new one.
        assertEquals(lock, ShadowPowerManager.getLatestWakeLock());
        controller.pause().stop().destroy();
        // After destroy the lock must stay released.
        assertFalse(lock.isHeld());
    }
}
