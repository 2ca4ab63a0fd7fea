/*
 * Builds three touch forms that all draw into one full-screen bitmap (the in-game bar, the main
 * menu and the end-of-level menu) and slides that bitmap up from below the screen and back down
 * again. init_ui must run once width and height are known, and prepare_main_menu must run before
 * the menu is shown because it fills the third level button's text. showBmp and hideBmp set a
 * target offset and a state, then start misc_ui_task, which calls iterMoveForm on each tick until
 * the slide ends. Button handlers report the chosen action through ui_result and hide their form.
 */
package com.dalnelia.studio.findball;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalnelia.studio.findball.Game.GameAPI;
import com.dalnelia.studio.findball.MainActivity.Task;

import static com.dalnelia.studio.findball.Game.GameAPI.tek_level;
import static com.dalnelia.studio.findball.Game.getResourseString;
import static com.dalnelia.studio.findball.Game.playSound;
import static com.dalnelia.studio.findball.MainActivity.height;
import static com.dalnelia.studio.findball.MainActivity.width;
import static java.lang.Math.abs;

public class UI {

    /**
     * Each form is sized as a fraction of the screen, placed at the origin and given bmp_ui as its
     * drawing target, so only one of them can usefully be on the bitmap at a time.
     */
    public static UIForm menu_form, game_form, end_level_form;
    public static UIForm.UIButton[] main_menu_btns;
    public static UIForm.UILabel main_menu_label, end_level_label;
    /**
     * These keep references to the in-game "next" button and the end-level "next level" button, so
     * other code can reach them after init_ui.
     */
    public static UIForm.UIButton btn_next, end_level_btn_next;
    /**
     * Holds the tag of the last pressed menu or end-level button: 0 to 2 on the main menu, or 0
     * repeat, 1 menu, 2 next level on the end-level form.
     */
    public static int ui_result;

    public static Bitmap bmp_ui;
    /**
     * This is the per-tick driver of the slide animation: it advances bmp_y until iterMoveForm
     * reports completion, then snaps bmp_y to the target.
     */
    protected static Task misc_ui_task = new Task(new Runnable() {
        @Override
        public void run() {
            // State 2 means the slide-in has already finished, so there is nothing left to move.
            if (bmp_state != 2) {
                if (iterMoveForm()) {
                    // Snapping removes any overshoot from the last step, since the step can carry
                    // bmp_y past bmp_end_y.
                    bmp_y = bmp_end_y;
                    if (bmp_state == 1) bmp_state = 2;
                    // iterMoveForm sets state 0 once a slide-out passes the screen bottom, so the
                    // task stops only after a full hide.
                    if (bmp_state == 0) misc_ui_task.Stop(false);
                }
            } else {
                misc_ui_task.Stop(false);
            }
        }
    });
    // bmp_state: 0 - hidden, 1 - sliding in, 2 - shown, 3 - sliding out
    public static int bmp_y, bmp_end_y, bmp_user_height, bmp_state, bmp_min_dy;

    /**
     * This parks the bitmap one pixel below the screen with nothing animating.
     */
    public static void reset() {
        bmp_y = height + 1;
        bmp_state = 0;
    }

