package com.belvalin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvalin.mvp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.NewsServer;

/**
 * Starts the app as a user would, against the stand-in news server, and prints what the main
 * screen shows; saves target/start-screen.png. Not part of the default test run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(0);
        try {
            StartPathTest.pointAt(server);
            System.out.println("news server: " + server.url());
            MainActivity main = StartPathTest.startToMainScreen();
            System.out.println("bottom tabs: " + StartPathTest.tabNames(main));
            System.out.println("channels:    " + StartPathTest.channelNames(main));
            print("feed", StartPathTest.firstPage(main));
            screenshot(main.getWindow().getDecorView(), "target/start-screen.png");
            print("next page", StartPathTest.scrollToNextPage(main));
        } finally {
            server.stop();
        }
    }

    private static void print(String what, java.util.List<String> titles) {
        System.out.println(what + ":");
        for (String t : titles) {
            System.out.println("  " + t);
        }
    }

    private static void screenshot(View decor, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
