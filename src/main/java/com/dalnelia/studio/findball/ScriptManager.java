/*
 * Drives the game as a set of step-by-step scripts: script_mode picks the active Script, found by
 * vid through getRandomScript, and ip holds the position inside it, so each call to a script's run
 * does one small step and moves ip on. A run returning 0 keeps the same script for another call,
 * while -1 comes with a new script_mode in every script except SCM_STOP_GAME. The flow goes from
 * the main menu to starting a game, the next image and waiting for a touch. A touch leads back to
 * waiting, to the right-answer form and the next image, or to the end of the level, which restarts
 * a game or stops it. Scripts that use ip take their first step at ip 0.
 */
package com.dalnelia.studio.findball;

import android.graphics.Color;

import com.dalnelia.studio.findball.Game.GameAPI;

import java.util.Random;

public class ScriptManager {

    public static final int SCM_INIT            = 0;
    public static final int SCM_MAIN_MENU       = 1;
    public static final int SCM_START_GAME      = 2;
    public static final int SCM_NEXT_IMAGE      = 3;
    public static final int SCM_WAIT_USER       = 4;
    public static final int SCM_STOP_GAME       = 5;
    public static final int SCM_RIGHT_ANSWER    = 6;
    public static final int SCM_TOUCH_POINT     = 7;
    public static final int SCM_END_LEVEL       = 8;

    /**
     * A full-screen ad is loaded when the counter below is 0 and shown when it reaches this count,
     * e.g. it is loaded at the 1st image, shown at the 10th and loaded again at the 11th.
     */
    private static final int COL_IMAGES_TO_SHOW_FULL_SCREEN_BANNER = 10;
    /**
     * Images shown since the last full-screen ad; reset to 0 when that ad is shown or the game
     * stops.
     */
    private static int tek_col_images_to_show_full_screen_banner = 0;

    private static Random rnd = new Random();
    /**
     * Carries values between SCM_END_LEVEL steps: index 0 the fill color, index 1 the height added
     * per step.
     */
    private static final int[] tmp_int = new int[10];

    /**
     * Flipped on every SCM_WAIT_USER step, so successive redraws pass alternating flags to
     * prepare_tek_bmp.
     */
    private static boolean blink;

    public interface boolRunnable { boolean run(); }
    public interface intRunnable { int run(); }

    /**
     * Vid of the script to run; scripts change the game flow by writing a new value here.
     */
    public static int script_mode = 0;

    /**
     * Step position inside the current script; branches use separate ranges (0, 10, 20-27,
     * 500-511, 1-21, 100, 110), reached by jumps of 10 or by direct assignment.
     */
    public static int ip;

    public static Script tek_script;

