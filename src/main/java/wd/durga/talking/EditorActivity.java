/*
 * Runs one screen with an animated figure and five mode buttons (normal, dance, bless, talk,
 * aarti), plus bell, sound, background and figure-change controls. Each mode handler stops the
 * other modes' media, resets the other buttons' tags and images, and sets exactly one mode flag.
 * It then toggles its own button through the view tag, swapping the figure's frame animation and
 * starting a looping MediaPlayer. Talk mode drives the Record thread, which reports back through
 * RecordHandler on the main thread, where MSG_PLAYBACK starts a Playback with the captured bytes.
 * Every click handler first calls ads_display, which shows one of two interstitials on a shared
 * static counter.
 */
package wd.durga.talking;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class EditorActivity extends Activity implements View.OnClickListener {
	/**
	 * Created fresh in stopRecording with room for one stream; its load listener plays the loaded
	 * recording.
	 */
	private SoundPool spool;
	private int soundID;
	FrameLayout main_layout;
	/**
	 * Display density from onCreate; LeafHandler and startAnimation multiply their offsets by it,
	 * so 150 becomes 450 px at density 3.
	 */
	private float mScale;
	/**
	 * Filled in onCreate; only its bottom edge is read, as the fall distance in startAnimation.
	 */
	private Rect mDisplaySize = new Rect();
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	/**
	 * Gathers each image view that LeafHandler adds to main_layout.
	 */
	private ArrayList<View> mAllImageViews = new ArrayList<View>();
	/**
	 * bg_Click indexes this with bg_count, which stays in 0–4, so all five entries are reachable.
	 */
	public int[] BG_ARRAY = { R.drawable.bg_1, R.drawable.bg_2,
			R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5 };
	/**
	 * LeafHandler picks an index from 0–9 at random; the two drawables alternate, so each is
	 * chosen with odds 5 in 10.
	 */
	private int[] LEAVES = { R.drawable.flower1, R.drawable.flower2,
			R.drawable.flower1, R.drawable.flower2, R.drawable.flower1,
			R.drawable.flower2, R.drawable.flower1, R.drawable.flower2,
			R.drawable.flower1, R.drawable.flower2 };
	static AudioRecord localAudioRecord;
	/**
	 * Indexed by playRecord's frequency argument to get the AudioTrack sample rate, so it must
	 * have an entry at each index passed in.
	 */
	static Integer[] freqset;
	AudioRecord record;
	AudioManager am = null;
	Display display;
	MediaPlayer mediaplayer_record, mediaPlayerbell, mediaPlayer_dance,
			mediaPlayer_talk, mediaPlayer_bless, mediaPlayernormal,
			mediaPlayer_aarti;
	Button btn_fall;
	/**
	 * Index into BG_ARRAY, kept in 0–4 by bg_Click.
	 */
	int bg_count = 0;
	ParticleSystem particles;
	/**
	 * The mode handlers set exactly one of flagnormal, flagdance, flagbless, flagtalk and
	 * flagaarti true. ChangeGanesha_Click and Sound_Click read them to redo the current mode.
	 * flagsound gates every music start.
	 */
	static Boolean recording;
	Boolean flagnormal = false, flagdance = false, flagbless = false,
			flagrecord = false, flagtalk = false, flagsound = true,
			flagaarti = false;
	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_3GP };
	/**
	 * Selects among three drawable sets per mode; ChangeGanesha_Click cycles it 0, 1, 2, 0. It
	 * starts at 0, so onCreate always takes its first branch.
	 */
	int selectedganesha;
	AudioTrack track;
	Handler handler;
	static String audiofile;
	/**
	 * Path of the latest recording; getFilename deletes the file it names before pointing it at a
	 * new one.
	 */
	String recordfile;
	float pitch = 1.0F;
	Button popup,btnnormal,btntalk,btnbless,btnaarti,btndance;
	ImageView ganesha, bell,aarti,bt_diva;
	RelativeLayout bg_main;
	Animation animation;
	int width, height;
	/**
	 * Static, so the tap count carries across new instances of this activity for as long as the
	 * process lives.
	 */
	public static int ads_count=0;
	private com.facebook.ads.InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	AdRequest banner_adRequest,interstial_adRequest;
	AdView admob_banner_view;
	InterstitialAd admob_interstitial;
	/**
	 * Loads the next ad into mInterstitialAd. It is called once from onCreate and again from
	 * onAdClosed, so a shown ad is always followed by a new load.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(
						"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Counts taps and shows an interstitial on some of them. On tap 3 the com.facebook.ads ad
	 * shows if loaded, and counting goes on. On tap 6 the mInterstitialAd shows if loaded and the
	 * count returns to 0, so the cycle repeats every six taps whether or not an ad appeared.
	 */
	public void ads_display(){
		ads_count++;
		Log.e("Log Count", ""+ads_count);
		if(ads_count==3){
			Log.e("Log Count FB", ""+ads_count);
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
		}
		else if(ads_count>=6){
			Log.e("Log Count ADmob", ""+ads_count);
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				ads_count=0;
			}
			// Reset even when no ad was loaded, so tap 9 of a run becomes tap 3 of the next cycle.
			ads_count=0;
		}
		
	}
	
	/**
	 * Builds the screen in normal mode with looping background music and starts recordThread. Any
	 * exception during view setup is swallowed, so the ad setup below still runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_editor);

			bg_main = findViewById(R.id.bg_main);
			btn_fall = findViewById(R.id.btn_fall);
			main_layout = findViewById(R.id.main);

			// The display rectangle feeds mDisplaySize for the falling-leaf distance; the width
			// below sizes the figure.
			Display display = getWindowManager().getDefaultDisplay();
			display.getRectSize(mDisplaySize);

			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// density converts the dp-style offsets used in LeafHandler and startAnimation into
			// pixels.
			mScale = metrics.density;
			display = getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			width = display.getWidth();
			aarti = findViewById(R.id.aarti);
			bt_diva = findViewById(R.id.bt_diva);
			ganesha = findViewById(R.id.imageView_ganesha);
			// Chooses the normal-mode animation for the current figure; selectedganesha is 0 here,
			// so set 1 is used.
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
			// Both views become square-ish with 100 px of extra height, so a 1080 px wide screen
			// gives 1080 x 1180. The params objects are changed in place before the first layout
			// pass.
			ViewGroup.LayoutParams params = ganesha.getLayoutParams();
			params.width = width;
			params.height = width + 100;
			ViewGroup.LayoutParams aartiParams =aarti .getLayoutParams();
				aartiParams.width = width;
			aartiParams.height = width + 100;

			

			bell = findViewById(R.id.imageViewbell);
			btndance = findViewById(R.id.button_dance);

			btnbless = findViewById(R.id.button_bless);
			btnnormal = findViewById(R.id.button_normal);
			btntalk = findViewById(R.id.button_talk);
			btnaarti = findViewById(R.id.button_aarti);
			popup = findViewById(R.id.imageView_popup);
			
			

			bell.setOnClickListener(this);
			// The cast needs the background set above to be an AnimationDrawable; a plain image
			// would throw and land in the catch below.
			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();

			// Normal mode is the starting state, so its music starts here and flagnormal matches
			// the "normal" tag set on btnnormal below.
			mediaPlayernormal = MediaPlayer.create(getApplicationContext(),
					R.raw.mainmusic);
			mediaPlayernormal.start();
			mediaPlayernormal.setLooping(true);
			flagnormal = true;
			handler = new Handler();
			bell.bringToFront();
			// The tag marks the button as active, so the first tap on it goes to normal_click's
			// off branch.
			btnnormal.setTag("normal");
			btnnormal.setBackgroundResource(R.drawable.normal_hover);

			
			// Record gets recordHandler, which is created with this activity on the main thread, so its
			// messages are handled where views may be changed.
			recordThread = new Record(recordHandler);
			recordThread.start();
			
		
		} catch (Exception e) {
			// Any failure in the setup above is dropped here, so the ad objects below are still
			// created.
			e.toString();
		}
		// The com.facebook.ads interstitial is always constructed, but loading and the listener
		// are gated by WorldDex_Const.isActive_adMob.
		interstitialAd = new com.facebook.ads.InterstitialAd(
				EditorActivity.this, WorldDex_Const.FB_INTRESTITIAL_AD_PUB_ID);
		if (WorldDex_Const.isActive_adMob) {
			interstitialAd.loadAd();

			try {
				interstitialAd
						.setAdListener(new InterstitialAdListener() {

							@Override
							public void onAdLoaded(Ad arg0) {

							}

							@Override
							public void onError(Ad arg0, AdError arg1) {

							}

							@Override
							public void onInterstitialDismissed(Ad arg0) {

								// Loads the next ad as soon as one is dismissed, so the next third
								// tap can show it.
								interstitialAd.loadAd();
							}

							@Override
							public void onInterstitialDisplayed(Ad arg0) {

							}

							@Override
							public void onAdClicked(Ad arg0) {

							}

							@Override
							public void onLoggingImpression(Ad arg0) {

							}

						});
			} catch (Exception e) {

			}
		}
		// Built outside the flag check because ads_display calls isLoaded on it on every sixth
		// tap, whatever the flag.
		mInterstitialAd = new InterstitialAd(this);

		if (WorldDex_Const.isActive_adMob) {
			try {
				mInterstitialAd
						.setAdUnitId(getString(R.string.admob_interstitial));

				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// Keeps one ad loading after each close; requestNewInterstitial needs the
						// ad unit id set above.
						requestNewInterstitial();
					}

					@Override
					public void onAdLoaded() {
					}

				});

				requestNewInterstitial();

			} catch (Exception e) {

			}
		}		

	}
	

	

	/**
	 * Opens AdActivityFirst and finishes this activity, so it leaves the back stack instead of
	 * staying under the new screen.
	 */
	protected void BackScreen() {

		Intent down = new Intent(getApplicationContext(), AdActivityFirst.class);
		startActivity(down);

		finish();
	}

	/**
	 * Advances selectedganesha (0 to 1, 1 to 2, 2 back to 0) and redraws the figure for whichever
	 * mode flag is set. In dance mode it also restarts the dance music from the start when sound
	 * is on.
	 */
	public void ChangeGanesha_Click(View v) {
		ads_display();
		if (selectedganesha == 2)
			selectedganesha = 0;
		else if (selectedganesha < 3)
			selectedganesha++;
		// Only the mode flag decides the branch; the button tags are not consulted, so a mode
		// toggled off still redraws as active here.
		if (flagnormal) {
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();
		} else if (flagbless) {
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha2);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha3);
			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();
		}

		else if (flagdance) {
			// Set 0 uses the dancing track; sets 1 and 2 share dance2.
			if (selectedganesha == 0) {
				ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha1);
				if (flagsound && mediaPlayer_dance == null) {
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				} else if (flagsound) {
					// The old player is released before a new one is made, so the track restarts
					// from the start for the new figure.
					mediaPlayer_dance.release();
					mediaPlayer_dance = null;
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}

			} else if (selectedganesha == 1) {
				ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha2);
				if (flagsound && mediaPlayer_dance == null) {
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dance2);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				} else if (flagsound) {
					mediaPlayer_dance.release();
					mediaPlayer_dance = null;
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dance2);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}
			} else if (selectedganesha == 2) {
				ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha3);
				if (flagsound && mediaPlayer_dance == null) {
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dance2);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				} else if (flagsound) {
					mediaPlayer_dance.release();
					mediaPlayer_dance = null;
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dance2);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}
			}

			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();
		} else if (flagtalk) {
			// Talk and aarti modes show the same static image for all three figures and start no
			// frame animation.
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.maa1);
		} else if (flagaarti) {
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.maa1);
		}

	}

	/**
	 * Toggles all sound through the view tag "On"/"Off". Off stops every player and clears
	 * flagsound, so no mode handler starts music. On rebuilds the player for the active mode,
	 * since a stopped MediaPlayer cannot play again until it is prepared again.
	 */
	public void Sound_Click(View v) {
		ads_display();
		if (popup.getVisibility() == View.VISIBLE)
			popup.setVisibility(View.GONE);
		// The sound view must carry a tag from the layout; a null tag would throw here.
		if (v.getTag().toString().equalsIgnoreCase("On")) {
			flagsound = false;
			v.setBackgroundResource(R.drawable.sound_off);
			v.setTag("Off");
			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}
			if (mediaPlayer_dance != null) {
				mediaPlayer_dance.stop();
			}
			if (mediaPlayer_talk != null) {
				mediaPlayer_talk.stop();
			}

			if (mediaPlayerbell != null) {
				mediaPlayerbell.stop();
			}

			if (mediaPlayernormal != null) {
				mediaPlayernormal.stop();
			}
			if (mediaPlayer_aarti != null) {
				mediaPlayer_aarti.stop();
			}

		} else {
			// flagsound is set before the mode checks, so later mode taps start music again.
			flagsound = true;
			v.setBackgroundResource(R.drawable.sound_on);
			v.setTag("On");
			// In talk mode no music is restarted; the else branch below runs instead.
			if (!flagtalk) {
				if (flagnormal) {
					if (mediaPlayernormal != null)
						mediaPlayernormal.release();
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.mainmusic);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}
				if (flagbless) {
					if (mediaPlayer_bless != null)
						mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);

				}
				if (flagdance) {
					if (mediaPlayer_dance != null)
						mediaPlayer_dance.release();
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), selectedganesha == 0 ? R.raw.dancing : R.raw.dance2);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);

				}
				if (flagaarti) {
					if (mediaPlayer_aarti != null)
						mediaPlayer_aarti.release();
					mediaPlayer_aarti = MediaPlayer.create(getApplicationContext(), R.raw.ganesha_aarti);
					mediaPlayer_aarti.start();
					mediaPlayer_aarti.setLooping(true);

				}

			}

			else {
				// Turning sound on in talk mode stops recording and clears queued record, listen
				// and playback messages.
				if (recordThread != null && recordThread.isAlive()) {
					recordThread.stopRecord();
					recordHandler.removeMessages(Constants.MSG_RECORD);
					recordHandler.removeMessages(Constants.MSG_LISTEN);
					recordHandler.removeMessages(Constants.MSG_PLAYBACK);

					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.stop();
					}
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.stop();
					}
					if (mediaPlayer_talk != null) {
						mediaPlayer_talk.stop();
					}

					if (mediaPlayerbell != null) {
						mediaPlayerbell.stop();
					}

					if (mediaPlayernormal != null) {
						mediaPlayernormal.stop();
					}
					if (mediaPlayer_aarti != null) {
						mediaPlayer_aarti.stop();
					}

				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		if (mediaPlayer_aarti!= null)
			mediaPlayer_aarti.stop();
		// recordThread is created in onCreate. Because this screen is being left, it is closed as well
		// as stopped here.
		if (recordThread.isAlive()) {

			recordThread.stopRecord();
			recordThread.close();

			recordHandler.removeMessages(Constants.MSG_RECORD);
			recordHandler.removeMessages(Constants.MSG_LISTEN);
			recordHandler.removeMessages(Constants.MSG_PLAYBACK);
		}

		BackScreen();

	}

	/**
	 * onPause and onStop both stop media, so whichever runs first silences the screen; nothing
	 * shown restarts it on return.
	 */
	public void onPause() {
		super.onPause();
		Stop_Music();
	}

	public void onStop() {
		super.onStop();
		Stop_Music();
	}

	/**
	 * Stops every mode player, then stops and closes recordThread if it is alive. recordThread
	 * must be non-null, which onCreate ensures.
	 */
	public void Stop_Music() {
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		if (mediaPlayer_aarti!= null)
			mediaPlayer_aarti.stop();
		if (recordThread.isAlive()) {
			
			recordThread.stopRecord();
			recordThread.close();
			recordHandler.removeMessages(Constants.MSG_RECORD);
			recordHandler.removeMessages(Constants.MSG_LISTEN);
			recordHandler.removeMessages(Constants.MSG_PLAYBACK);
		}
	}

	public void dance_click(View v) {
		ads_display();
		try {
			popup.setVisibility(View.GONE);
			if (recordThread != null && recordThread.isAlive()) {
				recordThread.stopRecord();
				recordHandler.removeMessages(Constants.MSG_RECORD);
				recordHandler.removeMessages(Constants.MSG_LISTEN);
				recordHandler.removeMessages(Constants.MSG_PLAYBACK);
			}
			// Only one mode flag stays true; flagrecord is cleared along with them.
			flagdance = true;
			flagbless = false;
			flagnormal = false;
			flagtalk = false;
			flagaarti=false;
			flagrecord = false;
			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();

			if (mediaPlayernormal != null)
				mediaPlayernormal.stop();
			if (mediaPlayer_talk != null)
				mediaPlayer_talk.stop();
			if (mediaPlayer_aarti != null)
				mediaPlayer_aarti.stop();
			// The other buttons return to their inactive tags and images, so a later tap on any of
			// them goes to its "on" branch.
			btnbless.setTag("not_bless");
			btntalk.setTag("not_talk");
			btnnormal.setTag("not_normal");
			btnaarti.setTag("not_aarti");
			btnbless.setBackgroundResource(R.drawable.bless);
			btnnormal.setBackgroundResource(R.drawable.normal);
			btntalk.setBackgroundResource(R.drawable.talk);
			btnaarti.setBackgroundResource(R.drawable.aarti);
			if (particles != null) {
				particles.cancel();
			}
			aarti.setVisibility(View.GONE);
			bt_diva.setVisibility(View.VISIBLE);
			// "not_dance" means dance is off, so this tap turns it on; any other tag turns it off.
			if (v.getTag().toString().equalsIgnoreCase("not_dance")) {
				v.setTag("dancing");
				v.setBackgroundResource(R.drawable.dance_hover);

				if (selectedganesha == 0)
					ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha1);
				else if (selectedganesha == 1)
					ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha2);
				else if (selectedganesha == 2)
					ganesha.setBackgroundResource(R.drawable.anim_dance_ganesha3);
				AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
						.getBackground();
				frameAnimation.start();
				if (flagsound) {
					// Sets 1 and 2 use dance2 and set 0 uses dancing, matching
					// ChangeGanesha_Click.
					if (selectedganesha == 1 || selectedganesha == 2) {

						// A player that is still playing is left alone, so re-entering dance mode
						// does not restart the track.
						if (mediaPlayer_dance == null) {
							mediaPlayer_dance = MediaPlayer.create(
									getApplicationContext(), R.raw.dance2);
							mediaPlayer_dance.start();
							mediaPlayer_dance.setLooping(true);
						} else if (mediaPlayer_dance != null
								&& !mediaPlayer_dance.isPlaying()) {
							// A stopped player is released and replaced with a new one, since it
							// cannot restart without being prepared again.
							mediaPlayer_dance.release();
							mediaPlayer_dance = MediaPlayer.create(
									getApplicationContext(), R.raw.dance2);
							mediaPlayer_dance.start();
							mediaPlayer_dance.setLooping(true);
						}
					}

					else {
						if (mediaPlayer_dance == null) {
							mediaPlayer_dance = MediaPlayer.create(
									getApplicationContext(), R.raw.dancing);
							mediaPlayer_dance.start();
							mediaPlayer_dance.setLooping(true);
						} else if (mediaPlayer_dance != null
								&& !mediaPlayer_dance.isPlaying()) {
							mediaPlayer_dance.release();
							mediaPlayer_dance = MediaPlayer.create(
									getApplicationContext(), R.raw.dancing);
							mediaPlayer_dance.start();
							mediaPlayer_dance.setLooping(true);
						}
					}
				}
			} else {
				// Switching dance off shows the static image and stops the music but leaves
				// flagdance true.
				if (selectedganesha == 0)
					ganesha.setBackgroundResource(R.drawable.maa1);
				else if (selectedganesha == 1)
					ganesha.setBackgroundResource(R.drawable.maa1);
				else if (selectedganesha == 2)
					ganesha.setBackgroundResource(R.drawable.maa1);

				if (mediaPlayer_dance != null)
					mediaPlayer_dance.stop();
				v.setTag("not_dance");
				v.setBackgroundResource(R.drawable.dance);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as dance_click, for the bless animations and the blessaarati track; a second tap
	 * shows the static image and stops that track.
	 */
	public void bless_click(View v) {
		ads_display();
		if (recordThread != null && recordThread.isAlive()) {
			recordThread.stopRecord();
			recordHandler.removeMessages(Constants.MSG_RECORD);
			recordHandler.removeMessages(Constants.MSG_LISTEN);
			recordHandler.removeMessages(Constants.MSG_PLAYBACK);

		}
		popup.setVisibility(View.GONE);

		// flagrecord is not touched here, unlike in dance_click and talk_click.
		flagdance = false;
		flagbless = true;
		flagnormal = false;
		flagtalk = false;		
		flagaarti = false;
		
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		if (mediaPlayer_aarti != null)
			mediaPlayer_aarti.stop();
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");
		btnaarti.setTag("not_aarti");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);
		btnaarti.setBackgroundResource(R.drawable.aarti);
		if (particles != null) {
			particles.cancel();
		}
		aarti.setVisibility(View.GONE);
		bt_diva.setVisibility(View.VISIBLE);
		// "not_bless" means bless is off, so this tap turns it on; any other tag turns it off.
		if (v.getTag().toString().equalsIgnoreCase("not_bless")) {
			v.setTag("bless");
			v.setBackgroundResource(R.drawable.bless_hover);
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha2);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.anim_bless_ganesha3);
			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();
			if (flagsound) {
				if (mediaPlayer_bless == null) {
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				} else if (mediaPlayer_bless != null
						&& !mediaPlayer_bless.isPlaying()) {
					mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.blessaarati);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}
			}

		} else {
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.maa1);
			// Stops the bless track but leaves the player object, so the next tap releases and
			// rebuilds it.
			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();

			v.setTag("not_bless");
			v.setBackgroundResource(R.drawable.bless);
		}

	}

	/**
	 * Talk mode starts recordThread if it is not running and keeps the popup visible. A second tap
	 * hides the popup, stops recording and clears queued messages.
	 */
	public void talk_click(View v) {
		ads_display();
		popup.setVisibility(View.GONE);

		flagdance = false;
		flagbless = false;
		flagnormal = false;

		// Talk mode clears flagrecord along with the other mode flags.
		flagrecord = false;
		flagtalk = true;
		flagaarti=false;
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();

		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();

		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		
		if (mediaPlayer_aarti != null)
			mediaPlayer_aarti.stop();
		btndance.setTag("not_dance");
		btnbless.setTag("not_bless");
		btnnormal.setTag("not_normal");
		btnaarti.setTag("not_aarti");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btnbless.setBackgroundResource(R.drawable.bless);
		btnaarti.setBackgroundResource(R.drawable.aarti);
		if (particles != null) {
			particles.cancel();
		}
		aarti.setVisibility(View.GONE);
		bt_diva.setVisibility(View.VISIBLE);

		if (v.getTag().toString().equalsIgnoreCase("not_talk")) {

			// A Thread cannot start twice, so a thread that has ended is replaced with a new
			// Record bound to the same handler.
			if (!recordThread.isAlive()) {
				recordThread = new Record(recordHandler);
				recordThread.start();
			}

			// Handled by RecordHandler: it shows the static image and starts recording if recordThread
			// is not already recording.
			recordHandler.sendEmptyMessage(Constants.MSG_RECORD);
			v.setTag("talk");
			v.setBackgroundResource(R.drawable.talk_hover);
			popup.setVisibility(View.VISIBLE);

		} else {

			// Turning talk off hides the popup and resets the tag; flagtalk stays true.
			popup.setVisibility(View.GONE);
			v.setTag("not_talk");
			v.setBackgroundResource(R.drawable.talk);
			if (recordThread != null && recordThread.isAlive()) {
				recordThread.stopRecord();
				recordHandler.removeMessages(Constants.MSG_RECORD);
				recordHandler.removeMessages(Constants.MSG_LISTEN);
				recordHandler.removeMessages(Constants.MSG_PLAYBACK);
			}

		}

	}
	
	
	
	/**
	 * Switches to aarti mode. On, it runs the normal animation plus the aarti overlay, a stream of
	 * falling flower particles from btn_fall, and the looping ganesha_aarti track. Off, it cancels
	 * the particles, hides the overlay and stops the track.
	 */
	public void aarti_click(View v) {
		ads_display();
		if (recordThread != null && recordThread.isAlive()) {
			recordThread.stopRecord();
			recordHandler.removeMessages(Constants.MSG_RECORD);
			recordHandler.removeMessages(Constants.MSG_LISTEN);
			recordHandler.removeMessages(Constants.MSG_PLAYBACK);

		}
		popup.setVisibility(View.GONE);

		// Unlike the other mode handlers, this one leaves the particles and overlay alone until
		// the tag check below.
		flagdance = false;
		flagbless = false;
		flagnormal = false;
		flagtalk = false;		
		flagaarti = true;
		
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		
		// btnaarti's own tag is handled by the toggle below; v is expected to be that button.
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btnnormal.setTag("not_normal");
		btnbless.setTag("not_bless");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);
		btnbless.setBackgroundResource(R.drawable.bless);
		
		// "not_aarti" means aarti is off, so this tap turns it on; any other tag turns it off.
		if (v.getTag().toString().equalsIgnoreCase("not_aarti")) {
			v.setTag("aarti");
			v.setBackgroundResource(R.drawable.aarti_hover);
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();
			
			// The overlay gets its own frame animation, shown in place of bt_diva while aarti is
			// on.
			aarti.setBackgroundResource(R.drawable.anim_aarti);
			AnimationDrawable aartiAnimation = (AnimationDrawable) aarti
					.getBackground();
			aartiAnimation.start();				
			aarti.setVisibility(View.VISIBLE);
			bt_diva.setVisibility(View.GONE);
			
			// Holds at most 100 particles of flower1, each living 3000 ms; a new system is made on
			// each turn-on.
			particles = new ParticleSystem(this, 100, R.drawable.flower1, 3000);
			// Constant acceleration at angle 90, with zero horizontal speed and a fixed vertical
			// speed of 0.05, so flowers move on one axis only.
			particles.setAcceleration(0.00013f, 90);
			particles.setSpeedByComponentsRange(0f, 0f, 0.05f, 0.05f);
			// Each particle fades over its last 200 ms, speeding up under the interpolator.
			particles.setFadeOut(200, new AccelerateInterpolator());
			// At 10 particles per second with a 3000 ms life, about 30 are on screen at once, under
			// the 100 cap.
			particles.emitWithGravity(btn_fall, Gravity.BOTTOM,10);		
			if (flagsound) {
				if (mediaPlayer_aarti == null) {
					mediaPlayer_aarti = MediaPlayer.create(getApplicationContext(), R.raw.ganesha_aarti);
					mediaPlayer_aarti.start();
					mediaPlayer_aarti.setLooping(true);
					
				} else if (mediaPlayer_aarti != null
						&& !mediaPlayer_aarti.isPlaying()) {
					mediaPlayer_aarti.release();
					mediaPlayer_aarti = MediaPlayer.create(getApplicationContext(), R.raw.ganesha_aarti);
					mediaPlayer_aarti.start();
					mediaPlayer_aarti.setLooping(true);
				}
			}
			
		} else {
			// Only IllegalStateException is caught; the off branch relies on particles having been
			// created by an earlier turn-on.
			try {
				particles.cancel();
				aarti.setVisibility(View.GONE);
				bt_diva.setVisibility(View.VISIBLE);
				if (selectedganesha == 0)
					ganesha.setBackgroundResource(R.drawable.maa1);
				else if (selectedganesha == 1)
					ganesha.setBackgroundResource(R.drawable.maa1);
				else if (selectedganesha == 2)
					ganesha.setBackgroundResource(R.drawable.maa1);				
				if (mediaPlayer_aarti != null)
					mediaPlayer_aarti.stop();

				v.setTag("not_aarti");
				v.setBackgroundResource(R.drawable.aarti);	
			} catch (IllegalStateException e) {				
				e.printStackTrace();
			}
					}			
	}
	

	/**
	 * Cycles bg_count 0, 1, 2, 3, 4, 0 and applies that background. The first tap shows index 1,
	 * so bg_1 appears only after a full cycle.
	 */
	public void bg_Click(View v) {

		ads_display();
		// Resetting at 4 keeps the index inside BG_ARRAY's five slots; the branch below then
		// covers 0–3.
		if (bg_count == 4)
			bg_count = 0;

		else if (bg_count < 5)
			bg_count++;
		bg_main.setBackgroundResource(BG_ARRAY[bg_count]);

	}

	/**
	 * Drops a leaf view over the screen with a random start delay. A 0-to-1 ValueAnimator with an
	 * accelerate curve drives rotation and both translations. angle and movex are never assigned,
	 * so they stay 0: rotation stays 0 and x drifts to -40 px. With a display bottom of 1920 and
	 * density 3, y ends at 1920 + 450 = 2370 px.
	 */
	public void startAnimation(ImageView aniView) {
		try {
			// Integer halves of the current size; a view not yet measured has size 0, which puts
			// the pivot at its corner.
			aniView.setPivotX(aniView.getWidth() / 2);
			aniView.setPivotY(aniView.getHeight() / 2);

			Random generator = new Random();
			// The delay is uniform in 0 to MAX_DELAY - 1 ms, so leaves started together fall out
			// of step.
			long delay = generator.nextInt(Constants.MAX_DELAY);
			ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(Constants.ANIM_DURATION);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setStartDelay(delay);

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				int angle, movex;
				Random random;
				int min = -100, max;

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					float value = ((Float) (animation.getAnimatedValue()))
							.floatValue();
					aniView.setRotation(angle * value);

					// The view starts 150 * mScale above the top through its margin, so it ends
					// 150 * mScale beyond the bottom edge and leaves the screen.
					float translate_Y = (mDisplaySize.bottom + 150 * mScale)
							* value;

					aniView.setTranslationX((movex - 40) * value);
					aniView.setTranslationY(translate_Y);
				}
			});
			animator.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as the other mode handlers, for the normal animations and mainmusic; btnnormal
	 * starts tagged "normal" from onCreate.
	 */
	public void normal_click(View v) {
		ads_display();
		if (recordThread != null && recordThread.isAlive()) {
			recordThread.stopRecord();
			recordHandler.removeMessages(Constants.MSG_RECORD);
			recordHandler.removeMessages(Constants.MSG_LISTEN);
			recordHandler.removeMessages(Constants.MSG_PLAYBACK);
		}
		popup.setVisibility(View.GONE);
		flagdance = false;
		flagbless = false;
		flagnormal = true;
		flagtalk = false;
		flagaarti=false;
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();

		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();

		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		if (mediaPlayer_aarti != null)
			mediaPlayer_aarti.stop();
		btnbless.setTag("not_bless");
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btnaarti.setTag("not_aarti");
		btndance.setBackgroundResource(R.drawable.dance);
		btntalk.setBackgroundResource(R.drawable.talk);
		btnbless.setBackgroundResource(R.drawable.bless);
		btnaarti.setBackgroundResource(R.drawable.aarti);	
		if (particles != null) {
			particles.cancel();
		}
		
		aarti.setVisibility(View.GONE);
		bt_diva.setVisibility(View.VISIBLE);		
		
		// "not_normal" means normal mode is off, so this tap turns it on; any other tag turns it
		// off.
		if (v.getTag().toString().equalsIgnoreCase("not_normal")) {
			v.setTag("normal");
			v.setBackgroundResource(R.drawable.normal_hover);
			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha2);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.anim_normal_ganesha3);
			AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
					.getBackground();
			frameAnimation.start();
			if (flagsound) {

				if (mediaPlayernormal == null) {
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.mainmusic);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				} else if (mediaPlayernormal != null
						&& !mediaPlayernormal.isPlaying()) {
					mediaPlayernormal.release();
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.mainmusic);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}

			}
		} else {

			if (selectedganesha == 0)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 1)
				ganesha.setBackgroundResource(R.drawable.maa1);
			else if (selectedganesha == 2)
				ganesha.setBackgroundResource(R.drawable.maa1);
			// No null check: this relies on onCreate having created mediaPlayernormal, and it
			// throws if that setup failed.
			mediaPlayernormal.stop();

			v.setTag("not_normal");
			v.setBackgroundResource(R.drawable.normal);
		}

	}


	/**
	 * Returns a media file's duration in milliseconds, read from its metadata string. Any failure,
	 * such as a missing file or absent metadata making Long.valueOf throw, returns 0.
	 */
	public Long getFileDetail(String fileName) {
		Long duration=Long.valueOf(0);
		try {

			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(fileName);
			duration = Long.valueOf(metaRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			metaRetriever.release();

		} catch (Exception e) {

			e.toString();

		}
		return duration;
	}

	/**
	 * Bell tap. Tag "Stand" starts the rotate animation and the bell sound, then marks the bell
	 * "Move". Any other tag stops the sound and sets it back to "Stand". BellAnimationListener
	 * also restores "Stand" when the animation ends.
	 */
	@Override
	public void onClick(View view) {
		ads_display();
		Animation aniRotate = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate_bell);
		aniRotate.setAnimationListener(new BellAnimationListener());
		if (view.getTag().toString().equalsIgnoreCase("Stand")) {
			bell.startAnimation(aniRotate);

			// A new player is made for each ring, after releasing the old one.
			if (mediaPlayerbell != null)
				mediaPlayerbell.release();
			mediaPlayerbell = MediaPlayer.create(getApplicationContext(),
					R.raw.bell);
			mediaPlayerbell.start();
			view.setTag("Move");
			mediaPlayerbell.setOnCompletionListener(new BellCompletionListener());
		} else {
			if (mediaPlayerbell != null) {
				mediaPlayerbell.stop();

			}
			aniRotate.cancel();
			view.setTag("Stand");

			view.setBackgroundResource(R.drawable.bell);

		}

	}

	/**
	 * Created in onCreate, and anew by talk_click once Stop_Music has closed it; used by every
	 * mode button.
	 */
	private Record recordThread;

	/**
	 * Built during activity construction, before onCreate, so it is ready when onCreate hands it
	 * to Record.
	 */
	private Handler recordHandler = new RecordHandler();

	/**
	 * Main-thread side of talk mode. MSG_RECORD shows the static image and starts recording if not
	 * already recording. MSG_PLAYBACK starts the talk animation and plays the bytes it carries.
	 * Any other what value, MSG_LISTEN included, does nothing.
	 */
	class RecordHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case Constants.MSG_RECORD:
					if (selectedganesha == 0)
						ganesha.setBackgroundResource(R.drawable.maa1);
					else if (selectedganesha == 1)
						ganesha.setBackgroundResource(R.drawable.maa1);
					else if (selectedganesha == 2)
						ganesha.setBackgroundResource(R.drawable.maa1);
					// The isRec check stops a second startRecord while a recording is in progress,
					// for example on a repeated MSG_RECORD.
					if (recordThread != null && !recordThread.isRec()) {
						recordThread.startRecord();
					}

					break;
				case Constants.MSG_PLAYBACK:
					if (selectedganesha == 0)
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha1);
					else if (selectedganesha == 1)
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha2);
					else if (selectedganesha == 2)
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha3);
					AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
							.getBackground();
					frameAnimation.start();
					// A new Playback is made for each message, taking the byte count and array
					// from the message bundle; the previous one is no longer referenced.
					playback = new Playback(recordHandler);
					playback.setData(msg.getData().getInt(Constants.DATA_SIZE), msg.getData()
							.getByteArray(Constants.DATA_ARRAY));
					playback.start();

					break;
				}

			} catch (Exception ex) {
				// Any failure while handling a message is shown as a long toast instead of
				// reaching the looper.
				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + ex.toString(), Toast.LENGTH_LONG)
						.show();
				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + ex.toString(), Toast.LENGTH_LONG)
						.show();

			}
		}
	}

	private MediaRecorder recorder = null;

	/**
	 * Indexes both output_formats and file_exts. file_exts has one entry, so this must stay 0,
	 * which pairs MPEG_4 output with the ".3gp" name.
	 */
	private int currentFormat = 0;

	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };

	/**
	 * Sets up MediaRecorder in the order it requires: source, output format, encoder, output file,
	 * then prepare and start. Prepare or start failures are printed and leave recorder allocated
	 * but not recording.
	 */
	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(output_formats[currentFormat]);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		recorder.setOutputFile(getFilename());
		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);

		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ensures the AudioRecorder folder exists on external storage and deletes the previous
	 * recordfile, so only the newest recording stays on disk. It names the new file by the current
	 * time in milliseconds, giving a path such as AudioRecorder/<millis>.3gp.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}
		if (recordfile != null && !recordfile.isEmpty()) {
			new File(recordfile).delete();
		}
		// The new path is stored in recordfile, which stopRecording then loads into the SoundPool.
		recordfile = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);
		
		return (recordfile);
	}

	private MediaRecorder.OnErrorListener errorListener = new RecorderErrorListener();

	/**
	 * Stops and frees recorder, then loads recordfile into a new one-stream SoundPool. When
	 * loading finishes, it plays the sound and switches the figure to the talk animation. It also
	 * posts resetRunnable to bring back the static image 300 ms before the file's length.
	 */
	private void stopRecording() {
		try {

			if (null != recorder) {
				recorder.stop();
				recorder.reset();
				recorder.release();

				recorder = null;

			}
			// A new SoundPool is made on each call; the field keeps only the latest.
			spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {

					// Plays at full volume on both sides, no loop, at rate 1.6, so the voice comes
					// out higher and faster.
					spool.play(soundId, 1, 1, 0, 0, 1.6f);
					// Example: a 2000 ms recording posts the reset at 1700 ms. If getFileDetail
					// returns 0, the delay is negative and the reset runs at once.
					handler.postDelayed(resetRunnable,
							getFileDetail(recordfile) - 300);
					if (selectedganesha == 0)
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha1);
					else if (selectedganesha == 1)
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha2);
					else if (selectedganesha == 2)
						ganesha.setBackgroundResource(R.drawable.anim_talk_ganesha3);
					AnimationDrawable frameAnimation = (AnimationDrawable) ganesha
							.getBackground();
					frameAnimation.start();

				}
			});
			// load returns the sample id at once; the listener above plays through this field.
			soundId = spool.load(recordfile, 0);

		} catch (Exception ex) {

			ex.toString();

		}
	}

	/**
	 * Plays myrecording.3gp from external storage as raw 16-bit PCM. Each readShort takes two
	 * bytes, read big-endian. frequency chooses the AudioTrack setup: 0 a stereo track, 10 the
	 * samples in reverse at 22025, and any other value a mono track at freqset[frequency].
	 */
	public void playRecord(int frequency) {

		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/myrecording.3gp");
		// One array element per byte of the file; the read loop fills about the first half, since
		// each short uses two bytes.
		int bufferSizeInBytes = (int) file.length();
		short[] audioData = new short[bufferSizeInBytes];
		AudioTrack audioTrack = null ;

		try {
			InputStream inputStream = new FileInputStream(file);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					inputStream);
			DataInputStream dataInputStream = new DataInputStream(
					bufferedInputStream);
			int i = 0;
			// Built before the branch, so freqset must have an entry at frequency even for the 0
			// and 10 cases, which use other tracks.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,freqset[frequency],AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,AudioTrack.getMinBufferSize(freqset[frequency],AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
			// The do-while reads once before checking; an empty file makes readShort throw
			// EOFException, which the IOException catch takes.
			do {
				audioData[i] = dataInputStream.readShort();
				i++;
			} while (dataInputStream.available() > 0);

			dataInputStream.close();
			// Frequency 0 plays through a separate track with a 44100-byte buffer.
			if (frequency == 0) {
				AudioTrack stereoTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freqset[frequency], AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 44100, AudioTrack.MODE_STREAM);
				stereoTrack.play();
				stereoTrack.write(audioData, 0, audioData.length);
			}
			
			else if (frequency == 6) {
				// Frequencies 6 and 7 behave the same as the final else branch.
				audioTrack.play();
				audioTrack.write(audioData, 0, audioData.length);
			}

			else if (frequency == 7) {
				audioTrack.play();
				audioTrack.write(audioData, 0, audioData.length);
				
			}

			else if (frequency == 10) {
				// plays the samples in reverse order
				int reversedSize = (int) (file.length() / 2);
				// Sized at half the byte count, one slot per 16-bit sample.
				short[] reversedData = new short[reversedSize];
				InputStream reversedInputStream;
				try {
					reversedInputStream = new FileInputStream(file);
					BufferedInputStream reversedBufferedStream = new BufferedInputStream(
							reversedInputStream);
					DataInputStream reversedDataStream = new DataInputStream(
							reversedBufferedStream);

					int k = 0;
					while (reversedDataStream.available() > 0) {

						// Fills from the end: with an 8-byte file, reversedSize is 4, the first
						// short goes to index 3 and the last to index 0.
						reversedData[reversedSize - 1 - k] = reversedDataStream.readShort();
						k++;

					}

					reversedDataStream.close();

					// The buffer size passed is reversedSize, the sample count.
					AudioTrack reversedTrack = new AudioTrack(
							AudioManager.STREAM_MUSIC, 22025,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, reversedSize,
							AudioTrack.MODE_STREAM);
					reversedTrack.play();
					reversedTrack.write(reversedData, 0, reversedSize);
				} catch (Throwable t) {

				}
			} else {

				audioTrack.play();
				audioTrack.write(audioData, 0, audioData.length);
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * -1 until stopRecording's first load assigns a real sample id.
	 */
	int soundId = -1;
	int streamId = 0;

	/**
	 * Bound to the main thread, so ExeTimerTask can ask for a leaf from its timer thread while
	 * view work stays on the main thread.
	 */
	private Handler mHandler = new LeafHandler();

	/**
	 * Handles each message by inflating one leaf view with a random LEAVES drawable, adding it to
	 * main_layout and mAllImageViews, and starting its fall through startAnimation.
	 */
	class LeafHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ImageView aniView = (ImageView) LayoutInflater.from(
					EditorActivity.this).inflate(R.layout.ani_image_view, null);

			Drawable drawable = getResources().getDrawable(
					LEAVES[new Random().nextInt(LEAVES.length)]);
			aniView.setImageDrawable(drawable);

			main_layout.addView(aniView);

			mAllImageViews.add(aniView);

			RelativeLayout.LayoutParams animationLayout = (RelativeLayout.LayoutParams) aniView
					.getLayoutParams();
			// The negative top margin places the 50 x 50 px leaf 150 * mScale above the top edge,
			// where startAnimation's fall begins.
			animationLayout.setMargins(0, (int) (-150 * mScale), 0, 0);
			animationLayout.width = 50;
			animationLayout.height = 50;

			startAnimation(aniView);
		}
	}

	/**
	 * Runs on a Timer thread, so it touches no views and only sends a message to mHandler.
	 */
	private class ExeTimerTask extends TimerTask {
		public void run() {
			mHandler.sendEmptyMessage(Constants.EMPTY_MESSAGE_WHAT);
		}
	}

	/**
	 * Shows each recorder info event as a short toast with its what and extra codes;
	 * startRecording attaches it.
	 */
	class RecorderInfoListener implements MediaRecorder.OnInfoListener {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Toast.makeText(
					EditorActivity.this,
					"Warning: " + what + ", " + extra, Toast.LENGTH_SHORT)
					.show();

		}

	}

	private MediaRecorder.OnInfoListener infoListener = new RecorderInfoListener();

	class RecorderErrorListener implements MediaRecorder.OnErrorListener {

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Toast.makeText(EditorActivity.this, "Error: " + what + ", " + extra,
					Toast.LENGTH_SHORT).show();

		}

	}

	private Playback playback = null;

	Runnable resetRunnable = new ResetRunnable();

	/**
	 * Puts the static image back after talk playback. Removing its own callbacks drops any copies
	 * still queued from earlier recordings, so the image is not reset twice.
	 */
	class ResetRunnable implements Runnable {

		@Override
		public void run() {
			ganesha.setBackgroundResource(R.drawable.maa1);
			handler.removeCallbacks(resetRunnable);
		}
	}

	/**
	 * Ends a bell ring when the rotate animation finishes: it stops the bell sound, restores the
	 * "Stand" tag and sets the bell image, so the next tap rings again.
	 */
	class BellAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mediaPlayerbell != null) {
				mediaPlayerbell.stop();
			}
			bell.setTag("Stand");
			bell.setImageResource(R.drawable.bell);

		}
	}

	/**
	 * Attached to each bell player but does nothing on completion; the tag reset comes from
	 * BellAnimationListener.
	 */
	class BellCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

		}

	}

}
