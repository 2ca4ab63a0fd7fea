package com.dalnelia.studio.findball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The launcher activity: takes the screen, assets and preferences, shows the game view and runs
 * the main loop, which ticks the tasks and the scripts.
 */
public class MainActivity extends Activity {

    public static int width, height;
    public static AssetManager assets;
    public static SharedPreferences settings;
    public static BannerManager bmd;
    public static int reset_all_tasks = 0;

    private static final int LOOP_PERIOD = 10;
    private static final ArrayList<Task> tasks = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameView view;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            for (Task tsk : new ArrayList<>(tasks)) {
                if (tsk.runing && now >= tsk.next_time) {
                    tsk.next_time = now + tsk.period;
                    tsk.run();
                    tsk.ip++;
                }
            }
            if (reset_all_tasks == 1) {
                stop_all_tasks();
                reset_all_tasks = 0;
            }
            if (!script_waits())
                Game.nextScriptIteration();
            view.invalidate();
            handler.postDelayed(this, LOOP_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        assets = getAssets();
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        bmd = new BannerManager(this);
        view = new GameView(this);
        setContentView(view);
        Game.Init(this);
        handler.post(loop);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(loop);
        stop_all_tasks();
        Game.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && Game.OnKey(keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    public void show_toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // Stops every task and sends the scripts back to the main menu.
    private static void stop_all_tasks() {
        for (Task tsk : new ArrayList<>(tasks))
            tsk.Stop(false);
        ScriptManager.script_mode = ScriptManager.SCM_MAIN_MENU;
        Game.scr_res = -1;
    }

    private static boolean script_waits() {
        for (Task tsk : tasks)
            if (tsk.wait) return true;
        return false;
    }

    public static Task getFirstTasks(int kind) {
        for (Task tsk : tasks)
            if (tsk.kind == kind) return tsk;
        return null;
    }

    // A touch or the back key changed script_mode in the middle of a script: drop what holds it
    // and run the new script at once.
    public static void avar_next_scm() {
        for (Task tsk : new ArrayList<>(tasks))
            if (tsk.wait) tsk.Stop(false);
        Game.nextScriptIteration();
    }

    /**
     * A job of the main loop: while running, its runnable is called every period ms, the first
     * time at the next tick; ip counts the runs from 0. A running task with wait holds the scripts.
     */
    static class Task {
        public int ip, user, kind;
        public boolean runing, wait;
        private int period;
        private long next_time;
        private final Runnable runnable;

        public Task(Runnable runnable) {
            this.runnable = runnable;
        }

        public void run() {
            runnable.run();
        }

        public void Start(int period) {
            this.period = period;
            ip = 0;
            next_time = SystemClock.uptimeMillis();
            if (!runing) tasks.add(this);
            runing = true;
        }

        // Stops the task and sets its wait flag, which holds the scripts once it runs again.
        public void Stop(boolean wait) {
            runing = false;
            this.wait = wait;
            tasks.remove(this);
        }

        public void setWait(boolean wait) {
            this.wait = wait;
        }

        public void TaskDelay(int ms) {
            next_time = SystemClock.uptimeMillis() + ms;
        }
    }

    private static class GameView extends View {

        public GameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Game.DrawScene(canvas);
            if (UI.bmp_state != 0)
                canvas.drawBitmap(UI.bmp_ui, 0, UI.bmp_y, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Game.OnTouch((int) event.getX(), (int) event.getY(), event.getAction());
            return true;
        }
    }
}
