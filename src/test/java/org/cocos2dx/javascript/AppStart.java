package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not in the default test run): launches AppActivity as the launcher does, or with
 * ACTION_VIEW and the data string -Dlink=..., then calls what -Dcalls=... names as the script side
 * does: calls separated by ';', each "Class.method" then its arguments, separated by '|'.
 * The log is printed, so what reached Cocos2dxJavascriptJavaBridge.evalString shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String link = System.getProperty("link");
        Robolectric.buildActivity(AppActivity.class, link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isEmpty()) {
                String[] args = call.split("\\|");
                Object result = call(args);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(args[0] + " returned " + result);
            }
        }
    }

    /** Finds the static method by name and argument count, as the engine's bridge does. */
    private static Object call(String[] args) throws Exception {
        int dot = args[0].lastIndexOf('.');
        Class<?> type = Class.forName("org.cocos2dx.javascript." + args[0].substring(0, dot));
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(args[0].substring(dot + 1)) && params.length == args.length - 1
                    && Modifier.isStatic(method.getModifiers())) {
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    String arg = args[i + 1];
                    values[i] = params[i] == int.class ? Integer.valueOf(arg)
                            : params[i] == boolean.class ? (Object) Boolean.valueOf(arg) : arg;
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(args[0]);
    }
}
