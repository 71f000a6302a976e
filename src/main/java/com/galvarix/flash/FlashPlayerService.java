/*
 * Service with no binding: onBind always returns null.
 */
package com.galvarix.flash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FlashPlayerService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