    public static void init_ui() {
        // This is the smallest step per tick, so the eased motion cannot stall. For example, a
        // height of 800 gives 10, and any height under 80 gives 1.
        bmp_min_dy = height / 80;
        if (bmp_min_dy < 1) bmp_min_dy = 1;
        bmp_ui = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        game_form = new UIForm(0, 0, width, (int) (0.20f * height));
        game_form.setBmp(UI.bmp_ui);
        game_form.draw_style = 0;
        game_form.user = 0;
        game_form.touch_task.user = 0;
        // For a 1000x800 screen, the form is 1000x160 and the button is 200x128 with margin 16, so
        // x = 1000-200-16 = 784. That places it at the right edge, centred vertically.
        int btn_w, btn_h, btn_m;
        btn_w = (int) (0.2f * game_form.width);
        btn_h = (int) (0.8f * game_form.height);
        btn_m = (game_form.height - btn_h) / 2;
        btn_next = new UIForm.UIButton(game_form.width - btn_w - btn_m, btn_m, btn_w, btn_h);
        btn_next.setTextSize(0.5f * btn_h);
        btn_next.setText(new String[]{getResourseString(R.string.next)});
        btn_next.onPress = new UIForm.EventRunnable() {
            @Override
            public void run(UIForm.UIView view) {
                playSound(2, 0, 1.0f);
                playSound(6, 0, 1.0f);
                game_form.hide(false, false);
            }
        };
        game_form.addView(btn_next);
        menu_form = new UIForm(0, 0, width, (int) (0.75f * height));
        menu_form.setBmp(UI.bmp_ui);
        menu_form.draw_style = 0;
        menu_form.touch_task.user = 0;
        // The label takes the top 60% of the form and four buttons share the rest. For 1000x800,
        // the form height is 600 and the label height is 360.
        int menu_lbl_height = (int) (0.6f * menu_form.height);
        main_menu_label = new UIForm.UILabel(getResourseString(R.string.app_name), 0, 0, menu_form.width, menu_lbl_height);
        main_menu_label.text_shodow = true;
        main_menu_label.disabl_text_color = Color.rgb(200, 0, 0);
        main_menu_label.setTextSize(0.18f * menu_form.width);
        menu_form.addView(main_menu_label);
        int menu_btn_width = (int) (0.22f * menu_form.width);
        // Five equal gaps surround four buttons. For a width of 1000: the button width is 220, the
        // gap is (1000-880)/5 = 24 and the button height is 600-360-48 = 192.
        int menu_btn_dx = (menu_form.width - menu_btn_width * 4) / 5;
        int menu_btn_height = menu_form.height - menu_lbl_height - menu_btn_dx * 2;
        final int count_btns = 4;
        int menu_btn_dy;
        String str_level = getResourseString(R.string.level);
        String[][] menu_btn_texts = new String[count_btns][];
        menu_btn_texts[0] = new String[]{str_level + " 1"};
        menu_btn_texts[1] = new String[]{str_level + " 2"};
        // The third level button starts without text because prepare_main_menu fills in its label
        // and record.
        menu_btn_texts[2] = null;
        menu_btn_texts[3] = new String[]{getResourseString(R.string.sound), getResourseString(R.string.in_game)};
        UIForm.EventRunnable sound_btn_ev = new UIForm.EventRunnable() {
            @Override
            public void run(UIForm.UIView view) {
                // Any nonzero value counts as on, so a toggle always leaves the setting at exactly
                // 0 or 1.
                if (GameAPI.game_settings[0] == 0) {
                    GameAPI.game_settings[0] = 1;
                } else {
                    GameAPI.game_settings[0] = 0;
                }
                GameAPI.save_settings();
                view.enabl_text_color = (GameAPI.game_settings[0] == 1) ? Color.BLACK : Color.LTGRAY;
                playSound(1, 0, 1.0f);
            }
        };
        main_menu_btns = new UIForm.UIButton[count_btns];
        for (int i = 0; i < count_btns; i++) {
            main_menu_btns[i] = new UIForm.UIButton((menu_btn_dx + menu_btn_width) * i + menu_btn_dx, menu_lbl_height + menu_btn_dx, menu_btn_width, menu_btn_height);
            if (menu_btn_texts[i] != null)
                main_menu_btns[i].setText(menu_btn_texts[i]);
            main_menu_btns[i].tag = i;
            // Only the first three buttons get the level handler; the last button is the sound
            // toggle, which keeps the form open.
            if (i < count_btns - 1) {
                main_menu_btns[i].onClick = new UIForm.EventRunnable() {
                    @Override
                    public void run(UIForm.UIView view) {
                        // Tags 0 to 2 pick the level. The last button uses sound_btn_ev instead of
                        // this handler.
                        ui_result = view.tag;
                        // The guard always holds for tags 0 to 2, so the chosen level index goes
                        // straight into tek_level.
                        if (ui_result < 3) tek_level = ui_result;
                        playSound(0, 0, 1.0f);
                        menu_form.hide(false, true);
                    }
                };
                main_menu_btns[i].setTextSize(0.2f * menu_btn_width);
                main_menu_btns[i].color = Color.YELLOW;
                main_menu_btns[i].disabl_text_color = Color.rgb(200, 200, 70);
            } else {
                main_menu_btns[i].onClick = sound_btn_ev;
                main_menu_btns[i].click_anim_delay = 50;
                main_menu_btns[i].setTextSize(0.2f * menu_btn_width);
                main_menu_btns[i].enabl_text_color = ( GameAPI.game_settings[0] == 1) ? Color.BLACK : Color.LTGRAY;
            }
            menu_form.addView(main_menu_btns[i]);
        }


        // The label takes 40% of the height, the buttons sit 5% below it and 30% is left free at
        // the bottom, leaving about 25% for the buttons.
        end_level_form = new UIForm(0, 0, width, (int) (0.6f * height));
        end_level_form.setBmp(UI.bmp_ui);
        end_level_form.draw_style = 0;
        end_level_form.touch_task.user = 0;
        menu_lbl_height = (int) (0.4f * end_level_form.height);
        end_level_label = new UIForm.UILabel(0, 0, end_level_form.width, menu_lbl_height);
        end_level_label.text_shodow = true;
        end_level_label.disabl_text_color = Color.WHITE;
        end_level_label.setTextSize(0.5f * menu_lbl_height);
        end_level_form.addView(end_level_label);
        menu_btn_width = (int) (0.2f * end_level_form.width);
        menu_btn_dx = (end_level_form.width - menu_btn_width * 3) / 4;
        int space_bottom = (int) (0.3f * end_level_form.height);
        menu_btn_dy = (int) (0.05f * end_level_form.height);
        // For an 800 screen height: the form height is 480 and the label height is 192, so the
        // button height is 480-192-24-144 = 120.
        menu_btn_height = end_level_form.height - menu_lbl_height - menu_btn_dy - space_bottom;
        final int count_end_level = 3;
        String[][] end_level_btn_texts = new String[count_end_level][];
        end_level_btn_texts[0] = new String[]{getResourseString(R.string.repeat)};
        end_level_btn_texts[1] = new String[]{getResourseString(R.string.menu)};
        end_level_btn_texts[2] = new String[]{getResourseString(R.string.next_level)};
        // All three end-level buttons share this handler and differ only by their tag.
        UIForm.EventRunnable end_level_btn_ev = new UIForm.EventRunnable() {
            @Override
            public void run(UIForm.UIView view) {
                ui_result = view.tag;
                playSound(0, 0, 1);
                end_level_form.hide(false, true);
            }
        };
        for (int i = 0; i < count_end_level; i++) {
            UIForm.UIButton btn = new UIForm.UIButton((menu_btn_dx + menu_btn_width) * i + menu_btn_dx, menu_lbl_height + menu_btn_dy, menu_btn_width, menu_btn_height);
            btn.setText(end_level_btn_texts[i]);
            btn.onClick = end_level_btn_ev;
            btn.click_anim_delay = 50;
            btn.tag = i;
            btn.setTextSize(0.2f * menu_btn_width);
            end_level_form.addView(btn);
            if (i == 2) end_level_btn_next = btn;
        }
    }

