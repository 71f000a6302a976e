/*
 * Checks that the manifest declares FlashPlayerService and that the created service returns null
 * from onBind, so nothing can bind to it.
 */
package com.galvarix.flash;

import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashPlayerServiceTest
{
	@Test
	public void isDeclaredAndRefusesBinding() throws Exception
	{
		Context c = RuntimeEnvironment.getApplication();
		// throws NameNotFoundException when the manifest does not declare it
		c.getPackageManager().getServiceInfo(new ComponentName(c, FlashPlayerService.class), 0);
		// setupService runs onCreate before onBind is called here.
		assertNull(Robolectric.setupService(FlashPlayerService.class).onBind(new Intent()));
	}
}
