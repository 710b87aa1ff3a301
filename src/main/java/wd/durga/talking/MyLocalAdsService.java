/*
 * Started service that fetches the promoted-app list from the ad server on a background task,
 * stores it as AdData's shared exit list for AdActivityLast to reuse, and then stops itself. Each
 * start request runs one fetch. AdData carries an app's name, package and icon string, and its
 * three static lists are shared across the whole process. If the fetch yields more than 170
 * entries, the service also opens AdActivityFirst.
 */
package wd.durga.talking;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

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

public class MyLocalAdsService extends Service {

	public static final String ACTION_CLOSE = "ACTION_CLOSE";
	/**
	 * Published to AdData.arrAdDataExit after each added entry, so from then on both names refer
	 * to this same list object.
	 */
	ArrayList<AdData> arrAdDataExit = new ArrayList<>();
	public static final String HOST_URL = "http://adservice.example/prank_adservice/";
	int success = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AdDataExitFetch().execute();

		// If the system kills the service it is not restarted, and the fetch is simply not redone.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; work starts through onStartCommand.
		return null;
	}

	/**
	 * Fields start as empty strings, so the getters return null only if a setter was given null.
	 */
	public static class AdData {

		/**
		 * The getters hand out the live static lists, so a caller that adds to a returned list
		 * changes what every other reader sees.
		 */
		public static ArrayList<AdData> arrAdDataStart = new ArrayList<>();
		public static ArrayList<AdData> arrAdDataInterstitial = new ArrayList<>();
		public static ArrayList<AdData> arrAdDataExit = new ArrayList<>();

		String app_name = "";
		String package_name = "";
		String app_icon = "";

		public static ArrayList<AdData> getArrAdDataInterstitial() {
			return arrAdDataInterstitial;
		}

		public static void setArrAdDataInterstitial(ArrayList<AdData> arrAdDataInterstitial) {
			AdData.arrAdDataInterstitial = arrAdDataInterstitial;
		}

		public static ArrayList<AdData> getArrAdDataStart() {
			return arrAdDataStart;
		}

		public static void setArrAdDataStart(ArrayList<AdData> arrAdDataStart) {
			AdData.arrAdDataStart = arrAdDataStart;
		}

		public String getApp_name() {
			return app_name;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public String getPackage_name() {
			return package_name;
		}

		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}

		public String getApp_icon() {
			return app_icon;
		}

		public void setApp_icon(String app_icon) {
			this.app_icon = app_icon;
		}

		public static ArrayList<AdData> getArrAdDataExit() {
			return arrAdDataExit;
		}

		public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
			AdData.arrAdDataExit = arrAdDataExit;
		}
	}
	
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getAdDataExit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				// The test is strictly more than 170: 171 entries opens AdActivityFirst and 170
				// does not. NEW_TASK is required when starting an activity from a service, and any
				// exception is ignored so stopSelf below still runs.
				if(arrAdDataExit != null && arrAdDataExit.size()>170){
					Intent adp = new Intent(MyLocalAdsService.this, AdActivityFirst.class);
					adp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(adp);
				}
			}catch (Exception e){}
			stopSelf();
		}

	}
	
	/**
	 * Uses the same request and parsing as AdActivityLast.getAdDataExit: it posts packagename and,
	 * when success is 1, appends each data entry. Network or JSON errors stop the fetch and keep
	 * the entries already added.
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
			Log.i("Response : ", "" + result);

			JSONObject jsonObject = new JSONObject(result);

			success = jsonObject.getInt("success");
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

					arrAdDataExit.add(item);
					AdData.setArrAdDataExit(arrAdDataExit);

				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException | JSONException e) {
		}

	}
}
