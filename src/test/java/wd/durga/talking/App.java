package wd.durga.talking;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: media info for the raw tracks, and what a screen shows and plays. */
final class App {
	private App() {
	}

	static void registerMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The resource a drawable was loaded from. */
	static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The raw track a player was made from, if it is playing; 0 if not. */
	static int playing(MediaPlayer player) {
		return player != null && player.isPlaying() ? shadowOf(player).getSourceResId() : 0;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
