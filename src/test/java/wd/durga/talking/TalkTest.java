/*
 * Runs the talk feature end to end with a fake microphone and records what AudioTrack is handed.
 * While Talk is on, a stretch of loud reads between quiet ones is expected to be played back once
 * as one utterance, with the figure in its talking animation, and listening then resumes. The
 * third utterance follows a pause and resume plus Talk off and on, to show a new listening thread
 * behaves the same.
 */
package wd.durga.talking;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {
	// Loud samples have a low byte of 0x80 or more, and each loud read is one step louder.
	private static final short LOUD = 0x4e80, QUIET = 3;
	private volatile boolean loud;
	private volatile int loudReads, chunk;
	private final List<byte[]> played = new CopyOnWriteArrayList<>();
	private final List<Boolean> talking = new CopyOnWriteArrayList<>();

	@Test
	public void voiceIsPlayedBackAndListeningResumes() throws Exception {
		App.registerMedia();
		// The microphone: a read takes 50 ms and gives loud samples or quiet noise.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return 0;
				}
				chunk = size;
				// LOUD + loudReads++ makes the first loud read LOUD and the next LOUD + 1, so the
				// played buffer can be checked read by read.
				short sample = loud ? (short) (LOUD + loudReads++) : QUIET;
				// Samples go in little-endian, low byte first; an odd trailing byte is left as it
				// was.
				for (int i = offset; i + 1 < offset + size; i += 2) {
					buffer[i] = (byte) sample;
					buffer[i + 1] = (byte) (sample >> 8);
				}
				return size;
			}
		});
		ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class).setup();
		EditorActivity a = c.get();
		// What the figure shows while Playback writes the voice out.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			talking.add(App.res(a.ganesha.getBackground()) == R.drawable.anim_talk_ganesha1
					&& ((AnimationDrawable) a.ganesha.getBackground()).isRunning());
			played.add(data);
		});

		View talk = a.findViewById(R.id.button_talk);
		talk.performClick();
		assertEquals(View.VISIBLE, a.popup.getVisibility());
		for (int utterance = 1; utterance <= 3; utterance++) {
			if (utterance == 3) {
				// Pausing closes the listening thread; turning Talk off and on starts a new one.
				c.pause().resume();
				listeningEnds();
				talk.performClick();
				talk.performClick();
			}
			// Waits for the still figure maa1 before each utterance, then lets 200 ms of quiet
			// reads pass.
			App.waitFor(() -> App.res(a.ganesha.getBackground()) == R.drawable.maa1);
			Thread.sleep(200);
			loudReads = 0;
			loud = true;
			// About eight 50 ms loud reads, after which quiet reads end the utterance.
			Thread.sleep(400);
			loud = false;
			int count = utterance;
			App.waitFor(() -> played.size() == count);
			assertTrue(talking.get(utterance - 1));
			byte[] voice = played.get(utterance - 1);
			// The first loud read is kept as it was, before the second.
			assertEquals(LOUD, sample(voice, 0));
			// The second loud read starts chunk bytes, one read's length, into the voice, which
			// shows the first read was kept whole.
			assertEquals(LOUD + 1, sample(voice, chunk));
			// The voice ends in quiet reads, so the low byte of its last sample is QUIET, 3.
			assertEquals(QUIET, voice[voice.length - 2]);
		}

		a.onBackPressed();
		listeningEnds();
	}

	private static short sample(byte[] voice, int at) {
		// Rebuilds a little-endian sample; masking the low byte with 0xff keeps its sign from
		// spreading into the high byte.
		return (short) (voice[at] & 0xff | voice[at + 1] << 8);
	}

	@Test
	public void stoppingAfterPlaybackEndsIsHarmless() {
		// Plays four bytes to their end on this thread, then stops; stopPlay after the end is
		// expected not to throw and to leave isPlay false.
		Playback playback = new Playback(new Handler(Looper.getMainLooper()));
		playback.setData(4, new byte[4]);
		playback.run();
		playback.stopPlay();
		assertFalse(playback.isPlay());
	}

	private static void listeningEnds() throws InterruptedException {
		// Joins every Record thread for up to two seconds and fails if any is still alive.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Record) {
				t.join(2000);
				assertFalse(t.isAlive());
			}
	}
}
