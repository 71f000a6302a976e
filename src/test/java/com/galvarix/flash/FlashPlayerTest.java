/*
 * Exercises FlashPlayer with ShadowFlashPlayer in place of the native engine and
 * ShadowScreenSurface in place of the screen. Each test reads the shadow's plain fields (status,
 * size, frame, pointer, keys) after acting on the activity. The activity starts through the
 * package's launch intent and first asks FileChooserActivity for a movie. The helpers build
 * header-only movie files and answer that request, and load also re-creates the surface and runs
 * queued main-looper work. frame and canvas advance the clock and read what was drawn.
 */
package com.galvarix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashPlayerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Intent launch;
	private ActivityController<FlashPlayer> c;
	private FlashPlayer a;
	private FlashView view;
	private ShadowFlashPlayer engine;

	@Before
	public void start()
	{
		Context app = RuntimeEnvironment.getApplication();
		// Using the launcher intent makes startsFullScreenAndAsksForAMovie prove that FlashPlayer
		// is the launcher activity.
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume and makes the activity visible, so the view is
		// attached and has a size before any test acts.
		c = Robolectric.buildActivity(FlashPlayer.class, launch).setup();
		a = c.get();
		view = (FlashView) a.findViewById(R.id.flashView);
		engine = Shadow.extract(a);
	}

	/** A movie of w x h pixels and 3 frames. */
	private String movie(String sig, int w, int h) throws Exception
	{
		// The header's frame RECT starts with a 5-bit field width of 17, and then Xmin, Xmax, Ymin
		// and Ymax follow as 17-bit values in twips. For 100 x 50 these are 0, 2000, 0 and 1000.
		StringBuilder b = new StringBuilder("10001");
		for (int v : new int[] { 0, w * 20, 0, h * 20 })
			b.append(String.format("%17s", Integer.toBinaryString(v)).replace(' ', '0'));
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		// The signature is followed by version 6 and a zero file length.
		f.write((sig + "\6\0\0\0\0").getBytes("ISO-8859-1"));
		for (int i = 0; i < b.length(); i += 8)
			f.write(Integer.parseInt((b + "0000000").substring(i, i + 8), 2));
		// The first two bytes are the frame rate, which the shadow skips. The last two bytes give
		// a little-endian frame count of 3.
		f.write(new byte[] { 0, 12, 3, 0 });
		File file = tmp.newFile();
		Files.write(file.toPath(), f.toByteArray());
		return file.getPath();
	}

	/** Answers the chooser, which must have been asked for. */
	private void answer(Intent data)
	{
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FileChooserActivity.class.getName(), i.getComponent().getClassName());
		// The result code is 0 in every case. The player reacts to whether data is null and to its
		// action.
		shadowOf(a).receiveResult(i, 0, data);
	}

	/** Loads a movie through the chooser; the surface comes back and runs a frame. */
	private void load(String path)
	{
		answer(new Intent().setAction(path));
		view.surfaceCreated(view.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void frame()
	{
		// Each call lets exactly one flashUpdate or resize happen. In
		// drawsTheParsingTextThenTheEngineFrames, two calls draw frames 0 and 1 and leave
		// engine.frame at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6));
	}

	private ShadowCanvas canvas()
	{
		// The cast holds only while ShadowScreenSurface is active.
		return shadowOf(((ShadowScreenSurface.Screen) view.getHolder()).canvas);
	}

	@Test
	public void startsFullScreenAndAsksForAMovie()
	{
		assertEquals(FlashPlayer.class.getName(), launch.getComponent().getClassName());
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.adview).getVisibility());
		// The chooser was started for result with request code 0. Answering with no data finishes
		// the player.
		assertEquals(0, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		answer(null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadsAGoodMovieAndRefusesABadOne() throws Exception
	{
		load(movie("GIF", 100, 50));
		assertEquals(a.getString(R.string.bad_file), ShadowToast.getTextOfLatestToast());
		// The GIF signature makes resetPlayer return -1, so a toast appears and the status stays
		// INIT.
		assertEquals(FlashPlayer.INIT, engine.status);

		String good = movie("FWS", 100, 50);
		load(good);
		assertEquals(good, engine.movie);
		// PLAYING, not PARSE_HEAD, shows that the player has already polled flashStatus once.
		assertEquals(FlashPlayer.PLAYING, engine.status);
	}

	@Test
	public void drawsTheParsingTextThenTheEngineFrames() throws Exception
	{
		load(movie("FWS", 100, 50));
		assertEquals(a.getString(R.string.parsing), canvas().getDrawnTextEvent(0).text);
		frame();
		assertEquals("0", canvas().getDrawnTextEvent(0).text);
		frame();
		assertEquals(2, engine.frame);
		assertEquals(100, engine.width);
		// A 100 x 50 movie fits the view, so no resize happens.
		assertEquals(50, engine.height);
	}

	@Test
	public void resizesALargeMovieOnceToTheView() throws Exception
	{
		load(movie("FWS", 2000, 3000));
		frame();
		assertEquals(view.getWidth(), engine.width);
		assertEquals(view.getHeight(), engine.height);
		// The first tick after load resized to the view instead of drawing, so the frame counter
		// is still 0.
		assertEquals(0, engine.frame);
		frame();
		assertEquals(1, engine.frame);

		engine.width = 5000;
		frame();
		// A later size change by the engine is not corrected. Only surfaceChanged triggers another
		// resize.
		assertEquals(5000, engine.width);
		view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
		frame();
		assertEquals(view.getWidth(), engine.width);
	}

	@Test
	public void touchesReachTheEngine()
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
		assertTrue(engine.down);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 56, 78, 0));
		assertEquals(56f, engine.x, 0);
		assertEquals(78f, engine.y, 0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 12, 0));
		assertFalse(engine.down);
		assertEquals(90f, engine.x, 0);
		// A cancel is not consumed and does not reach any mouse method.
		assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0)));
	}

	@Test
	public void keysReachTheEngineAndBackResetsThenCloses() throws Exception
	{
		int[] keys = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT };
		// In order, up, left, down and right must give these engine codes.
		int[] codes = { 0x26, 0x25, 0x28, 0x27 };
		for (int i = 0; i < keys.length; ++i)
		{
			assertTrue(a.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
			assertTrue(engine.keys.contains(codes[i]));
			assertTrue(a.onKeyUp(keys[i], new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
			// Keys work before any movie is loaded, and each keyUp clears its code.
			assertTrue(engine.keys.isEmpty());
		}

		load(movie("FWS", 100, 50));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertNull(engine.movie);
		// With a movie loaded, the first back press resets the engine instead of closing.
		assertFalse(a.isFinishing());
		frame();
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(a.isFinishing());
		// One of the back presses asked for the chooser again, and answer checks that the request
		// is queued.
		answer(null);
	}

	@Test
	public void menuPausesAndResumes() throws Exception
	{
		load(movie("FWS", 100, 50));
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		assertEquals(a.getString(R.string.pause), menu.getItem(0).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(0));
		frame();
		// Status is read after a frame() call, so the pause has had a tick to reach the engine.
		assertEquals(FlashPlayer.PAUSED, engine.status);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals(a.getString(R.string.resume), menu.getItem(0).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(0));
		// Resume sets PARSE_HEAD at once, without waiting for a frame.
		assertEquals(FlashPlayer.PARSE_HEAD, engine.status);
	}

	@Test
	public void lifecycleStopsResumesAndResets() throws Exception
	{
		load(movie("FWS", 100, 50));
		c.pause();
		frame();
		assertEquals(FlashPlayer.PAUSED, engine.status);
		c.resume();
		assertEquals(FlashPlayer.PARSE_HEAD, engine.status);
		frame();
		c.pause().stop().destroy();
		assertNull(engine.movie);
		// Destroying detaches the view, and ShadowScreenSurface turns that into surfaceDestroyed.
		assertFalse(view.isAttachedToWindow());
		int drawn = engine.frame;
		// 60 ms would allow about ten 6 ms frames, yet none may be drawn after destroy. No chooser
		// may be started during teardown either.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertEquals(drawn, engine.frame);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
