/*
 * Checks each behaviour a player sees, end to end: tests start MainActivity under Robolectric,
 * advance the paused main looper with idle so the 10 ms game loop ticks on virtual time, and act
 * through touches and the back key. Results are read from the static state the game shares
 * (script_mode, UI.bmp_state and bmp_y, GameAPI fields, the saved settings string) and from pixels
 * of the drawn screen. The seed set before each test fixes the random pictures, so point layouts
 * and banner outcomes repeat from run to run.
 */
package com.dalnelia.studio.findball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalnelia.studio.findball.Game.GameAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** One test a job of ../shared/JOBS.md, each through MainActivity as a player drives it. */
public class JobsTest extends GameHost {

    /**
     * Counts pixels exactly equal to color in the half-open rectangle from left, top up to right,
     * bottom.
     */
    private static int count(Bitmap bmp, int color, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (bmp.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void start_showsTheMainMenuSlidingUp() {
        // Built without start() so that after 50 ms the menu is still sliding in: state 1, with
        // bmp_y between its end and the screen bottom.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(50);
        int end = MainActivity.height - UI.menu_form.height;
        assertTrue(UI.bmp_state == 1 && UI.bmp_y > end && UI.bmp_y <= MainActivity.height);
        idle(1500);
        assertEquals(ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        assertEquals(2, UI.bmp_state);
        assertEquals(end, UI.bmp_y);
        Bitmap screen = screen();
        // The top-left screen pixel must come from the menu background sprite, so the background
        // is drawn under the form.
        assertEquals(Game.fon_menu_spr.bmp.getPixel(0, 0), screen.getPixel(5, 5));
        UIForm.UIView level1 = UI.main_menu_btns[0];
        assertEquals(Color.YELLOW, screen.getPixel(level1.x + 2, end + level1.y + 2));
        assertTrue(count(screen, Color.rgb(200, 0, 0), 0, end, MainActivity.width, end + UI.main_menu_label.height) > 100);
    }

    @Test
    public void levels_unlockWithTheirSetting() {
        start();
        // Fresh preferences lock levels 2 and 3, whose text is drawn in the disabled colour
        // counted below.
        assertFalse(UI.main_menu_btns[1].enabled || UI.main_menu_btns[2].enabled);
        UIForm.UIView level2 = UI.main_menu_btns[1];
        int top = UI.bmp_y + level2.y;
        assertTrue(count(screen(), Color.rgb(200, 200, 70), level2.x, top, level2.x + level2.width, top + level2.height) > 20);
        // onTouch skips disabled buttons, so touching a locked level leaves the menu up and fully
        // shown.
        touch(UI.menu_form, UI.main_menu_btns[2]);
        idle(2500);
        assertEquals(ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        assertEquals(2, UI.bmp_state);

        // The second settings field unlocks level 2; the third still keeps level 3 locked.
        saved("1,1,0,0");
        start();
        assertTrue(UI.main_menu_btns[1].enabled);
        assertFalse(UI.main_menu_btns[2].enabled);
        play(1);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
        assertEquals(1, GameAPI.tek_level);
    }

    @Test
    public void sound_flipsSavesAndSilences() {
        start();
        UIForm.UIButton sound = UI.main_menu_btns[3];
        touch(UI.menu_form, sound);
        idle(300);
        // Turning sound off writes 0 into the first settings field and greys the button text.
        assertEquals("0,0,0,0", saved());
        assertEquals(Color.LTGRAY, sound.enabl_text_color);

        start();
        assertEquals(0, GameAPI.game_settings[0]);
        assertEquals(Color.LTGRAY, UI.main_menu_btns[3].enabl_text_color);
        // last_stream_id is cleared so that a value still 0 after the wrong guess shows that no
        // sound was played while muted.
        Game.last_stream_id = 0;
        play(0);
        guessWrong();
        assertEquals(0, Game.last_stream_id);

        back();
        idle(2000);
        touch(UI.menu_form, UI.main_menu_btns[3]);
        idle(300);
        assertEquals("1,0,0,0", saved());
        assertEquals(Color.BLACK, UI.main_menu_btns[3].enabl_text_color);
        // Turning sound back on from the menu itself moves last_stream_id to 1.
        assertEquals(1, Game.last_stream_id);
    }

    @Test
    public void play_scrollsInAPictureOfTheLevel() {
        start();
        touch(UI.menu_form, UI.main_menu_btns[0]);
        idle(150);
        // 150 ms after the touch the menu is sliding out (state 3); the loop then polls each tick
        // to catch the picture while it scrolls in.
        assertEquals(3, UI.bmp_state);
        while (ScriptManager.script_mode != ScriptManager.SCM_NEXT_IMAGE) idle(10);
        Game.GamePic pic = Game.next_pic;
        idle(50);
        // line_spliter strictly inside the screen width shows the new picture partway across.
        assertTrue(GameAPI.line_spliter > 0 && GameAPI.line_spliter < MainActivity.width);
        idle(1500);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
        assertEquals(0, pic.pars[0]);
        // The first two pars hold the level and the radius (see RulesTest), so every later pair
        // becomes a point.
        assertEquals(pic.pars.length - 2, Game.tek_points.length);
        Bitmap screen = screen();
        assertEquals(Game.load_and_decode_bitmap(pic.fil + ".bin").getPixel(0, 0),
                screen.getPixel(MainActivity.width / 2, MainActivity.height - 1));
        assertTrue(count(screen, 0xFF00FF00, 0, 0, MainActivity.width / 2, MainActivity.height / 10) > 20);
    }

    @Test
    public void waiting_pointsBlinkEvery500ms() {
        start();
        play(0);
        // Samples half a radius right of point 0's centre: after 500 ms the pixel must differ and
        // after 1000 ms match again, and one of the two phases must show the ball sprite.
        int x = (int) (Game.tek_points[0] + Game.tek_radius / 2), y = (int) Game.tek_points[1];
        int first = screen().getPixel(x, y);
        idle(500);
        int second = screen().getPixel(x, y);
        idle(500);
        assertNotEquals(first, second);
        assertEquals(first, screen().getPixel(x, y));
        assertTrue(first == Game.ball_spr.bmp.getPixel(0, 0) || second == Game.ball_spr.bmp.getPixel(0, 0));
    }

    @Test
    public void rightGuess_dropsTheBallsAndNextBringsANewPicture() {
        start();
        play(0);
        float[] first = Game.tek_points;
        Game.last_stream_id = 0;
        touchPoint(Game.right_point);
        idle(1000);
        assertEquals(1, Game.last_stream_id);
        assertEquals(1, GameAPI.tek_progress);
        // Every point, visible or not, has fallen to or below the screen bottom.
        for (int i = 0; i < Game.visib_points.length; i++)
            assertTrue(Game.tek_points[i * 2 + 1] >= MainActivity.height);
        assertEquals(ScriptManager.SCM_RIGHT_ANSWER, ScriptManager.script_mode);
        assertEquals(2, UI.bmp_state);
        touch(UI.game_form, UI.btn_next);
        idle(1500);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
        // assertNotEquals on arrays compares references, so this checks that a new points array
        // was made for the next picture.
        assertNotEquals(first, Game.tek_points);
    }

    @Test
    public void wrongGuess_shakesCountsAndHidesThePoint() {
        start();
        play(0);
        // A touch away from every point counts no error and the game keeps waiting.
        touch(MainActivity.width - 2, 2);
        idle(600);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
        assertEquals(0, GameAPI.tek_errors);

        int wrong = wrongPoint();
        Game.last_stream_id = 0;
        touchPoint(wrong);
        boolean shook = false;
        // The shake offsets are nonzero only briefly, so they are sampled on each 10 ms tick.
        for (int i = 0; i < 30; i++) {
            idle(10);
            shook |= Game.wrong_bmp_x != 0 || Game.wrong_bmp_y != 0;
        }
        idle(200);
        assertTrue(shook);
        assertEquals(1, Game.last_stream_id);
        assertEquals(1, GameAPI.tek_errors);
        assertFalse(Game.visib_points[wrong]);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
    }

    @Test
    public void levelEnd_failureVictoryAndRecord() {
        start();
        play(0);
        fail();
        assertEquals(ScriptManager.SCM_END_LEVEL, ScriptManager.script_mode);
        assertSame(UI.end_level_form, MainActivity.getFirstTasks(UIForm.KIND));
        assertEquals(2, UI.bmp_state);
        assertFalse(UI.end_level_btn_next.enabled);
        int before = Game.tek_bmp_orig.getPixel(MainActivity.width - 3, 2);
        int after = screen().getPixel(MainActivity.width - 3, 2);
        // After a loss the picture is tinted: the drawn corner pixel is redder and less green than
        // the original.
        assertTrue(Color.red(after) > Color.red(before) && Color.green(after) < Color.green(before));

        // Next is disabled after a loss, so this touch leaves the result panel in place.
        touch(UI.end_level_form, UI.end_level_btn_next);
        idle(500);
        assertEquals(2, UI.bmp_state);
        start();
        play(0);
        while (ScriptManager.script_mode != ScriptManager.SCM_END_LEVEL) guessRight();
        idle(2000);
        // Only right guesses reach the full 20 and a win, which writes 1 into the second settings
        // field and tints the picture green.
        assertEquals(20, GameAPI.tek_progress);
        assertEquals("1,1,0,0", saved());
        assertTrue(UI.end_level_btn_next.enabled);
        before = Game.tek_bmp_orig.getPixel(MainActivity.width - 3, 2);
        after = screen().getPixel(MainActivity.width - 3, 2);
        assertTrue(Color.green(after) > Color.green(before) && Color.red(after) < Color.red(before));

        saved("1,1,1,0");
        start();
        play(2);
        fail();
        int record = GameAPI.tek_progress;
        assertTrue(record > 0);
        // Level 3 (index 2) starts with record 0 in the fourth field, so any positive score is
        // announced and then saved.
        assertEquals("New record : " + record, ShadowToast.getTextOfLatestToast());
        start();
        assertEquals(record, GameAPI.game_settings[3]);
    }

    @Test
    public void resultChoices_repeatNextLevelAndMenu() {
        saved("1,1,0,0");
        start();
        play(0);
        fail();
        // Repeat restarts level 0 with progress and errors back at 0.
        touchResult(0);
        idle(3000);
        assertEquals(0, GameAPI.tek_level);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
        assertArrayEquals(new int[]{0, 0}, new int[]{GameAPI.tek_progress, GameAPI.tek_errors});
        fail();
        // With level 2 already unlocked by the saved settings, Next is taken even after a loss and
        // starts level index 1.
        touchResult(2);
        idle(3000);
        assertEquals(1, GameAPI.tek_level);
        assertEquals(ScriptManager.SCM_WAIT_USER, ScriptManager.script_mode);
        fail();
        touchResult(1);
        idle(3000);
        assertEquals(ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        assertSame(UI.menu_form, MainActivity.getFirstTasks(UIForm.KIND));
    }

    @Test
    public void back_stopsTheGameAndClosesAtTheMenu() {
        start();
        play(0);
        back();
        idle(2000);
        play(0);
        assertTrue(MainActivity.bmd.full_screen_loaded);
        back();
        idle(2000);
        // Back in a game returns to the menu within 2 s with the banner removed and no full-screen
        // ad loaded; only a back at the menu finishes the activity.
        assertEquals(ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        assertFalse(MainActivity.bmd.banner_on_screen);
        assertFalse(MainActivity.bmd.full_screen_loaded);
        assertSame(UI.menu_form, MainActivity.getFirstTasks(UIForm.KIND));
        assertEquals(2, UI.bmp_state);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ads_bannerAvoidsPointsAndFullScreenEveryTenth() {
        start();
        play(0);
        back();
        idle(2000);
        play(0);
        boolean hidden = false, shown = false;
        // Over eleven pictures the banner is shown exactly when no point falls in its corner, and
        // the full-screen ad is unloaded only at the tenth; with the fixed seed both banner states
        // occur.
        for (int picture = 1; picture <= 11; picture++) {
            assertEquals(!GameAPI.banner_collissed(), MainActivity.bmd.banner_on_screen);
            hidden |= !MainActivity.bmd.banner_on_screen;
            shown |= MainActivity.bmd.banner_on_screen;
            assertEquals(picture != 10, MainActivity.bmd.full_screen_loaded);
            guessRight();
        }
        assertTrue(hidden && shown);
    }
}
