/*
 * Runs a tap-the-right-ball picture game on Android, with all state held in static fields: three
 * screen-sized bitmaps (current, original and next picture), the scaled point list of the current
 * picture, and a sound pool. Init must run first; it loads settings, the picture records from
 * data.bin, sounds and the bitmaps. GameAPI picks a random unused picture for the level, scales it
 * into next_bmp, and set_next_zadanie scales its points and shuffles which one sits at index 0.
 * Touches are hit-tested against visible points, then script_mode is switched and
 * MainActivity.avar_next_scm is called, while DrawScene picks what to show from that same
 * script_mode.
 */
package com.dalnelia.studio.findball;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Game {
	/**
	 * Shared buffer for read_string; its length is read from an unsigned byte, so at most 255
	 * bytes are ever needed.
	 */
	private static final byte[] init_buf = new byte[255];
	public final static Sprite ball_spr = new Sprite();
	public static Sprite fon_menu_spr;
	public static Typeface main_font;
	public static Paint smooth_paint = new Paint();
	private static MainActivity app;
	public static final int SOUND_POOL_MAX_STREAMS = 4;
	public static SoundPool sound_pool;
	/**
	 * Indexed by sound number: 0 and 1 are loaded on forced init, 2 to 6 only while sound is on;
	 * sounds_vols uses the same indices.
	 */
	public static final int[] sounds_id = new int[100];
	public static float[] sounds_vols = new float[100];
	private static int sounds_loaded = 0;
	public static int last_stream_id;
	/**
	 * tek_points holds x,y pairs in screen pixels; visib_points has one flag per pair, and
	 * right_point is a pair index, not an array offset.
	 */
	public static float tek_radius;
	public static float[] tek_points;
	public static boolean[] visib_points;
	public static int right_point;
	public static Bitmap tek_bmp;
	public static Bitmap tek_bmp_orig;
	public static Bitmap next_bmp;
	/**
	 * Lower bound in pixels for each scroll step, set in Init to a hundredth of the screen width.
	 */
	private static int min_speed_image;
	public static float next_scal_x;
	public static float next_scal_y;
	public static int touch_point;
	public static int wrong_bmp_x;
	public static int wrong_bmp_y;
	/**
	 * A value of -1 makes nextScriptIteration pick a fresh script before running.
	 */
	public static int scr_res = -1;

	public final static Random rnd = new Random();

	private static Matrix tmp_matrix = new Matrix();
	private static Paint tmp_paint = new Paint();
	private static Canvas tmp_canvas = new Canvas();

	static class GameAPI {

		public static int tek_level;

		// x position of the split line while the next picture scrolls in
		public static float line_spliter;

		// SETTINGS
		// ---------------------------------------------------------------------

		private static final String KEY_SETTINGS = "KEY_SETTINGS";

		// [0] SOUND MUSIC
		// ------------------
		public static int[] game_settings = new int[4];

		/**
		 * Index 0 switches sound on or off and index 3 is shown as the record; the default
		 * "1,0,0,0" starts with sound on. A stored string with fewer than four fields throws here.
		 */
		public static void load_game_settings() {
			String str_def_settings = "1,0,0,0";
			String str_settings = MainActivity.settings.getString(KEY_SETTINGS,
					null);

			if (str_settings == null)
				str_settings = str_def_settings;

			String[] arr_str_settings = str_settings.split(",");

			for (int i = 0; i < game_settings.length; i++) {
				game_settings[i] = Integer.valueOf(arr_str_settings[i]);
			}
		}

		/**
		 * Joins the values with commas, so {1,0,0,12} is stored as "1,0,0,12", which
		 * load_game_settings splits back; commit writes synchronously.
		 */
		public static void save_settings() {

			String str_settings = "";
			for (int i = 0; i < game_settings.length; i++) {
				str_settings = str_settings + String.valueOf(game_settings[i]);

				if (i != game_settings.length - 1)
					str_settings = str_settings + ",";
			}

			SharedPreferences.Editor editor = MainActivity.settings.edit();
			editor.putString(KEY_SETTINGS, str_settings);
			editor.commit();

		}

		public static void show_toast(String message) {
			app.show_toast(message);
		}

		public static int tek_progress;
		public static int max_progress;

		public static int tek_errors;
		public static int max_errors;

		/**
		 * Indexed by level; -1 means no progress target, and prepare_tek_bmp then shows the record
		 * instead of a fraction.
		 */
		private static final int[] levels_progress = { 20, 40, -1 };
		private static final int[] levels_errors = { 10, 15, 20 };

		/**
		 * Tests every point, visible or not, against the bottom-left banner box widened by 1.3
		 * radii. Example: banner 320x50, screen height 800, radius 20 gives zone 26, w 346 and h
		 * 724, so a point at (100,750) collides.
		 */
		public static boolean banner_collissed() {
			boolean res = false;
			float zone = 1.3f * tek_radius;

			int w = MainActivity.bmd.banner_width + (int) zone;
			int h = MainActivity.height - MainActivity.bmd.banner_height
					- (int) zone;

			for (int i = 0; i < visib_points.length; i++) {
				if (tek_points[i * 2] < w && tek_points[i * 2 + 1] > h) {
					res = true;
					break;
				}
			}
			return res;
		}

		/**
		 * Stops itself the first time it runs with ip equal to 1.
		 */
		private static MainActivity.Task sleep_task = new MainActivity.Task(new Runnable() {
			public void run() {
				if (sleep_task.ip == 1)
					sleep_task.Stop(false);
			}
		});

		/**
		 * Raises the wait flag, then starts the task or, if it is already running, pushes its
		 * delay out by time.
		 */
		public static void sleep(int time) {

			sleep_task.setWait(true);

			if (!sleep_task.runing) {
				sleep_task.Start(time);
			} else {
				sleep_task.TaskDelay(time);
			}
		}

		/**
		 * Each run moves the split line left by a tenth of what remains, but never less than
		 * min_speed_image, and snaps to zero below 1. With width 800 and a minimum of 8 it goes
		 * 800, 720, 648 and so on. At zero, next_bmp becomes the new original and another picture
		 * is preloaded.
		 */
		public static MainActivity.Task scrll_image_task = new MainActivity.Task(new Runnable() {
			@Override
			public void run() {

				if (line_spliter == 0) {

					tmp_canvas.setBitmap(tek_bmp_orig);
					tmp_canvas.clipRect(0, 0, tek_bmp_orig.getWidth(),
							tek_bmp_orig.getHeight(), Region.Op.REPLACE);
					tmp_canvas.drawBitmap(next_bmp, 0, 0, null);
					load_next_bitmap(tek_level);
					scrll_image_task.Stop(false);
				} else {
					float fast = line_spliter / 10;
					if (fast < min_speed_image)
						fast = min_speed_image;
					line_spliter -= fast;
					if (line_spliter < 1)
						line_spliter = 0;
				}
			}
		});

		/**
		 * Collects unused pictures whose pars[0] is at or below the level; when none are left, it
		 * clears every used flag and scans again, so pictures repeat only after all eligible ones
		 * have been shown.
		 */
		public static void load_next_bitmap(int level) {

			int col_aviable = 0;
			int[] aviable = new int[pics.length];

			while (col_aviable < 1) {

				for (int i = 0; i < pics.length; i++) {
					if (!pics[i].used && pics[i].pars[0] <= level) {
						aviable[col_aviable] = i;
						col_aviable++;
					}
				}

				if (col_aviable < 1)
					for (int i = 0; i < pics.length; i++) {
						pics[i].used = false;
					}
			}

			next_pic = pics[aviable[rnd.nextInt(col_aviable)]];
			next_pic.used = true;

			// The picture is scaled separately in x and y to fill next_bmp, so aspect ratio is not
			// kept.
			Bitmap tmp_bmp = load_and_decode_bitmap(next_pic.fil + ".bin");
			tmp_matrix.reset();
			// Stored for set_next_zadanie: a 400x300 source onto an 800x480 screen gives 2.0 and
			// 1.6.
			next_scal_x = 1f * next_bmp.getWidth() / tmp_bmp.getWidth();
			next_scal_y = 1f * next_bmp.getHeight() / tmp_bmp.getHeight();
			tmp_matrix.setScale(next_scal_x, next_scal_y);

			tmp_canvas.setBitmap(next_bmp);
			tmp_canvas.clipRect(0, 0, next_bmp.getWidth(), next_bmp.getHeight(),
					Region.Op.REPLACE);
			tmp_canvas.drawBitmap(tmp_bmp, tmp_matrix, smooth_paint);

			// The decoded source is no longer needed once it has been drawn into next_bmp.
			tmp_bmp.recycle();

		}

		/**
		 * pars holds the minimum level, the radius, then x,y pairs in source pixels. With pars
		 * {0,10,50,60,…} and scales 2.0/1.6, the radius becomes 20 (larger scale) and the first
		 * point (100,96).
		 */
		public static void set_next_zadanie() {

			tek_radius = Math.max(next_scal_x, next_scal_y) * next_pic.pars[1];
			tek_points = new float[next_pic.pars.length - 2];
			for (int i = 0; i < tek_points.length; i += 2) {
				tek_points[i] = next_scal_x * next_pic.pars[i + 2];
				tek_points[i + 1] = next_scal_y * next_pic.pars[i + 3];
			}
			visib_points = new boolean[tek_points.length / 2];

			for (int i = 0; i < visib_points.length; i++)
				visib_points[i] = true;

			right_point = 0;
			// Does two or three swaps of a random point 1..n-1 into slot 0; right_point follows
			// where the first listed point now sits. Swapping with 3 sets it to 3, and swapping 3
			// again brings it back to 0. This needs at least two points.
			int col_iter = rnd.nextInt(2) + 2;
			for (int i = 0; i < col_iter; i++) {

				int point = rnd.nextInt(tek_points.length / 2 - 1) + 1;
				int offset = point * 2;

				if (right_point == 0) {
					right_point = point;
				}
				else if (right_point == point) {
					right_point = 0;
				}

				float swap = tek_points[0];
				tek_points[0] = tek_points[offset];
				tek_points[offset] = swap;

				swap = tek_points[1];
				tek_points[1] = tek_points[offset + 1];
				tek_points[offset + 1] = swap;
			}

			// size the ball sprite
			int size = (int) (2.3d * tek_radius);
			ball_spr.setSize(size, size);

		}

		/**
		 * The level indexes both tables, so only 0 to 2 are valid. tek_bmp_orig is cleared to
		 * black, so the first picture slides in over black.
		 */
		public static void start_game(int level) {
			reset();

			tek_progress = 0;
			max_progress = levels_progress[level];
			tek_errors = 0;
			max_errors = levels_errors[level];

			load_next_bitmap(level);

			tmp_canvas.setBitmap(tek_bmp_orig);
			tmp_canvas.clipRect(0, 0, tek_bmp_orig.getWidth(),
					tek_bmp_orig.getHeight(), Region.Op.REPLACE);
			tmp_canvas.drawColor(0xFF000000);
		}

		/**
		 * Paints bmp into tek_bmp, then every visible point as either the ball sprite or a
		 * numbered circle; the circle at index touch is drawn 1.3 times larger.
		 * text_info_and_smooth also adds the status line and turns on smoothed sprite drawing.
		 */
		public static void prepare_tek_bmp(Bitmap bmp, boolean numeric,
				int touch, boolean text_info_and_smooth) {

			tmp_canvas.setBitmap(tek_bmp);
			tmp_canvas.clipRect(0, 0, tek_bmp.getWidth(), tek_bmp.getHeight(),
					Region.Op.REPLACE);
			tmp_canvas.drawBitmap(bmp, 0, 0, null);

			for (int i = 0; i < tek_points.length; i += 2) {

				if (visib_points[i / 2]) {

					if (!numeric) {

						float x = tek_points[i] - ball_spr.width / 2;
						float y = tek_points[i + 1] - ball_spr.height / 2;

						tmp_matrix.setScale(ball_spr.scal_x, ball_spr.scal_y);
						tmp_matrix.postTranslate(x, y);

						tmp_canvas.drawBitmap(ball_spr.bmp, tmp_matrix,
								(text_info_and_smooth) ? smooth_paint : null);
					} else {

						float tr;

						if ((i / 2) == touch) {
							tr = tek_radius * 1.3f;
						} else {
							tr = tek_radius;
						}

						float ts = tr * 1.7f;
						float text_shadow = tr * 0.05f;
						if (text_shadow < 1)
							text_shadow = 1;

						smooth_paint.setColor(0xFFFFFFFF);
						tmp_canvas.drawCircle(tek_points[i], tek_points[i + 1],
								tr * 1.1f, smooth_paint);

						smooth_paint.setColor(0xFF0000FF);
						tmp_canvas.drawCircle(tek_points[i], tek_points[i + 1],
								tr, smooth_paint);

						String str = String.valueOf((i / 2) + 1);
						smooth_paint.setTextSize(ts);
						// Simplifies to cx - textWidth/2 - shadow/2, so the number is centred on
						// the point.
						float x = tek_points[i] - tr
								+ (tr - (UIForm.getTextWidth(str, smooth_paint) / 2F))
								- text_shadow / 2f;
						float y = tek_points[i + 1] + ts * 0.37f - text_shadow
								/ 2f;

						smooth_paint.setColor(0xFF000000);
						tmp_canvas.drawText(str, x + text_shadow, y
								+ text_shadow, smooth_paint);

						smooth_paint.setColor(0xFFFFFFFF);
						tmp_canvas.drawText(str, x, y, smooth_paint);
					}
				}
			}

			if (text_info_and_smooth) {

				// Shows the errors left, and progress plus one so the count reads from 1.
				String str = app.getResources().getText(R.string.errors)
						+ " : " + String.valueOf(max_errors - tek_errors)
						+ "   "
						+ app.getResources().getText(R.string.progress) + " : "
						+ String.valueOf(tek_progress + 1);

				if (max_progress > 0)
					str = str + "/" + String.valueOf(max_progress);
				else
					str = str + " "
							+ app.getResources().getText(R.string.record)
							+ " : " + String.valueOf(game_settings[3]);

				float ts = 0.04f * MainActivity.height;
				smooth_paint.setTextSize(ts);
				float x = 0.01f * MainActivity.width;
				float y = ts * 1.1f;

				float shodow = 0.1f * ts;
				if (shodow < 1)
					shodow = 1;

                // This style stays set on the shared smooth_paint for later circles and text.
                smooth_paint.setStyle(Paint.Style.FILL_AND_STROKE);
                smooth_paint.setColor(0xFF000000);
				// Black goes first, then green is drawn on top, offset down and right by a tenth
				// of the text size with a minimum of 1.
				tmp_canvas.drawText(str, x, y, smooth_paint);

				smooth_paint.setColor(0xFF00FF00);
				tmp_canvas.drawText(str, x + shodow, y + shodow, smooth_paint);
			}
		}

		/**
		 * Copies only the top h rows of the original picture into tek_bmp and tints them with
		 * color at alpha 150 of 255; rows below h keep what was there.
		 */
		public static void prepare_tek_bmp_to_endLevel(int color, int h) {
			tmp_canvas.setBitmap(tek_bmp);
			tmp_canvas.clipRect(0, 0, tek_bmp.getWidth(), h, Region.Op.REPLACE);

			tmp_canvas.drawBitmap(tek_bmp_orig, 0, 0, null);

			tmp_paint.setColor(color);
			tmp_paint.setAlpha(150);
			tmp_canvas.drawRect(0, 0, tek_bmp.getWidth(), h, tmp_paint);

		}

		public static void reset() {

			for (int i = 0; i < pics.length; i++)
				pics[i].used = false;

		}
	}

	static class GamePic {
		public String fil;
		public int[] pars;
		public boolean used = false;
	}

	public static GamePic[] pics;
	public static GamePic next_pic;

	public static String getResourseString(int id) {
		return app.getResources().getText(id).toString();
	}

	/**
	 * MainActivity width, height and assets must be set before this runs. The picture data and the
	 * three bitmaps are needed by every GameAPI drawing call.
	 */
	public static void Init(MainActivity mainActivity) {

		app = mainActivity;

		smooth_paint.setAntiAlias(true);
		smooth_paint.setFilterBitmap(true);

		min_speed_image = MainActivity.width / 100;

		ball_spr.bmp = Sprite.loadImage(MainActivity.assets, "ball.png");
		GameAPI.load_game_settings();
		UI.init_ui();

		UIForm.Init();

		InitSound(true);

		// MENU
		fon_menu_spr = new Sprite();
		fon_menu_spr.bmp = Sprite.loadImage(MainActivity.assets, "mainmenu.jpg");
		fon_menu_spr.setSize(MainActivity.width, MainActivity.height);

		load_data_pics();

		tek_bmp = Bitmap.createBitmap(MainActivity.width, MainActivity.height,
				Bitmap.Config.ARGB_8888);
		tek_bmp_orig = Bitmap.createBitmap(MainActivity.width,
				MainActivity.height, Bitmap.Config.ARGB_8888);
		next_bmp = Bitmap.createBitmap(MainActivity.width, MainActivity.height,
				Bitmap.Config.ARGB_8888);

		tmp_paint.setTypeface(main_font);

		ScriptManager.script_mode = ScriptManager.SCM_MAIN_MENU;

	}

	/**
	 * A length byte of zero yields null rather than an empty string.
	 */
	public static String read_string(DataInputStream bis) throws IOException {
		String result = null;

		int len = bis.readUnsignedByte();
		if (len != 0) {
			bis.read(init_buf, 0, len);
			result = new String(init_buf, 0, len, "Cp1251");
		}
		return result;
	}

	/**
	 * data.bin holds an unsigned-short record count, then for each record a length-prefixed name,
	 * a byte count and that many unsigned shorts, which become pars.
	 */
	public static void load_data_pics() {

		try {

			InputStream is = MainActivity.assets.open("data.bin");
			DataInputStream bis = new DataInputStream(is);

			int len = bis.readUnsignedShort();
			pics = new GamePic[len];

			for (int i = 0; i < len; i++) {

				pics[i] = new GamePic();

				pics[i].fil = read_string(bis);

				int count = bis.readUnsignedByte();
				pics[i].pars = new int[count];
				for (int j = 0; j < count; j++)
					pics[i].pars[j] = bis.readUnsignedShort();
			}

			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole asset into memory and decodes it as RGB_565, which has no alpha channel.
	 * Returns null if the asset cannot be read.
	 */
	public static Bitmap load_and_decode_bitmap(String filename) {
		Bitmap tmp_bmp;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		try {
			InputStream is = MainActivity.assets.open(filename);
			DataInputStream bis = new DataInputStream(is);

			byte[] buffer = new byte[bis.available()];
			bis.read(buffer);
			// the first 11 bytes of the image file are XOR-masked
			for (int i = 0; i < 11; i++)
				buffer[i] ^= 0x1E;

			tmp_bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
					opts);

			is.close();

		} catch (IOException e) {
			e.printStackTrace();

			tmp_bmp = null;
		}

		return tmp_bmp;

	}

	public static void onDestroy() {
		// The next Init makes a new pool, so the game sounds are loaded into it again.
		sound_pool.release();
		sounds_loaded = 0;
	}

	/**
	 * On a press, the first open form gets the touch if UI.bmp_state is 2, with y shifted by
	 * UI.bmp_y and both coordinates by the form origin. Otherwise, while waiting for the user, the
	 * first visible point whose square box of side 2 radii holds the touch is chosen.
	 */
	public static boolean OnTouch(int x, int y, int action) {
		boolean res = false;

		if (action == MotionEvent.ACTION_DOWN) {

			MainActivity.Task tsk = MainActivity.getFirstTasks(UIForm.KIND);

			if (tsk != null && UI.bmp_state == 2) {

				UIForm frm = (UIForm) tsk;
				int tmp_y = y - UI.bmp_y;

				if (frm.contains(x, tmp_y)) {
					return frm.onTouch(x - frm.x, tmp_y - frm.y);
				}
			}

			if (ScriptManager.script_mode == ScriptManager.SCM_WAIT_USER) {

				touch_point = -1;
				for (int i = 0; i < tek_points.length; i = i + 2) {

					if (visib_points[i / 2]) {

						float cx = tek_points[i];
						float cy = tek_points[i + 1];

						if (x > cx - tek_radius && x < cx + tek_radius
								&& y > cy - tek_radius && y < cy + tek_radius) {
							touch_point = i / 2;
							break;
						}
					}
				}

				if (touch_point > -1) {
					ScriptManager.script_mode = ScriptManager.SCM_TOUCH_POINT;
					// Resetting scr_res makes the next script step start a new script for the
					// touch mode.
					scr_res = -1;
					MainActivity.avar_next_scm();
					playSound(2, 0, 1);
					res = true;
				}
			}
		}
		return res;
	}

	public static boolean OnKey(int keyCode) {
		boolean res = true;

		// Returns false at init and in the main menu so the key event falls through to the caller.
		if (!(ScriptManager.script_mode == ScriptManager.SCM_INIT
				|| ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU)) {

			ScriptManager.script_mode = ScriptManager.SCM_STOP_GAME;
			scr_res = -1;
			MainActivity.avar_next_scm();
		} else
			res = false;
		return res;
	}

	/**
	 * Multiplies the stored volumes by 4; playSound caps them at 1, so 0.5 plays at 1 and 0.1 at
	 * 0.4.
	 */
	private static void edit_volume(int from, int to) {

		for (int i = from; i < to; i++) {

			sounds_vols[i] = sounds_vols[i] * 4;
		}
	}

	/**
	 * With force, it makes a new pool and loads the two click sounds. Without it, sounds 2 to 6
	 * are loaded or unloaded to follow the sound setting; the clicks stay loaded either way.
	 */
	public static void InitSound(boolean force) {

		try {

			if (force) {

				sound_pool = new SoundPool(SOUND_POOL_MAX_STREAMS,
						AudioManager.STREAM_MUSIC, 0);
				sounds_id[0] = sound_pool.load(MainActivity.assets
						.openFd("mfx/click0.mp3"), 1);
				sounds_vols[0] = 0.1f;
				sounds_id[1] = sound_pool.load(MainActivity.assets
						.openFd("mfx/click1.mp3"), 1);
				sounds_vols[1] = 0.5f;
				edit_volume(0, 2);

			} else {

				if (GameAPI.game_settings[0] == 1 && sounds_loaded == 0) {
					sounds_id[2] = sound_pool.load(MainActivity.assets.openFd("mfx/click2.ogg"), 1);
					sounds_vols[2] = 0.05f;
					sounds_id[3] = sound_pool.load(MainActivity.assets
							.openFd("mfx/wrong.mp3"), 1);
					sounds_vols[3] = 0.2f;
					sounds_id[4] = sound_pool.load(MainActivity.assets
							.openFd("mfx/win.mp3"), 1);
					sounds_vols[4] = 0.2f;
					sounds_id[5] = sound_pool.load(MainActivity.assets
							.openFd("mfx/loss.mp3"), 1);
					sounds_vols[5] = 0.2f;
					sounds_id[6] = sound_pool.load(MainActivity.assets
							.openFd("mfx/show_wind.mp3"), 1);
					sounds_vols[6] = 0.1f;
					sounds_loaded=7;
					edit_volume(2, sounds_loaded);
				}

				if (GameAPI.game_settings[0] == 0 && sounds_loaded > 0) {
					stop_all_sounds();

					for (int i = 2; i < sounds_loaded; i++) {
						sound_pool.unload(sounds_id[i]);
					}

					sounds_loaded = 0;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the stream id, or 0 without playing when sound is off.
	 */
	public static int playSound(int id, int loop, float rate) {

		if (GameAPI.game_settings[0] != 0) {

			float vol = sounds_vols[id];
			if (vol > 1)
				vol = 1;

			last_stream_id = sound_pool.play(sounds_id[id], vol, vol, 0, loop,
					rate);

			return last_stream_id;

		} else
			return 0;
	}

	/**
	 * Stops the ids from last_stream_id down to last_stream_id minus the stream limit, skipping
	 * any that are not above zero.
	 */
	public static void stop_all_sounds() {

		for (int i = 0; i < SOUND_POOL_MAX_STREAMS + 1; i++) {
			int id = last_stream_id - i;
			if (id > 0)
				sound_pool.stop(id);
		}

	}

	/**
	 * While the next image scrolls in, the old original slides left off screen and tek_bmp enters
	 * from the right, meeting at line_spliter. The touch mode draws tek_bmp shifted by wrong_bmp_x
	 * and wrong_bmp_y, and modes not listed here draw nothing.
	 */
	public static void DrawScene(Canvas canvas) {

		if (ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU) {
			tmp_matrix.setScale(fon_menu_spr.scal_x, fon_menu_spr.scal_y);
			canvas.drawBitmap(fon_menu_spr.bmp, tmp_matrix,
					UI.misc_ui_task.runing ? null : smooth_paint);

		} else if (ScriptManager.script_mode == ScriptManager.SCM_NEXT_IMAGE) {

			canvas.drawBitmap(tek_bmp_orig, GameAPI.line_spliter - tek_bmp_orig.getWidth(), 0, null);
			canvas.drawBitmap(tek_bmp, GameAPI.line_spliter, 0, null);

		} else if (ScriptManager.script_mode == ScriptManager.SCM_WAIT_USER
				|| ScriptManager.script_mode == ScriptManager.SCM_RIGHT_ANSWER
				|| ScriptManager.script_mode == ScriptManager.SCM_END_LEVEL) {
			canvas.drawBitmap(tek_bmp, 0, 0, null);
		} else if (ScriptManager.script_mode == ScriptManager.SCM_TOUCH_POINT) {
			canvas.drawBitmap(tek_bmp, wrong_bmp_x, wrong_bmp_y, null);
		}

	}

	private static void setNextScript() {
		ScriptManager.tek_script = ScriptManager.getRandomScript(ScriptManager.script_mode);
		ScriptManager.ip = 0;
	}

	/**
	 * A scr_res of -1 picks a random script for the current mode and restarts it at ip 0;
	 * otherwise the current script continues, and its return value decides the next call.
	 */
	public static void nextScriptIteration() {

		if (scr_res == -1)
			setNextScript();

		scr_res = ScriptManager.tek_script.run.run();

	}
}
