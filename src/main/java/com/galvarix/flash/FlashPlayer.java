/*
 * Drives a native player library through a Handler frame loop. FlashView's surfaceCreated posts
 * the first MSG_FRAME_ID, and each message reads the native status. INIT opens
 * FileChooserActivity, whose result path is loaded with resetPlayer. PLAYING draws a frame onto
 * the locked surface canvas, and PARSE_HEAD paints a banner. Each drawn tick re-posts itself after
 * FRAME_INTERVAL ms until surfaceDestroyed removes pending messages. Touch, D-pad and menu input
 * and the pause/resume lifecycle are forwarded to the native calls.
 */
package com.galvarix.flash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.admob.android.ads.AdView;

public class FlashPlayer extends Activity
{
	private static final int FRAME_INTERVAL = 6;									// delay between frame messages, in ms
	static final String TAG = FlashPlayer.class.getSimpleName();
	
	static final int INIT=0;														// init state
	static final int PARSE_HEAD=1;													// parsing
	static final int PAUSED=2;														// stopped where it is, the movie kept
	static final int PLAYING=3;

	private FlashView view;
	private AdView adview;
	
	native int resetPlayer(String rom);												// null resets the player without loading a file
	native int flashStatus();
	native void setPlayerStatus(int st);
	native int flashUpdate(Canvas c);
	/**
	 * The handler reads index 1 as width and index 0 as height.
	 */
	native int getPlayerSize(int i);
	native void resizePlayer(int x, int y);											// for autosize
	native void	mouseDown(float x, float y);
	native void	mouseUp(float x, float y);
	native void	mouseMove(float x, float y);
	native void	keyDown(int code);
	native void	keyUp(int code);
	
	@Override
	protected void onPause()
	{
		super.onPause();
		setPlayerStatus(PAUSED);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resuming sets PARSE_HEAD, so the handler paints the banner and resets the frame
		// counters.
		setPlayerStatus(PARSE_HEAD);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		resetPlayer(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the chooser without a result ends the player as well.
		if (null == data)
		{
			finish();
			return;
		}

		String rom = data.getAction();
		// A non-zero return counts as a failed load; on success frameCnt is zeroed so the first
		// PLAYING tick reruns the size check.
		if (0 != resetPlayer(rom))
		{
			Toast tt = Toast.makeText(this, getString(R.string.bad_file), Toast.LENGTH_SHORT);
			tt.show();
		}
		else
		{
			view.frameCnt=0;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		resetPlayer(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		view = (FlashView) findViewById(R.id.flashView);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent evt)
			{
				float x = evt.getX();
				float y = evt.getY();
				int act = evt.getAction();

				// Only down, move and up are forwarded; other actions return false and stay
				// unhandled.
				switch (act)
				{
				case MotionEvent.ACTION_DOWN:
					mouseDown(x,y);
					break;

				case MotionEvent.ACTION_MOVE:
					mouseMove(x,y);
					break;

				case MotionEvent.ACTION_UP:
					mouseUp(x,y);
					break;
					
				default:
					return false;
				}

				return true;
			}

		});
		// Lets key events reach onKeyDown and onKeyUp.
		takeKeyEvents(true);

		adview=(AdView) findViewById(R.id.adview);
		adview.setVisibility(View.VISIBLE);
	}

	final Handler h = new Handler()
	{
		public void handleMessage(Message m)
		{
			if (MSG_FRAME_ID != m.what)
			{
				super.handleMessage(m);
				return;
			}
			int st=flashStatus();
			// Returns without re-posting, so the loop stops while the chooser is open.
			if(INIT==st)
			{
				chooseFile();
				return;
			}

			// A null canvas skips drawing, but the next tick is still scheduled.
			Canvas c=view.getHolder().lockCanvas(null);
			if(null!=c)
			{
				switch(st)
				{
				case PLAYING:
				{					
					// The fit check runs while frameCnt is 0. A 800x600 movie in a 480x320 view
					// gets resizePlayer(480,320): both sides are set to the view size, and the
					// tick ends without drawing. A movie that fits leaves frameCnt at 0, so the
					// check repeats each tick.
					if(0==view.frameCnt)
					{
						int w=getPlayerSize(1);
						int h=getPlayerSize(0);
						int myw=view.getWidth();
						int myh=view.getHeight();
						int nw=0;
						int nh=0;
						boolean resize=false;
						// ok, too large, let's check
						if(w>myw||h>myh)
						{
							nw=myw;
							nh=myh;
							resize=true;
						}
						if(resize)
						{
							resizePlayer(nw, nh);
							++view.frameCnt;
							break;
						}
					}
					// view.act is this activity, so this is the activity's own flashUpdate.
					view.act.flashUpdate(c);
				}
				break;
				
				case PARSE_HEAD:					
					// Zeroing the counters makes the fit check run again when playing resumes.
					view.lastFrame=0;
					view.frameCnt=0;
					Paint p=new Paint();
					p.setColor(0xff000000);
					p.setStyle(Paint.Style.FILL);
					// A black box from (10,10) to (500,60) sits behind red 30px text drawn at
					// (30,30).
					c.drawRect(10, 10, 500, 60, p);
					p.reset();
					p.setColor(0xffff0000);
					p.setTextSize(30);
					int strid=R.string.parsing;
					if(INIT==st)
						strid=R.string.welcome;
					c.drawText(getString(strid), 30, 30, p);
					
					break;
				}				
				view.getHolder().unlockCanvasAndPost(c);
			}
			h.sendEmptyMessageDelayed(MSG_FRAME_ID, FRAME_INTERVAL);
		}
	};

	private void chooseFile()
	{
		Intent i = new Intent();
		i.setClassName(this, FileChooserActivity.class.getName());
		startActivityForResult(i, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean done = false;
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back unloads the movie instead of leaving; only in INIT does it close the activity.
			if(flashStatus()!=INIT)
				resetPlayer(null);
			else
				finish();
			return true;
		}

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			// Each D-pad direction maps to a fixed code for keyDown; onKeyUp uses the same codes,
			// so both tables must change together.
			keyDown(0x26);
			done = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyDown(0x25);
			done = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyDown(0x28);
			done = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyDown(0x27);
			done = true;
			break;
		}

		// Unhandled keys return false so the system processes them.
		return done;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean done = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			keyUp(0x26);
			done = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyUp(0x25);
			done = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyUp(0x28);
			done = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyUp(0x27);
			done = true;
			break;

		}
		return done;
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		int stringID=R.string.resume;
		if(flashStatus()==PLAYING)
		{
			stringID=R.string.pause;
		}
		// The menu is rebuilt on each prepare so its single item reads Pause while playing and
		// Resume otherwise.
		menu.clear();
		menu.add(0, MENU_PAUSE, 0, getString(stringID));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_PAUSE:
		{
			int st=flashStatus();
			// Any status other than PLAYING is moved to PARSE_HEAD.
			if(st==PLAYING)
			{
				setPlayerStatus(PAUSED);
			}
			else 
			{
				setPlayerStatus(PARSE_HEAD);
			}
		}
			break;
		}

		return false;
	}

	private static final int MENU_PAUSE = 100;
	/**
	 * Also used by FlashView to start and stop the loop.
	 */
	static final int MSG_FRAME_ID = 99999;
	static
	{
		// Loads the library when the class initializes, before any native method can run.
		System.loadLibrary("flashplayer");
	}
}
