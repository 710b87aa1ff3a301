/*
 * Drives the main screen through its buttons and checks which animation the figure runs, which raw
 * track plays and how each button is marked, by resource id and tag. Each test builds a new
 * activity with media info registered and the static ad counter reset, and pauses it afterwards.
 * The checks pin how modes exclude each other: dance and bless stop the looping normal music, and
 * tapping a mode again returns the figure to the still drawable maa1.
 */
package wd.durga.talking;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
	private ActivityController<EditorActivity> controller;
	private EditorActivity a;

	@Before
	public void setUp() {
		App.registerMedia();
		// ads_count is static and so carries over between tests; it is zeroed before the activity
		// is built so the counting test starts from 0.
		EditorActivity.ads_count = 0;
		controller = Robolectric.buildActivity(EditorActivity.class).setup();
		a = controller.get();
	}

	@After
	public void tearDown() {
		// Pausing ends the listening thread that opensInNormalMode finds running, so one test's
		// recorder does not run on into the next.
		controller.pause();
	}

	private void tap(int id) {
		a.findViewById(id).performClick();
	}

	private void assertAnimated(int drawable) {
		// App.res gives the resource the drawable was inflated from, and isRunning shows the
		// frames were started, not only set.
		assertEquals(drawable, App.res(a.ganesha.getBackground()));
		assertTrue(((AnimationDrawable) a.ganesha.getBackground()).isRunning());
	}

	private void assertButton(View button, Object tag, int drawable) {
		assertEquals(tag, button.getTag());
		assertEquals(drawable, App.res(button.getBackground()));
	}

	/**
	 * Finds the listening thread by its type, Record, among all live threads; null when none is
	 * running.
	 */
	private static Thread recordThread() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Record && t.isAlive())
				return t;
		return null;
	}

	@Test
	public void opensInNormalMode() {
		assertAnimated(R.drawable.anim_normal_ganesha1);
		assertEquals(R.raw.mainmusic, App.playing(a.mediaPlayernormal));
		assertTrue(a.mediaPlayernormal.isLooping());
		// The tag normal with the hover image marks the button as on; not_normal with the plain
		// image marks it off.
		assertButton(a.btnnormal, "normal", R.drawable.normal_hover);
		assertNotNull(recordThread());
	}

	@Test
	public void normalButtonTogglesNormalMode() {
		tap(R.id.button_normal);
		// Turning normal off is expected to show maa1 and stop the music.
		assertEquals(R.drawable.maa1, App.res(a.ganesha.getBackground()));
		assertEquals(0, App.playing(a.mediaPlayernormal));
		assertButton(a.btnnormal, "not_normal", R.drawable.normal);

		tap(R.id.button_normal);
		assertAnimated(R.drawable.anim_normal_ganesha1);
		assertEquals(R.raw.mainmusic, App.playing(a.mediaPlayernormal));
		assertButton(a.btnnormal, "normal", R.drawable.normal_hover);
	}

	@Test
	public void danceButtonTogglesDance() {
		tap(R.id.button_dance);
		assertAnimated(R.drawable.anim_dance_ganesha1);
		assertEquals(R.raw.dancing, App.playing(a.mediaPlayer_dance));
		assertEquals(0, App.playing(a.mediaPlayernormal));
		assertButton(a.btndance, "dancing", R.drawable.dance_hover);
		// Dance is also expected to switch the normal button off.
		assertButton(a.btnnormal, "not_normal", R.drawable.normal);

		tap(R.id.button_dance);
		assertEquals(R.drawable.maa1, App.res(a.ganesha.getBackground()));
		assertEquals(0, App.playing(a.mediaPlayer_dance));
		assertButton(a.btndance, "not_dance", R.drawable.dance);
	}

	@Test
	public void blessButtonTogglesBless() {
		tap(R.id.button_bless);
		assertAnimated(R.drawable.anim_bless_ganesha1);
		assertEquals(R.raw.blessaarati, App.playing(a.mediaPlayer_bless));
		assertEquals(0, App.playing(a.mediaPlayernormal));
		assertButton(a.btnbless, "bless", R.drawable.bless_hover);

		tap(R.id.button_bless);
		assertEquals(R.drawable.maa1, App.res(a.ganesha.getBackground()));
		assertEquals(0, App.playing(a.mediaPlayer_bless));
		assertButton(a.btnbless, "not_bless", R.drawable.bless);
	}

	@Test
	public void aartiButtonTogglesAarti() {
		tap(R.id.button_aarti);
		// Aarti keeps the normal figure animation and adds the running aarti overlay, hides
		// bt_diva and creates particles; a second tap reverses each of these.
		assertAnimated(R.drawable.anim_normal_ganesha1);
		assertEquals(View.VISIBLE, a.aarti.getVisibility());
		assertEquals(R.drawable.anim_aarti, App.res(a.aarti.getBackground()));
		assertTrue(((AnimationDrawable) a.aarti.getBackground()).isRunning());
		assertEquals(View.GONE, a.bt_diva.getVisibility());
		assertNotNull(a.particles);
		assertEquals(R.raw.ganesha_aarti, App.playing(a.mediaPlayer_aarti));
		assertButton(a.btnaarti, "aarti", R.drawable.aarti_hover);

		tap(R.id.button_aarti);
		assertEquals(View.GONE, a.aarti.getVisibility());
		assertEquals(View.VISIBLE, a.bt_diva.getVisibility());
		assertEquals(R.drawable.maa1, App.res(a.ganesha.getBackground()));
		assertEquals(0, App.playing(a.mediaPlayer_aarti));
		assertButton(a.btnaarti, "not_aarti", R.drawable.aarti);
	}

	@Test
	public void changeFigureCyclesAndRedrawsTheMode() {
		// button_ganesha steps through three figures and wraps: 1, 2, 3, then 1 again.
		tap(R.id.button_ganesha);
		assertAnimated(R.drawable.anim_normal_ganesha2);
		tap(R.id.button_ganesha);
		assertAnimated(R.drawable.anim_normal_ganesha3);
		tap(R.id.button_ganesha);
		assertAnimated(R.drawable.anim_normal_ganesha1);

		// A figure change redraws the current mode: in dance, figure 2 runs anim_dance_ganesha2
		// with track dance2.
		tap(R.id.button_dance);
		tap(R.id.button_ganesha);
		assertAnimated(R.drawable.anim_dance_ganesha2);
		// Two more taps wrap to figure 1, whose dance track is dancing.
		assertEquals(R.raw.dance2, App.playing(a.mediaPlayer_dance));
		tap(R.id.button_ganesha);
		tap(R.id.button_ganesha);
		assertEquals(R.raw.dancing, App.playing(a.mediaPlayer_dance));
	}

	@Test
	public void soundOffStopsAllAndOnRestartsTheCurrentTrack() {
		View sound = a.findViewById(R.id.button_sound);
		// The sound button's tag and image flip between Off and On; On restarts the track of the
		// current mode, here mainmusic.
		tap(R.id.button_sound);
		assertButton(sound, "Off", R.drawable.sound_off);
		assertEquals(0, App.playing(a.mediaPlayernormal));
		tap(R.id.button_sound);
		assertButton(sound, "On", R.drawable.sound_on);
		assertEquals(R.raw.mainmusic, App.playing(a.mediaPlayernormal));

		tap(R.id.button_ganesha);
		tap(R.id.button_dance);
		tap(R.id.button_sound);
		assertEquals(0, App.playing(a.mediaPlayer_dance));
		tap(R.id.button_sound);
		// After the figure change, sound On restarts dance2 rather than dancing and leaves normal
		// silent; bless was never tapped, so its player is still null.
		assertEquals(R.raw.dance2, App.playing(a.mediaPlayer_dance));
		assertEquals(0, App.playing(a.mediaPlayernormal));
		assertEquals(null, a.mediaPlayer_bless);
	}

	@Test
	public void modesStaySilentAndToggleWithSoundOff() {
		// With sound off, modes still animate and toggle their buttons, but no track starts.
		tap(R.id.button_sound);
		tap(R.id.button_dance);
		tap(R.id.button_ganesha);
		assertAnimated(R.drawable.anim_dance_ganesha2);
		assertEquals(0, App.playing(a.mediaPlayer_dance));
		tap(R.id.button_dance);
		assertButton(a.btndance, "not_dance", R.drawable.dance);

		tap(R.id.button_bless);
		tap(R.id.button_bless);
		assertButton(a.btnbless, "not_bless", R.drawable.bless);
		tap(R.id.button_aarti);
		tap(R.id.button_aarti);
		assertButton(a.btnaarti, "not_aarti", R.drawable.aarti);
		assertEquals(R.drawable.maa1, App.res(a.ganesha.getBackground()));
	}

	@Test
	public void backgroundCyclesAndWraps() {
		// Starting at bg_1, five taps run through bg_2 to bg_5 and wrap back to bg_1.
		int[] expected = { R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_1 };
		for (int bg : expected) {
			tap(R.id.button_bg);
			assertEquals(bg, App.res(a.bg_main.getBackground()));
		}
	}

	@Test
	public void bellSwingsAndRings() {
		// The bell's tag is Move while it swings and rings, and Stand once a second tap stops it.
		tap(R.id.imageViewbell);
		assertNotNull(a.bell.getAnimation());
		assertEquals(R.raw.bell, App.playing(a.mediaPlayerbell));
		assertEquals("Move", a.bell.getTag());

		tap(R.id.imageViewbell);
		assertEquals(0, App.playing(a.mediaPlayerbell));
		assertEquals("Stand", a.bell.getTag());
	}

	@Test
	public void adsCountRestartsOnTheSixthTap() {
		// Each background tap adds one to ads_count up to 5; the sixth tap resets it to 0.
		for (int i = 1; i <= 5; i++) {
			tap(R.id.button_bg);
			assertEquals(i, EditorActivity.ads_count);
		}
		tap(R.id.button_bg);
		assertEquals(0, EditorActivity.ads_count);
	}

	@Test
	public void backStopsTracksAndRecordingAndOpensTheStartScreen() throws InterruptedException {
		Thread record = recordThread();
		a.onBackPressed();
		assertEquals(0, App.playing(a.mediaPlayernormal));
		// join waits up to two seconds for the recording thread, since back is expected to end it
		// before opening the start screen.
		record.join(2000);
		assertFalse(record.isAlive());
		assertEquals(AdActivityFirst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
