/*
 * Tests the game's building blocks directly on its static state after a normal start: the string
 * reader and picture table, the per-level picture pool, placement of the right point, banner
 * collision, the settings string, the slide of forms and the timing of sleep tasks. Each test sets
 * the fields it needs by hand and calls GameAPI, Game or UI methods without going through touches.
 */
package com.dalnelia.studio.findball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnelia.studio.findball.Game.GameAPI;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules that the jobs rest on, in the started app. */
public class RulesTest extends GameHost {

    private static String read(int... bytes) throws Exception {
        byte[] b = new byte[bytes.length];
        // Values are cast to byte so that arguments such as 0xC0 fit as signed bytes.
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return Game.read_string(new DataInputStream(new ByteArrayInputStream(b)));
    }

    @Test
    public void dataBin_picturesAndStrings() throws Exception {
        start();
        // Nine pictures, each with a level from 0 to 2 in pars[0], an even count of at least six
        // pars, and an asset that decodes.
        assertEquals(9, Game.pics.length);
        for (Game.GamePic pic : Game.pics) {
            assertTrue(pic.pars[0] >= 0 && pic.pars[0] <= 2);
            assertTrue(pic.pars.length >= 6 && pic.pars.length % 2 == 0);
            assertTrue(Game.load_and_decode_bitmap(pic.fil + ".bin") != null);
        }
        // The first byte is the length: a length of zero gives null, and length 3 followed by
        // three bytes reads back as "pic".
        assertNull(read(0));
        assertEquals("pic", read(3, 'p', 'i', 'c'));
        assertEquals("\u0410", read(1, 0xC0));
    }

    @Test
    public void pictures_ofTheLevelWithoutRepeatUntilThePoolIsUsed() {
        start();
        for (int level = 0; level < 3; level++) {
            GameAPI.reset();
            Set<Game.GamePic> seen = new HashSet<>();
            // Level L gets 3(L+1) distinct pictures of its level or below before the next load
            // repeats one, so the pools hold 3, 6 and 9 pictures.
            for (int i = 0; i < 3 * (level + 1); i++) {
                GameAPI.load_next_bitmap(level);
                assertTrue(Game.next_pic.pars[0] <= level);
                assertTrue(seen.add(Game.next_pic));
            }
            GameAPI.load_next_bitmap(level);
            assertTrue(seen.contains(Game.next_pic));
        }
    }

    @Test
    public void nextTask_rightPointFollowsTheFirstPairAcrossSwaps() {
        start();
        Game.next_pic = Game.pics[0];
        Game.next_scal_x = 2;
        Game.next_scal_y = 3;
        Set<Integer> places = new HashSet<>();
        // Over 40 seeds the right point lands at several indexes including 0, yet it always holds
        // pars[2] and pars[3] scaled by x 2 and y 3; the radius is pars[1] scaled by the y scale.
        for (int seed = 0; seed < 40; seed++) {
            Game.rnd.setSeed(seed);
            GameAPI.set_next_zadanie();
            int r = Game.right_point;
            places.add(r);
            assertEquals(2f * Game.next_pic.pars[2], Game.tek_points[r * 2], 0);
            assertEquals(3f * Game.next_pic.pars[3], Game.tek_points[r * 2 + 1], 0);
            assertEquals(3f * Game.next_pic.pars[1], Game.tek_radius, 0);
        }
        assertTrue(places.contains(0) && places.size() > 2);
    }

    @Test
    public void banner_collidesWithAnyPointInItsCorner() {
        start();
        int w = MainActivity.width, h = MainActivity.height;
        Game.tek_radius = 10;
        // Point 1 is hidden yet still counts: with radius 10, a point 12 px right of the banner's
        // right edge collides, 14 px does not, and 14 px above the banner's top does not either;
        // point 0 in the top-right corner does not collide.
        Game.tek_points = new float[]{w - 20, 20, MainActivity.bmd.banner_width + 12, h - 20};
        Game.visib_points = new boolean[]{true, false};
        assertTrue(GameAPI.banner_collissed());
        Game.tek_points[2] = MainActivity.bmd.banner_width + 14;
        assertFalse(GameAPI.banner_collissed());
        Game.tek_points[2] = 5;
        Game.tek_points[3] = h - MainActivity.bmd.banner_height - 14;
        assertFalse(GameAPI.banner_collissed());
    }

    @Test
    public void settings_defaultThenSavedAndLoaded() {
        start();
        // With no saved string the settings default to sound on and the other fields 0;
        // save_settings joins them with commas and load_game_settings reads them back.
        assertArrayEquals(new int[]{1, 0, 0, 0}, GameAPI.game_settings);
        GameAPI.game_settings = new int[]{0, 1, 2, 37};
        GameAPI.save_settings();
        assertEquals("0,1,2,37", saved());
        GameAPI.game_settings = new int[4];
        GameAPI.load_game_settings();
        assertArrayEquals(new int[]{0, 1, 2, 37}, GameAPI.game_settings);
    }

    @Test
    public void forms_slideInToTheTargetAndOutBelowTheScreen() {
        start();
        int h = MainActivity.height;
        // Starting one pixel below the screen and sliding up to 100, each step rises at least
        // bmp_min_dy, except that the step reporting done may not move, and the slide may end
        // above the target.
        UI.bmp_y = h + 1;
        UI.bmp_end_y = 100;
        UI.bmp_state = 1;
        int steps = 0;
        boolean done = false;
        while (!done) {
            int y = UI.bmp_y;
            done = UI.iterMoveForm();
            assertTrue(y - UI.bmp_y >= UI.bmp_min_dy || (done && y == UI.bmp_y));
            assertTrue(++steps < 200);
        }
        assertTrue(UI.bmp_y <= 100);
        // Sliding out (state 3), each step falls at least bmp_min_dy and returns false; the state
        // changes once the form is below the screen, and the next call reports done.
        UI.bmp_state = 3;
        UI.bmp_end_y = h + 50;
        while (UI.bmp_state == 3) {
            int y = UI.bmp_y;
            assertFalse(UI.iterMoveForm());
            assertTrue(UI.bmp_y - y >= UI.bmp_min_dy);
        }
        assertTrue(UI.bmp_y > h);
        assertTrue(UI.iterMoveForm());
    }

    @Test
    public void tasks_sleepLastsItsTimeDelayPostponesResetStopsAll() {
        start();
        // sleep holds the scripts with a kind 0 task that is still running and waiting at 190 ms
        // and is stopped by 210 ms.
        GameAPI.sleep(200);
        MainActivity.Task sleep = MainActivity.getFirstTasks(0);
        idle(190);
        assertTrue(sleep.runing && sleep.wait);
        idle(20);
        assertFalse(sleep.runing);

        GameAPI.sleep(200);
        idle(100);
        // A second sleep while one runs restarts the same task, so its 300 ms count from the
        // second call: running 290 ms after it and stopped 20 ms later.
        GameAPI.sleep(300);
        idle(290);
        assertTrue(sleep.runing);
        idle(20);
        assertFalse(sleep.runing);

        GameAPI.sleep(200);
        // The flag is read after the tasks on the next tick: every task stops, the flag clears,
        // the scripts return to the main menu and the menu form starts sliding in (state 1).
        MainActivity.reset_all_tasks = 1;
        idle(10);
        assertFalse(sleep.runing);
        assertEquals(0, MainActivity.reset_all_tasks);
        assertEquals(ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        assertEquals(1, UI.bmp_state);
    }
}
