/*
 * Each lockCanvas makes a new bitmap canvas of the view's current size and keeps it, so tests see
 * only the latest drawing.
 */
package com.galvarix.flash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's screen surface, which Robolectric lacks: a shadow of SurfaceView
 * whose surface is created when the view is attached to a window and destroyed when it is
 * detached, and whose holder lends a Canvas over a Bitmap of the view's current size.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView
{
	@RealObject
	private SurfaceView view;
	private final Screen holder = new Screen();

	public class Screen extends FakeSurfaceHolder
	{
		/** The last canvas lent, to read what was drawn. */
		public Canvas canvas;

		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			return canvas;
		}
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow()
	{
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
	}

	@Implementation
	protected void onDetachedFromWindow()
	{
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
	}
}
