/*
 * Walks the screen flow. The launcher intent opens AdActivityFirst, which asks for
 * MyLocalAdsService only while the static exit ad list is empty. Start leads to EditorActivity in
 * normal mode, and back on the start screen leads to AdActivityLast.
 */
package wd.durga.talking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import wd.durga.talking.MyLocalAdsService.AdData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String component(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void startLeadsToTheMainScreenAndBackToTheExitScreen() {
		App.registerMedia();
		// The exit list is static, so it is emptied first; held entries from another test would
		// keep the service from being requested.
		AdData.setArrAdDataExit(new ArrayList<>());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AdActivityFirst.class.getName(), component(launch));
		Activity first = Robolectric.buildActivity(AdActivityFirst.class, launch).setup().get();
		// getNextStartedService returns the intent the start screen sent; the service itself is
		// not run here.
		assertEquals(MyLocalAdsService.class.getName(), component(shadowOf(app).getNextStartedService()));

		first.findViewById(R.id.btn_start).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		EditorActivity main = Robolectric.buildActivity(EditorActivity.class, next).setup().get();
		assertEquals(R.drawable.anim_normal_ganesha1, App.res(main.ganesha.getBackground()));
		assertEquals("normal", main.btnnormal.getTag());
		assertEquals(R.raw.mainmusic, App.playing(main.mediaPlayernormal));
		// Back from the editor stops its tracks and listening thread before the next screen is
		// built.
		main.onBackPressed();

		// A new start screen is built because the first one finished when Start was tapped.
		first = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
		first.onBackPressed();
		assertEquals(AdActivityLast.class.getName(), component(shadowOf(first).getNextStartedActivity()));
	}

	@Test
	public void noPrefetchWhileExitAdsAreHeld() {
		AdData.setArrAdDataExit(new ArrayList<>());
		// One held entry, even a blank one, is enough to skip the prefetch, so no service is asked
		// for.
		AdData.getArrAdDataExit().add(new AdData());
		Robolectric.buildActivity(AdActivityFirst.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