    public static final Script[] scs = new Script[]{
            new Script(SCM_MAIN_MENU,-1,99,99,99,null,new intRunnable() { public int run() {
                int rez = 0;
                // The first call prepares and shows the menu form; any later call moves on to
                // starting a game.
                if(ip == 0) {
                    UI.prepare_main_menu();
                    UI.menu_form.setWait(true);
                    if(!UI.menu_form.runing) UI.menu_form.Start();
                    UI.showBmp(UI.menu_form,false);
                    ip += 10;
                }
                else {
                    Game.InitSound(false);
                    script_mode = SCM_START_GAME;
                    rez = -1;
                }

                return rez;
            }}),
            new Script(SCM_START_GAME,-1,99,99,99,null,new intRunnable() { public int run() {
                // Single step: starts the current level and hands over to the first image.
                GameAPI.start_game(GameAPI.tek_level);
                script_mode = SCM_NEXT_IMAGE;
                return -1;
            }}),
            new Script(SCM_NEXT_IMAGE,-1,99,99,99,null,new intRunnable() { public int run() {
                int rez = 0;
                if(ip == 0) {
                    GameAPI.set_next_zadanie();
                    // The small banner is hidden when banner_collissed reports true and shown
                    // otherwise, and it is only toggled when its current state differs.
                    if(GameAPI.banner_collissed()) {
                        if(MainActivity.bmd.banner_on_screen) MainActivity.bmd.hideBanner();
                    }else {
                        if(!MainActivity.bmd.banner_on_screen) MainActivity.bmd.showBanner();
                    }
                    if(tek_col_images_to_show_full_screen_banner == 0) MainActivity.bmd.loadFullScreen();
                    tek_col_images_to_show_full_screen_banner ++;
                    if(tek_col_images_to_show_full_screen_banner == COL_IMAGES_TO_SHOW_FULL_SCREEN_BANNER) {
                        MainActivity.bmd.showFullScreen();
                        tek_col_images_to_show_full_screen_banner = 0;
                    }
                    GameAPI.prepare_tek_bmp(Game.next_bmp, true, -1,true);
                    GameAPI.line_spliter = MainActivity.width;
                    GameAPI.scrll_image_task.setWait(true);
                    // Starts the scroll-in task; the next call, at ip 10, switches to waiting for
                    // a touch.
                    GameAPI.scrll_image_task.Start(10);
                    ip += 10;
                }
                else {
                    script_mode = SCM_WAIT_USER;
                    rez = -1;
                }

                return rez;
            }}),
            new Script(SCM_WAIT_USER,-1,99,99,99,null,new intRunnable() { public int run() {
                // Repeats with no exit of its own, redrawing every 500 ms with the blink flag
                // flipped; script_mode is never changed here.
                GameAPI.prepare_tek_bmp(Game.tek_bmp_orig,blink,-1,true);
                blink = !blink;
                GameAPI.sleep(500);
                return 0;
            }}),

            new Script(SCM_TOUCH_POINT,-1,99,99,99,null,new intRunnable() { public int run() {
                int rez = 0;
                if(ip == 0) {
                    // Step 0 clears the shake offsets and redraws with the touched point passed
                    // in, then step 10 judges the answer.
                    Game.wrong_bmp_x = 0; Game.wrong_bmp_y = 0;
                    GameAPI.prepare_tek_bmp(Game.tek_bmp_orig,true,Game.touch_point,true);
                    GameAPI.sleep(50);
                    ip += 10;
                }
                else
                if(ip == 10) {
                    // A right answer jumps to 500 for the fly-off animation; a wrong one sets ip
                    // to 20, so steps 20 to 25 shake the image six times.
                    if (Game.touch_point== Game.right_point) {
                        Game.playSound(1,0,1.0f);
                        ip = 500;
                    }
                    else {
                        Game.playSound(3,0,1.7f);
                        ip = ip+10;
                    }
                }
                else
                if(ip > 19 && ip < 26){
                    // shake the image after a wrong answer
                    int oh = (int)(0.01f*MainActivity.width);
                    int ov = (int)(0.01f*MainActivity.height);
                    // Offsets fall in [-oh, oh): a width of 1080 gives oh 10, so the shift is -10
                    // to 9 pixels.
                    Game.wrong_bmp_x = rnd.nextInt(oh*2)-oh;
                    Game.wrong_bmp_y = rnd.nextInt(ov*2)-ov;
                    GameAPI.sleep(10);
                    ip+=1;

                }
                else
                if(ip == 26){
                    GameAPI.tek_errors++;
                    // Reaching max_errors ends the level as a failure; otherwise ip becomes 27,
                    // which falls to the last branch and resumes waiting.
                    if(GameAPI.tek_errors == GameAPI.max_errors) {
                        script_mode = SCM_END_LEVEL;
                        rez = -1;
                    }
                    else ip+=1;
                }
                else
                if(ip > 499 && ip < 511){
                    // move the visible points down until they leave the screen
                    int dv = ((ip - 499)*MainActivity.height)/40;
                    boolean in_range = false;
                    for(int i = 0; i < Game.visib_points.length; i++){
                        // Only visible points above height plus two radii move; when none are
                        // left, ip jumps straight to 511.
                        if(Game.visib_points[i] && Game.tek_points[i*2+1] < MainActivity.height+2*Game.tek_radius) {
                            in_range = true;
                            Game.tek_points[i*2+1] += dv;
                        }
                    }
                    GameAPI.sleep(10);
                    GameAPI.prepare_tek_bmp(Game.tek_bmp_orig,false,-1,false);
                    if(in_range) ip+=1; else ip = 511;

                }
                else
                if(ip == 511){
                    GameAPI.prepare_tek_bmp(Game.tek_bmp_orig,false,-1,true);
                    GameAPI.tek_progress ++;
                    // Reaching max_progress ends the level as a victory; otherwise the
                    // right-answer form is shown.
                    if(GameAPI.tek_progress == GameAPI.max_progress) {
                        script_mode = SCM_END_LEVEL;
                        rez = -1;
                    }
                    else {
                        script_mode = SCM_RIGHT_ANSWER;
                        rez = -1;
                    }
                }
                else{
                    // Reached at ip 27 after a wrong answer below max_errors: the touched point's
                    // visibility flag is cleared before waiting resumes.
                    Game.visib_points[Game.touch_point] = false;
                    script_mode = SCM_WAIT_USER;
                    rez = -1;
                }

                return rez;
            }}),
            new Script(SCM_STOP_GAME,-1,99,99,99,null,new intRunnable() { public int run() {
                // Single step that clears the ads and the UI and sets reset_all_tasks; unlike the
                // other switching steps it leaves script_mode unchanged.
                MainActivity.bmd.hideBanner();
                MainActivity.bmd.showFullScreen();
                tek_col_images_to_show_full_screen_banner = 0;
                UI.reset();
                MainActivity.reset_all_tasks = 1;
                return -1;
            }}),
            new Script(SCM_RIGHT_ANSWER,-1,99,99,99,null,new intRunnable() { public int run() {
                int rez = 0;
                // The first call shows the game form; the next call goes on to the next image.
                if(ip == 0) {
                    UI.game_form.setWait(true);
                    if(!UI.game_form.runing) UI.game_form.Start();
                    UI.showBmp(UI.game_form,false);
                    ip += 10;
                }
                else {
                    script_mode = SCM_NEXT_IMAGE;
                    rez = -1;
                }
                return rez;
            }}),
            new Script(SCM_END_LEVEL,-1,99,99,99,null,new intRunnable() { public int run() {
                int rez = 0;
                if(ip == 0) {
                    MainActivity.bmd.hideBanner();
                    String str_errors = " . "+Game.getResourseString(R.string.errors)+" : "+String.valueOf(GameAPI.tek_errors);
                    String str_pogress = Game.getResourseString(R.string.result)+" : "+String.valueOf(GameAPI.tek_progress);
                    if(GameAPI.max_progress > 0) str_pogress += "/" + String.valueOf(GameAPI.max_progress );
                    // The level counts as a failure exactly when the errors equal max_errors; any
                    // other arrival here counts as a victory.
                    if(GameAPI.tek_errors == GameAPI.max_errors) {
                        Game.playSound(5,0, 1.0f);
                        tmp_int[0] = Color.RED;
                        UI.end_level_label.setText(new String[]{
                                Game.getResourseString(R.string.failure)+str_errors,
                                str_pogress});
                        // The record in game_settings[3] is updated and saved only on failure at level 2.
                        if(GameAPI.tek_level == 2 && GameAPI.tek_progress > GameAPI.game_settings[3]) {
                            GameAPI.show_toast(Game.getResourseString(R.string.new_record)+" : "+String.valueOf(GameAPI.tek_progress));
                            GameAPI.game_settings[3] = GameAPI.tek_progress;
                            GameAPI.save_settings();
                        }
                    }
                    else{
                        Game.playSound(4,0, 1.0f);
                        // A victory below level 2 increments the next level's setting, which the
                        // Next button's enabled check relies on.
                        if(GameAPI.tek_level < 2) GameAPI.game_settings[GameAPI.tek_level+1]++;
                        GameAPI.save_settings();
                        UI.end_level_label.setText(new String[]{
                                Game.getResourseString(R.string.victory)+str_errors,
                                str_pogress});
                        tmp_int[0] = Color.rgb(0,150,0);
                    }
                    UI.end_level_btn_next.enabled = GameAPI.tek_level < 2 && GameAPI.game_settings[GameAPI.tek_level+1] > 0;
                    // Wipe height per step: 20 steps of height/19 cover the whole image, e.g. a
                    // height of 950 gives 50 px per step and 950 px at ip 19.
                    tmp_int[1] = Game.tek_bmp.getHeight()/19;
                    ip += 1;
                }
                else
                if(ip > 0 && ip < 21){
                    GameAPI.prepare_tek_bmp_to_endLevel(tmp_int[0],tmp_int[1]*ip);
                    GameAPI.sleep(20);
                    ip += 1;
                }
                else
                if(ip == 21) {
                    // Pauses, then jumps to 100 to show the result form.
                    GameAPI.sleep(200);
                    ip = 100;
                }
                else
                if(ip == 100) {
                    UI.end_level_form.setWait(true);
                    if(!UI.end_level_form.runing) UI.end_level_form.Start();
                    UI.showBmp(UI.end_level_form,true);
                    ip += 10;
                }
                else {
                    if(ip== 110) {
                        // A ui_result of 1 stops the game and 2 moves up one level, capped at 2;
                        // any other value replays the same level through SCM_START_GAME.
                        if(UI.ui_result == 1) {
                            script_mode = SCM_STOP_GAME;
                            return -1;
                        }else
                        if(UI.ui_result == 2){
                            if(GameAPI.tek_level < 2) GameAPI.tek_level++;
                        }
                    }
                    script_mode = SCM_START_GAME;
                    rez = -1;
                }
                return rez;
            }}),
    };

    public static Script getRandomScript(int vid){
        // Linear search that returns the first script with a matching vid, or null when there is
        // none, as for SCM_INIT.
        for(int i = 0; i < scs.length; i++) if(scs[i].vid == vid) return scs[i];
        return null;
    }

    /**
     * Holds a script's vid and its step function run; the other constructor values are only
     * stored.
     */
    static class Script{
        public Script(int vid, int cpu, int aRnd1, int aRnd2, int aRnd3, boolRunnable check, intRunnable run){
            this.vid = vid;
            this.cpu = cpu;
            rnd[0] = aRnd1;
            rnd[1] = aRnd2;
            rnd[2] = aRnd3;
            this.run = run;
            this.check = check;
        }
        int vid, cpu, rnd[] = new int[3];
        intRunnable run;
        boolRunnable check;
    }

}
