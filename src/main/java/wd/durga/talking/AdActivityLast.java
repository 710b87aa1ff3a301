/*
 * Exit screen shown full screen, asking whether to leave the app: Yes opens the home screen and No
 * goes back to EditorActivity. Alongside the buttons it fills a horizontal strip with Facebook
 * native ads, spins an image, and preloads an AdMob interstitial that the back button shows before
 * closing. It also shows a four-column grid of promoted apps from the shared exit list in
 * MyLocalAdsService.AdData. If that list is still empty, it fetches the list on a background task
 * and then builds the grid, and tapping an entry opens that package's Play Store page.
 */
package wd.durga.talking;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wd.durga.talking.MyLocalAdsService.AdData;

public class AdActivityLast extends Activity implements View.OnClickListener{

	Button btnNo, btnYes;
	/**
	 * Replaced in setContentView by the shared exit list object itself, so entries that
	 * getAdDataExit adds to it also appear in AdData's static list.
	 */
	ArrayList<MyLocalAdsService.AdData> arrAdData = new ArrayList<>();
	TextView txt_privacyPolicy;
	TextView txt_nav;
	RecyclerView ad_exit_recycle_view;
	ListView listView;
	public static final String HOST_URL = "http://adservice.example/prank_adservice/";
	int success = 0;
	private Context mContext;
	private NativeAdsManager manager;
	private NativeAdScrollView nativeAdScrollView;
	private InterstitialAd mInterstitialAd;

