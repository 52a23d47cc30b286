package com.weldalio.handylex;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.weldalio.Utils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.DownloadServer;

/**
 * Starts the app as its host would (README: mvn -B test -Dtest=Start): a signed package, a mounted
 * SD card and the download server stand-in on 127.0.0.1, which the download-URL setting names;
 * then MainActivity. Saves its window, with any dialog over it, to target/start.png and prints
 * the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void firstScreen() throws Exception {
        DownloadServer server = new DownloadServer(0, PACK.getParentFile());
        app.getSharedPreferences(Utils.PREFS, 0).edit().putString(MainActivity.DOWNLOAD_URL, server.url()).commit();
        MainActivity activity = start();

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        System.out.println("MainActivity shows: " + texts(window));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogWindow = dialog.getWindow().getDecorView();
            canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
            System.out.println("Dialog shows: " + texts(dialogWindow));
        }
        try (OutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        server.stop();
    }
}
