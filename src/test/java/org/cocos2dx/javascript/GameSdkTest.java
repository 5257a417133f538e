/*
 * Tests the path between Native's sign-in, pay and exit calls and the UC game SDK, whose stub
 * answers at once through the registered receiver. Each test sets the stub's failure flags before
 * a launch or call, then reads the script calls through sent. The stub is one shared instance, so
 * its flags carry over between tests unless resetSdk clears them after each one.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppActivityTest.launch;
import static org.cocos2dx.javascript.AppActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.uc.gamesdk.UCGameSdk;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    /**
     * defaultSdk returns the same object the activity uses, so setting its flags here steers the
     * activity's calls.
     */
    private final UCGameSdk sdk = UCGameSdk.defaultSdk();

    @After
    public void resetSdk() {
        // The stub is a single shared instance, so flags left set by one test would change the
        // next.
        sdk.initFails = false;
        sdk.loginFails = false;
        sdk.nextOrderPaid = false;
    }

    /** The JSON inside cc.NativeCallUserInfoSDK("..."). */
    static JSONObject userInfo(String call) throws Exception {
        String prefix = "cc.NativeCallUserInfoSDK(\"";
        assertTrue(call, call.startsWith(prefix) && call.endsWith("\")"));
        // Strips the call's prefix and the closing quote and parenthesis, then turns the escaped
        // quotes back into plain ones so the text parses as JSON.
        return new JSONObject(call.substring(prefix.length(), call.length() - 2).replace("\\\"", "\""));
    }

    @Test
    public void loginSendsSessionIdOrFailure() throws Exception {
        launch();
        Native.LoginSDK();
        JSONObject user = userInfo(sent().get(0));
        assertEquals(0, user.getInt("errCode"));
        // On success the stub sends a random UUID as the session id, and its string form is 36
        // characters long.
        assertEquals(36, user.getString("code").length());

        sdk.loginFails = true;
        Native.LoginSDK();
        user = userInfo(sent().get(1));
        assertEquals(1, user.getInt("errCode"));
        assertEquals("", user.getString("code"));
    }

    @Test
    public void failedInitToastsAndLoginWaitsForInitThenRunsOnce() throws Exception {
        // Cleared so that the launch below must run init again and not rely on an earlier success.
        AppActivity.uc_hasInitFin = false;
        sdk.initFails = true;
        launch();
        assertEquals(">> 初始化失败", ShadowToast.getTextOfLatestToast());
        Native.LoginSDK();
        // A login while init has failed is expected to answer only with NativeCallPayResult(1).
        assertEquals(List.of("cc.NativeCallPayResult(1)"), sent());

        sdk.initFails = false;
        launch();
        // The second launch inits successfully, and the waiting login then runs and adds the user
        // info as call 2.
        assertEquals(2, sent().size());
        assertEquals(0, userInfo(sent().get(1)).getInt("errCode"));
        launch();
        // A third launch must not run that login again.
        assertEquals(2, sent().size());
    }

    @Test
    public void payAnswersUnpaidPaidOrFailedForABadOrder() {
        launch();
        String order = "{\"app_name\":\"hllad\",\"product_name\":\"60 gems\",\"amount\":\"6.00\","
                + "\"notify_url\":\"https://example.com/notify\",\"cp_order_id\":\"A1\"}";
        Native.AppPay(1, order);
        sdk.nextOrderPaid = true;
        // The stub clears nextOrderPaid after one order, so only this call can be paid. The last
        // two would give 1 even if they reached the SDK.
        Native.AppPay(1, order);
        Native.AppPay(1, order.replace("amount", "price"));
        Native.AppPay(1, "not json");
        assertEquals(List.of("cc.NativeCallPayResult(1)", "cc.NativeCallPayResult(0)",
                "cc.NativeCallPayResult(1)", "cc.NativeCallPayResult(1)"), sent());
    }

    @Test
    public void exitFinishesGoesHomeAndKillsTheProcess() {
        AppActivity activity = launch();
        Native.ExitGame();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Without init the SDK's exit throws, and the game exits by itself.
        ShadowProcess.clearKilledProcesses();
        // With init failed, the stub's exit throws AliNotInitException.
        sdk.initFails = true;
        activity = launch();
        Native.ExitGame();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
