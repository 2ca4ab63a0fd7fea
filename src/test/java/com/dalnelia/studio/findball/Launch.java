package com.dalnelia.studio.findball;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: Robolectric is the Android host here. It creates MainActivity as a launcher would,
 * runs the main looper, applies the touches of -Dtouches="x,y x,y ..." (two seconds after each)
 * and the back key with -Dback=true, then writes the screen to target/screen.png.
 */
public class Launch extends GameHost {

    // the start keeps its random pictures
    @Override
    public void seed() {
    }

    @Test
    public void launch() throws Exception {
        start();
        idle(1500);
        System.out.println("started: " + MainActivity.width + "x" + MainActivity.height);
        for (String pair : System.getProperty("touches", "").trim().split("\\s+")) {
            if (pair.isEmpty()) continue;
            String[] xy = pair.split(",");
            touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            idle(2000);
            System.out.println("touch " + pair + ": script_mode " + ScriptManager.script_mode);
        }
        if (Boolean.getBoolean("back")) {
            back();
            idle(3000);
            System.out.println("back: script_mode " + ScriptManager.script_mode
                    + (activity.isFinishing() ? ", activity closed" : ""));
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
