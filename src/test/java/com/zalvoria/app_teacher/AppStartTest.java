/*
 * Checks that Robolectric's start of the application from the manifest runs the app's setup: the
 * app class, product name, list cell provider, push registration id and image loader.
 */
package com.zalvoria.app_teacher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zalvoria.app_teacher.util.AppMainForKwb;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.util.AppMainForBoth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void manifestApplicationStartsThrough() {
		assertTrue(AppMain.getApp() instanceof AppMainForKwb);
		assertEquals("appteacher", LocalSettings.getProductName());
		assertNotNull(DataListCellCenter.getDefaultCellProvider());
		assertNotNull(MiPushClient.getRegId(AppMain.getApp()));
		assertTrue(ImageLoader.getInstance().isInited());
		// The media service is checked only after the main looper has run what startup queued on
		// it.
		ShadowLooper.idleMainLooper();
		assertNotNull(AppMainForBoth.mediaService);
	}
}
