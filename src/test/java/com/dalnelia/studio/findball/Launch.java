package com.dalnelia.studio.findball;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the Android host here. It creates MainActivity as a launcher would,
 * runs the main looper, applies the touches of -Dtouches="x,y x,y ..." (two seconds after each)
 * and the back key with -Dback=true, then writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = activity.getWindow().getDecorView();
        idle(3000);
        System.out.println("started: " + MainActivity.width + "x" + MainActivity.height);
        for (String pair : System.getProperty("touches", "").trim().split("\\s+")) {
            if (pair.isEmpty()) continue;
            String[] xy = pair.split(",");
            long t = SystemClock.uptimeMillis();
            MotionEvent ev = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                    Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            view.dispatchTouchEvent(ev);
            idle(2000);
            System.out.println("touch " + pair + ": script_mode " + ScriptManager.script_mode);
        }
        if (Boolean.getBoolean("back")) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle(3000);
            System.out.println("back: script_mode " + ScriptManager.script_mode
                    + (activity.isFinishing() ? ", activity closed" : ""));
        }
        Bitmap screen = Bitmap.createBitmap(MainActivity.width, MainActivity.height,
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
