/*
 * Starts and stops FlashPlayer's frame loop from its surface callbacks. A new surface posts the
 * first frame message, a destroyed one removes pending messages, and a size change zeroes the
 * counters so the fit check reruns. Each constructor casts its context to FlashPlayer, so this
 * view can only be hosted by that activity.
 */
package com.galvarix.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FlashView extends SurfaceView implements SurfaceHolder.Callback
{
	FlashPlayer act;
	long frameCnt=0; 
	long lastFrame=0;
	
	public FlashView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		act=(FlashPlayer) context;
	}

	public FlashView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		act=(FlashPlayer) context;
	}

	public FlashView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
		act=(FlashPlayer) context;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		lastFrame=0;
		frameCnt=0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		act.h.sendEmptyMessage(FlashPlayer.MSG_FRAME_ID);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		act.h.removeMessages(FlashPlayer.MSG_FRAME_ID);
	}
}
