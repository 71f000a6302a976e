/*
 * The engine state lives in fields the tests read back. resetPlayer parses the size and frame
 * count from the header, and flashStatus turns PARSE_HEAD into PLAYING on its first read.
 * setPlayerStatus is ignored while no movie is loaded. Each flashUpdate draws its frame number and
 * advances modulo the frame count.
 */
package com.galvarix.flash;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the native engine library "flashplayer", a movie renderer that is not rebuilt
 * here: a Robolectric shadow of FlashPlayer implementing its native methods. It reads a movie's
 * header (frame size and count) and draws each frame as a solid area with the frame's number.
 */
@Implements(FlashPlayer.class)
public class ShadowFlashPlayer extends ShadowActivity
{
	String movie;
	int status = FlashPlayer.INIT;
	int width, height, frames, frame;
	float x, y;
	boolean down;
	final Set<Integer> keys = new HashSet<Integer>();

	@Implementation
	protected int resetPlayer(String rom)
	{
		if (null == rom)
		{
			movie = null;
			status = FlashPlayer.INIT;
			return 0;
		}
		try
		{
			byte[] d = Files.readAllBytes(Paths.get(rom));
			String sig = new String(d, 0, 3, "ISO-8859-1");
			if ("CWS".equals(sig))
			{
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				o.write(d, 0, 8);
				o.write(new InflaterInputStream(new ByteArrayInputStream(d, 8, d.length - 8)).readAllBytes());
				d = o.toByteArray();
			}
			else if (!"FWS".equals(sig))
				return -1;
			// the frame size is a RECT in twips: 5 bits Nbits, then Xmin, Xmax, Ymin, Ymax
			int n = bits(d, 64, 5);
			int w = (bits(d, 69 + n, n) - bits(d, 69, n)) / 20;
			int h = (bits(d, 69 + 3 * n, n) - bits(d, 69 + 2 * n, n)) / 20;
			int end = (69 + 4 * n + 7) / 8;
			frames = (d[end + 2] & 0xff) | (d[end + 3] & 0xff) << 8;
			width = w;
			height = h;
		}
		catch (Exception e)
		{
			return -1;
		}
		movie = rom;
		frame = 0;
		status = FlashPlayer.PARSE_HEAD;
		return 0;
	}

	private static int bits(byte[] d, int off, int n)
	{
		int v = 0;
		for (int i = off; i < off + n; ++i)
			v = v << 1 | (d[i >> 3] >> (7 - (i & 7)) & 1);
		return v;
	}

	@Implementation
	protected int flashStatus()
	{
		int st = status;
		if (FlashPlayer.PARSE_HEAD == st)
			status = FlashPlayer.PLAYING;
		return st;
	}

	@Implementation
	protected void setPlayerStatus(int st)
	{
		if (null != movie)
			status = st;
	}

	@Implementation
	protected int flashUpdate(Canvas c)
	{
		Paint p = new Paint();
		p.setColor(0xff204080);
		c.drawRect(0, 0, width, height, p);
		p.setColor(0xffffffff);
		p.setTextSize(30);
		c.drawText(String.valueOf(frame), 10, 40, p);
		int drawn = frame;
		frame = (frame + 1) % Math.max(frames, 1);
		return drawn;
	}

	@Implementation
	protected int getPlayerSize(int i)
	{
		return (0 == i) ? height : width;
	}

	@Implementation
	protected void resizePlayer(int x, int y)
	{
		width = x;
		height = y;
	}

	@Implementation
	protected void mouseDown(float x, float y)
	{
		mouseMove(x, y);
		down = true;
	}

	@Implementation
	protected void mouseMove(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	@Implementation
	protected void mouseUp(float x, float y)
	{
		mouseMove(x, y);
		down = false;
	}

	@Implementation
	protected void keyDown(int code)
	{
		keys.add(code);
	}

	@Implementation
	protected void keyUp(int code)
	{
		keys.remove(code);
	}
}