    public static void prepare_main_menu() {
        // Level 1 is always available. Levels 2 and 3 unlock when game_settings[1] or
        // game_settings[2] is positive.
        for (int i = 0; i < 3; i++) {
            main_menu_btns[i].enabled = i == 0 || GameAPI.game_settings[i] > 0;
        }
        String record = getResourseString(R.string.record).toLowerCase();
        // The button shows two lines: the level name and the record stored in game_settings[3].
        String[] strs = {getResourseString(R.string.level) + " 3", record + " : " + String.valueOf(GameAPI.game_settings[3])};
        main_menu_btns[2].setText(strs);
    }


    public static void showBmp(UIForm ui, boolean snd) {
        // Each show restarts from just below the screen, even if a previous slide was still
        // running.
        bmp_y = height + 1;
        int dy;
        if (ui != null) dy = ui.y + ui.height;
        else dy = bmp_user_height;
        // With ui at y=0 and height 160 on an 800 screen, the target is 640, so only the form's
        // rows end up visible at the bottom.
        bmp_end_y = height - dy;
        bmp_state = 1;
        // The task gets 10 whether it is started fresh or already running, in which case it is
        // delayed instead of started again.
        misc_ui_task.wait = true;
        if (!misc_ui_task.runing) {
            misc_ui_task.Start(10);
        } else {
            misc_ui_task.TaskDelay(10);
        }
        if (GameAPI.game_settings[0] == 1 && snd)
            playSound(6, 0, 1.0f);
    }

    public static void hideBmp(UIForm ui, boolean snd, boolean _wait) {
        int dy;
        if (ui != null)
            dy = ui.height;
        else
            dy = bmp_user_height;
        // The target lies half a form below the screen, so bmp_y passes height, which is the
        // condition that ends the slide-out.
        bmp_end_y = height + dy / 2;
        bmp_state = 3;
        misc_ui_task.wait = _wait;
        if (!misc_ui_task.runing) {
            misc_ui_task.Start(10);
        } else {
            misc_ui_task.TaskDelay(10);
        }
    }

    // Moves the bitmap one step; returns true when the slide-in has reached its target
    // or there is nothing left to move.
    public static boolean iterMoveForm() {
        // The default stays true when dy is 0 or the state is 0, which the task treats as
        // finished.
        boolean result = true;
        int dy = bmp_end_y - bmp_y;
        if (dy != 0 && bmp_state != 0) {
            // Each tick moves a tenth of the remaining distance, with bmp_min_dy as the minimum.
            // From 801 toward 640 the first step is -16, giving 785.
            dy /= 10;
            if (abs(dy) < bmp_min_dy) {
                if (bmp_state == 1) dy = -bmp_min_dy;
                if (bmp_state == 3) dy = bmp_min_dy;
            }
            bmp_y = bmp_y + dy;
            // Completion on a slide-in means passing the target. Landing exactly on it returns
            // false, and the next call then sees dy of 0.
            if (bmp_state == 1 && bmp_y < bmp_end_y) {
                result = true;
            } else {
                result = false;
            }
            // A slide-out never returns true here. It only switches to state 0, which the next
            // tick handles.
            if (bmp_state == 3 && bmp_y > height) {
                bmp_state = 0;
            }
        }
        return result;
    }
}
