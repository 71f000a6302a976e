/*
 * Gives layout inflation a plain View where the ad banner sits.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view, whose SDK is not available here: a plain View that
 * layout inflation can create. It fetches and shows no ads.
 */
public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
