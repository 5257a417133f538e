/*
 * Runs the whole avatar flow end to end. A local HTTP server receives the upload.
 * Native.ChangeActorImg makes the game start PhotoActivity, and the test answers its pick and crop
 * requests by hand, running the real crop screen in between. It then parses the multipart body the
 * server received. The crop screen and the upload both run on threads of their own, so the test
 * polls the crop screen and waits on a queue for the body.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.soundcloud.android.crop.CropImageActivity;
import com.soundcloud.android.crop.R;
import com.soundcloud.android.crop.custom.PhotoActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
    @Test
    public void pickedImageIsCroppedTo120AndPostedWithToken() throws Exception {
        // Capacity 1 is enough, since only one upload is expected.
        BlockingQueue<byte[]> posted = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar", exchange -> {
            posted.add(exchange.getRequestBody().readAllBytes());
            // A length of -1 tells the JDK server that the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AppActivity game = launch();
            // The token 42 and the server URL are expected to end up as the extras of the intent
            // that starts PhotoActivity.
            Native.ChangeActorImg("42", "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar");
            ActivityController<PhotoActivity> photo =
                    Robolectric.buildActivity(PhotoActivity.class, shadowOf(game).getNextStartedActivity()).setup();

            IntentForResult pick = shadowOf(photo.get()).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            File picked = new File(game.getCacheDir(), "picked.png");
            // 400 by 300 is not square and is larger than 120 on both sides, so the result must be
            // cropped square and scaled down to 120 by 120.
            Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(picked)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Answering the pick with the saved file's URI makes PhotoActivity start the crop
            // screen.
            shadowOf(photo.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            IntentForResult crop = shadowOf(photo.get()).getNextStartedActivityForResult();
            ActivityController<CropImageActivity> cropper =
                    Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
            // The crop screen sets up its crop area on a thread of its own: done is ignored until then.
            for (int i = 0; i < 200 && !cropper.get().isFinishing(); i++) {
                cropper.get().findViewById(R.id.btn_done).performClick();
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
            // Passing the crop result back starts the upload thread, and PhotoActivity finishes at
            // once.
            shadowOf(photo.get()).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper.get()).getResultIntent());
            assertTrue(photo.get().isFinishing());

            // Waits up to 10 seconds for the upload thread to reach the server.
            byte[] body = posted.poll(10, TimeUnit.SECONDS);
            // ISO_8859_1 maps each byte to one char, so offsets found in the text are also byte
            // offsets into body.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            assertTrue(text, text.contains("name=\"token\"\r\n\r\n42\r\n"));
            // The image bytes start after the blank line that ends the file part's headers.
            int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
            // The image ends where the last "\r\n--" begins the closing boundary.
            Bitmap sent = BitmapFactory.decodeByteArray(body, start, text.lastIndexOf("\r\n--") - start);
            assertEquals(120, sent.getWidth());
            assertEquals(120, sent.getHeight());
        } finally {
            server.stop(0);
        }
    }
}
