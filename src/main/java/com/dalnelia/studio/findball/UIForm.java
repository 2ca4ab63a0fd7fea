/*
 * Draws a panel of labels and buttons into a bitmap given by setBmp and turns touches on its
 * buttons into callbacks. As a task of the main loop the form is redrawn every 50 ms while it
 * runs: Start draws once at once, then the loop calls the overridden run. onTouch marks the hit
 * button as pressed and starts touch_task, which keeps the darkened button on screen for a delay
 * before calling onClick. hide passes the bitmap to UI.hideBmp and takes the form out of the loop.
 */
package com.dalnelia.studio.findball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * A form of labels and buttons, drawn into the shared UI bitmap while its task runs. Forms are the
 * tasks of kind 5 that Game.OnTouch hands touches to.
 */
public class UIForm extends MainActivity.Task {

    public static final int KIND = 5;
    private static final int DRAW_PERIOD = 50;
    /**
     * Shared by every form and view: Init sets its typeface once, and each draw step sets colour
     * and text size again before use.
     */
    private static final Paint paint = new Paint();

    public int x, y, width, height, draw_style;
    public MainActivity.Task touch_task;
    private final ArrayList<UIView> views = new ArrayList<>();
    private final Canvas canvas = new Canvas();
    private UIButton pressed;

    public interface EventRunnable { void run(UIView view); }

    public UIForm(int x, int y, int width, int height) {
        // The runnable is null because run is overridden here; kind 5 lets
        // MainActivity.getFirstTasks find the first running form.
        super(null);
        kind = KIND;
        this.x = x; this.y = y; this.width = width; this.height = height;
        // A pressed button shows for its click_anim_delay, then its onClick runs.
        touch_task = new MainActivity.Task(new Runnable() {
            @Override
            public void run() {
                // The loop calls this at ip 0 on the next tick, which does nothing, and at ip 1
                // one period later, so with click_anim_delay 100 onClick fires about 100 ms after
                // the touch. The task is stopped and pressed cleared before onClick, so the
                // callback can start it again or change forms.
                if (touch_task.ip == 1) {
                    UIButton btn = pressed;
                    pressed = null;
                    touch_task.Stop(false);
                    btn.onClick.run(btn);
                }
            }
        });
    }

    /**
     * Must run before forms draw text, or the shared Paint keeps its default typeface.
     */
    public static void Init() {
        Game.main_font = Typeface.DEFAULT_BOLD;
        paint.setAntiAlias(true);
        paint.setTypeface(Game.main_font);
    }

    public static float getTextWidth(String str, Paint paint) {
        return paint.measureText(str);
    }

    /**
     * Must be called before the first run, since every draw goes through this canvas.
     */
    public void setBmp(Bitmap bmp) {
        canvas.setBitmap(bmp);
    }

    public void addView(UIView view) {
        views.add(view);
    }

    /**
     * Half-open bounds: with x 0 and width 100, columns 0 to 99 are inside.
     */
    public boolean contains(int x, int y) {
        return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
    }

    // x and y in form coordinates; true when an enabled button took the touch.
    public boolean onTouch(int x, int y) {
        // The first enabled button in add order whose rectangle holds the point wins; labels and
        // disabled buttons never take a touch. A button without onClick still returns true but is
        // never drawn pressed. A second touch during the delay replaces pressed and restarts the
        // delay.
        for (UIView view : views) {
            if (view instanceof UIButton && view.enabled && x >= view.x && x < view.x + view.width
                    && y >= view.y && y < view.y + view.height) {
                UIButton btn = (UIButton) view;
                if (btn.onPress != null) btn.onPress.run(btn);
                if (btn.onClick != null) {
                    pressed = btn;
                    touch_task.Start(btn.click_anim_delay);
                }
                return true;
            }
        }
        return false;
    }

    public void hide(boolean snd, boolean wait) {
        UI.hideBmp(this, snd, wait);
        Stop(false);
    }

    public void Start() {
        run();
        Start(DRAW_PERIOD);
    }

    @Override
    public void run() {
        // CLEAR wipes the whole bitmap to transparent, so the previous frame, including an old
        // pressed shade, leaves no trace.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (draw_style == 0) {
            // Style 0 puts a translucent black backdrop (alpha 170) behind the views; other styles
            // leave the form area clear.
            paint.setColor(Color.argb(170, 0, 0, 0));
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        for (UIView view : views)
            view.draw(canvas, x, y, view == pressed);
    }

    public static class UIView {
        public int x, y, width, height, tag;
        /**
         * enabled starts false, so a label draws its text in disabl_text_color unless it is set to
         * true.
         */
        public boolean enabled, text_shodow;
        public int color = Color.TRANSPARENT;
        public int enabl_text_color = Color.BLACK;
        public int disabl_text_color = Color.DKGRAY;
        private String[] text;
        private float text_size = 20;

        public UIView(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
        }

        public void setText(String[] text) {
            this.text = text;
        }

        public void setTextSize(float size) {
            text_size = size;
        }

        void draw(Canvas canvas, int form_x, int form_y, boolean pressed) {
            int left = form_x + x, top = form_y + y;
            // With the default transparent colour the normal blend mode leaves the pixels beneath
            // unchanged, so such a view shows only its text.
            paint.setColor(color);
            canvas.drawRect(left, top, left + width, top + height, paint);
            if (pressed) {
                paint.setColor(Color.argb(100, 0, 0, 0));
                canvas.drawRect(left, top, left + width, top + height, paint);
            }
            if (text == null) return;
            paint.setTextSize(text_size);
            // The shadow offset is 5% of the text size but at least 1 px: size 20 gives 1, size 40
            // gives 2.
            float shadow = Math.max(1, 0.05f * text_size);
            // lines centred in the view, one text size apart
            float base = top + (height - text_size * text.length) / 2f + 0.8f * text_size;
            for (int i = 0; i < text.length; i++) {
                float tx = left + (width - getTextWidth(text[i], paint)) / 2f;
                float ty = base + i * text_size;
                if (text_shodow) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(text[i], tx + shadow, ty + shadow, paint);
                }
                paint.setColor(enabled ? enabl_text_color : disabl_text_color);
                canvas.drawText(text[i], tx, ty, paint);
            }
        }
    }

    public static class UILabel extends UIView {

        public UILabel(String text, int x, int y, int width, int height) {
            this(x, y, width, height);
            setText(new String[]{text});
        }

        public UILabel(int x, int y, int width, int height) {
            super(x, y, width, height);
        }
    }

    public static class UIButton extends UIView {
        public EventRunnable onPress, onClick;
        /**
         * Milliseconds the button stays drawn pressed before onClick runs.
         */
        public int click_anim_delay = 100;

        public UIButton(int x, int y, int width, int height) {
            super(x, y, width, height);
            enabled = true;
            color = Color.rgb(100, 149, 237);
        }
    }
}
