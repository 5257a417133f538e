/*
 * Runs a three-step flow driven by activity results. onCreate opens the image picker, and a
 * successful pick starts a square crop written to cropped.jpg in the cache directory. A successful
 * crop hands the file to a new thread that uploads it, while the activity finishes at once. Any
 * result other than RESULT_OK ends the activity without uploading. The crop size, token and target
 * URL come from the extras of the intent that started this activity, with 120 as the default for
 * either side, and the upload's outcome is only logged.
 */
package com.soundcloud.android.crop.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The player picture screen: picks an image, crops it square to at most outputX by outputY, and
 * posts it with the token to postUrl.
 */
public class PhotoActivity extends Activity {
    private static final String TAG = "PhotoActivity";
    /**
     * Separates the parts of the multipart body, so it must not occur inside the token or the
     * image bytes.
     */
    private static final String BOUNDARY = "----PhotoActivityBoundary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crop.pickImage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == Crop.REQUEST_PICK) {
            // The same cache file name is used on every run, so each crop replaces the previous
            // file.
            Uri output = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
            Crop.of(result.getData(), output).asSquare()
                    .withMaxSize(getIntent().getIntExtra("outputX", 120), getIntent().getIntExtra("outputY", 120))
                    .start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Reads back the output URI from the crop result, which is the cropped.jpg file given
            // to Crop.of.
            final File file = new File(Crop.getOutput(result).getPath());
            final String token = getIntent().getStringExtra("token");
            final String postUrl = getIntent().getStringExtra("postUrl");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(postUrl, token, file);
                }
            }).start();
            // finish() does not wait for the thread, so the upload outlives the screen and no
            // failure can reach the user.
            finish();
        }
    }

    /** Sends a multipart/form-data POST with a "token" field and the image in a "file" field. */
    private static void post(String postUrl, String token, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(postUrl).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            // Each part is "--" plus the boundary and CRLF, then its headers, a blank line and its
            // content; the token is sent as UTF-8.
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n");
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // read gives -1 at end of file, which ends the copy; the buffer is never empty, so a 0
            // cannot stop it early.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The leading CRLF ends the image part, and the "--" after the boundary marks the end
            // of the whole body.
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            // getResponseCode completes the request and waits for the server's status.
            Log.d(TAG, "post " + postUrl + ": " + conn.getResponseCode());
            conn.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "post failed: " + postUrl, e);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
