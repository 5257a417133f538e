// Stand-in for the UC game SDK (sign-in and billing): no server; it answers the registered receiver at once.
// Pay answers "not paid" unless a test sets nextOrderPaid; only tests set initFails or loginFails.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.UUID;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();

    public boolean initFails = false;
    public boolean loginFails = false;
    public boolean nextOrderPaid = false;

    private SDKEventReceiver receiver = null;
    private boolean inited = false;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        if (this.receiver == receiver) {
            this.receiver = null;
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        inited = !initFails;
        if (inited) {
            send(1);
        } else {
            send(2, "init failed");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInited(activity);
        if (loginFails) {
            send(5, "login failed");
        } else {
            send(4, UUID.randomUUID().toString());
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInited(activity);
        if (nextOrderPaid) {
            nextOrderPaid = false;
            Bundle data = new Bundle();
            for (String key : params.keySet()) {
                data.putString(key, String.valueOf(params.get(key)));
            }
            send(7, data);
        } else {
            send(8, "not paid");
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInited(activity);
        send(15, "exit");
    }

    private void check(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void checkInited(Activity activity) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    /** Calls each method of the receiver marked with this event number, with the event's argument if it takes one. */
    private void send(int event, Object... args) {
        if (receiver == null) {
            return;
        }
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && subscribe.event() == event) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