	/**
	 * Loads a fresh interstitial; it is called only after onCreate has set the ad unit id and
	 * listener, and again each time an interstitial is closed.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.adview_layout_last);

		mContext=this;
		mInterstitialAd = new InterstitialAd(this);

		// When AdMob is turned off, the interstitial never gets an ad unit or a load request, so
		// isLoaded stays false and the back button simply finishes.
		if(WorldDex_Const.isActive_adMob) {
			mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdClosed() {
					// Closing the interstitial ends this screen, because onBackPressed showed it
					// in place of finishing.
					finish();
					requestNewInterstitial();
				}
			});

			requestNewInterstitial();
		}

		// Asks for up to 5 native ads; the scroll view is built only in onAdsLoaded, and a load
		// error leaves hscrollContainer empty.
		manager = new NativeAdsManager(this,WorldDex_Const.FB_NATIVE_AD_PUB_ID, 5);
		manager.setListener(new NativeAdsManager.Listener() {
			@Override
			public void onAdsLoaded() {
				nativeAdScrollView = new NativeAdScrollView(AdActivityLast.this, manager, NativeAdView.Type.HEIGHT_120);
				LinearLayout hscrollContainer = findViewById(R.id.hscrollContainer);
				hscrollContainer.addView(nativeAdScrollView);
			}

			@Override
			public void onAdError(AdError adError) {

			}
		});

		manager.loadAds(NativeAd.MediaCacheFlag.ALL);

		// Turns the view one full turn about its own centre every 3000 ms at constant speed,
		// repeated forever.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(3 * 1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);

		findViewById(R.id.img1).startAnimation(rotateAnimation);

		// Calls the private no-argument overload below, not Activity's method; it must come after
		// the layout is set above, because it looks up views in that layout.
		setContentView();
	}

	private void setContentView() {

		btnNo = findViewById(R.id.btn_no);
		btnNo.setOnClickListener(this);

		btnYes = findViewById(R.id.btn_yes);
		btnYes.setOnClickListener(this);

		arrAdData = MyLocalAdsService.AdData.getArrAdDataExit();

		// A list that was already filled earlier, for example by MyLocalAdsService, is shown at
		// once without another request.
		if (arrAdData.size() > 0) {
			showAd();
		} else {
			new AdDataExitFetch().execute();
		}

	}

	@Override
	public void onClick(View v) {
		// Yes sends the user to the home screen and No reopens EditorActivity; both branches
		// finish this screen so it is not left in the back stack.
		switch (v.getId()) {
		case R.id.btn_yes:
			Intent backToHome = new Intent(Intent.ACTION_MAIN);
			backToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			backToHome.addCategory(Intent.CATEGORY_HOME);
			startActivity(backToHome);
			finish();
			break;
		case R.id.btn_no:
			Intent stayback = new Intent(AdActivityLast.this, EditorActivity.class);
			stayback.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivity(stayback);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Shows the interstitial instead of leaving; its onAdClosed listener then finishes the
		// activity.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			finish();
		}
	}

	/**
	 * Binds each AdData to an adview_listitem row: Picasso fetches the icon from the app_icon
	 * string, and the name is shown at text size 12.
	 */
	public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {

		ArrayList<AdData> data = new ArrayList<AdData>();
		int layoutResourceId;
		Context context;

		/**
		 * Leaves data as the empty list, so the adapter shows no items.
		 */
		public AdViewAdapter() {

		}

		public AdViewAdapter(Context context, ArrayList<AdData> dataAd) {
			this.data = dataAd;
			this.context = context;
		}

		@Override
		public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem, parent, false);
			return new AdViewHolderView(v);
		}

		@Override
		public void onBindViewHolder(AdViewHolderView holder, int position) {
			AdData item = data.get(position);
			Picasso.with(mContext).load(item.getApp_icon()).into(holder.appicon);
			holder.appname.setText(item.getApp_name());
			holder.appname.setTextSize(12);
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}

	private void callWhenAdNotVisible() {
	}

	/**
	 * Re-reads the shared list, because AdDataExitFetch may have filled it since setContentView
	 * ran; with no entries nothing is built and the empty callWhenAdNotVisible runs.
	 */
	private void showAd() {

		arrAdData = MyLocalAdsService.AdData.getArrAdDataExit();
		boolean isAdVisible = arrAdData.size() > 0;
		if (isAdVisible) {
			ad_exit_recycle_view = findViewById(R.id.ad_inter_recycle_view);
			ad_exit_recycle_view.setHasFixedSize(true);
			ad_exit_recycle_view.setLayoutFrozen(true);
			// Lays out four columns, filled row by row from top to bottom.
			GridLayoutManager llm = new GridLayoutManager(this, 4);
			llm.setOrientation(LinearLayoutManager.VERTICAL);

			ad_exit_recycle_view.setLayoutManager(llm);
			AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdData);

			ad_exit_recycle_view.setAdapter(adViewAdapter);

			// recycler view item click listener
			ItemClickSupport.addTo(ad_exit_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView recyclerView, int position, View v) {
					gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
				}
			});
		} else {
			callWhenAdNotVisible();
		}

	}

	/**
	 * Tries the market: URI first. If no installed app handles it, startActivity throws
	 * ActivityNotFoundException and the same details page is opened as a web address instead; for
	 * example, package a.b goes into both URIs as id=a.b.
	 */
	private void gotoAppStore(String appname, String packagename) {
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
		} catch (ActivityNotFoundException anfe) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
		}
	}

	/**
	 * Runs getAdDataExit off the main thread, then calls showAd on the main thread; showAd runs
	 * whether or not the request added anything.
	 */
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getAdDataExit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showAd();
		}

	}

	/**
	 * Posts the app's package as the form field packagename and expects JSON holding success and a
	 * data array of objects with app_name, package_name and app_icon.
	 */
	private void getAdDataExit() {
		String adurl = HOST_URL+"getallads.php";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(adurl);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("packagename", WorldDex_Const.APP_PACKAGE));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			String result = EntityUtils.toString(response.getEntity());
			Log.i("Response AdPopup: ", "" + result);

			JSONObject jsonObject = new JSONObject(result);

			success = jsonObject.getInt("success");
			// Any success value other than 1 adds nothing, and the list keeps what it already
			// held.
			if (success == 1) {

				JSONArray jsonArray = jsonObject.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);

					String app_name = jsonItem.getString("app_name");
					String package_name = jsonItem.getString("package_name");
					String app_icon = jsonItem.getString("app_icon");

					AdData item = new AdData();
					item.setApp_name(app_name);
					item.setPackage_name(package_name);
					item.setApp_icon(app_icon);

					// Each parsed entry is appended and the list is republished as the shared exit
					// list. A missing key throws JSONException, which ends the loop but keeps the
					// entries added before it.
					arrAdData.add(item);
					AdData.setArrAdDataExit(arrAdData);

				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException | JSONException e) {
		}
	}
}
