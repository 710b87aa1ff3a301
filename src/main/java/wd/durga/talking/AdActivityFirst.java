package wd.durga.talking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Start screen: prefetches the exit screen's ads while none are held, opens EditorActivity on
 * Start and the exit screen on back.
 */
public class AdActivityFirst extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adview_layout_first);
		if (MyLocalAdsService.AdData.getArrAdDataExit().isEmpty())
			startService(new Intent(this, MyLocalAdsService.class));
	}

	public void start_click(View v) {
		startActivity(new Intent(this, EditorActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, AdActivityLast.class));
		finish();
	}
}
