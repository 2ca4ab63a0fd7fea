package com.dalnelia.studio.findball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the host does and plays it as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void seed() {
        Game.rnd.setSeed(7);
    }

    @After
    public void close() {
        if (controller != null) controller.destroy();
    }

    // settings as save_settings writes them, before the app starts
    static void saved(String settings) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("KEY_SETTINGS", settings).commit();
    }

    static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("KEY_SETTINGS", null);
    }

    void start() {
        if (controller != null) controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1500);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void touch(UIForm form, UIForm.UIView view) {
        touch(form.x + view.x + view.width / 2f, UI.bmp_y + form.y + view.y + view.height / 2f);
    }

    // the result panel's buttons: 0 Repeat, 1 Menu, 2 Next level, placed as UI.init_ui places them
    void touchResult(int i) {
        UIForm.UIView next = UI.end_level_btn_next;
        int dx = (next.x - 2 * next.width) / 3;
        touch(dx + i * (dx + next.width) + next.width / 2f, UI.bmp_y + next.y + next.height / 2f);
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    Bitmap screen() {
        Bitmap bmp = Bitmap.createBitmap(MainActivity.width, MainActivity.height, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bmp));
        return bmp;
    }

    // from the main menu into the game, until the first picture waits for the player
    void play(int level) {
        touch(UI.menu_form, UI.main_menu_btns[level]);
        idle(2500);
    }

    void touchPoint(int i) {
        touch(Game.tek_points[i * 2], Game.tek_points[i * 2 + 1]);
    }

    int wrongPoint() {
        for (int i = 0; i < Game.visib_points.length; i++)
            if (Game.visib_points[i] && i != Game.right_point) return i;
        return -1;
    }

    // right point, then Next: the following picture waits for the player
    void guessRight() {
        touchPoint(Game.right_point);
        idle(1000);
        if (ScriptManager.script_mode == ScriptManager.SCM_RIGHT_ANSWER) {
            touch(UI.game_form, UI.btn_next);
            idle(1500);
        }
    }

    void guessWrong() {
        touchPoint(wrongPoint());
        idle(500);
    }

    // wrong guesses, with a right one whenever a picture has no wrong point left, up to the end
    void fail() {
        while (ScriptManager.script_mode != ScriptManager.SCM_END_LEVEL) {
            if (wrongPoint() < 0) guessRight();
            else guessWrong();
        }
        idle(2000);
    }
}
