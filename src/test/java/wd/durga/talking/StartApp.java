package wd.durga.talking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import adservice.AdService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the raw tracks get media info, the service that the
 * start screen asks for is started, the ad service stand-in answers it from
 * stubs/adservice/sample-ads.json, and a picture of each screen reached is saved under target/screens. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		App.registerMedia();
		HttpServer adService = AdService.start(Paths.get("stubs/adservice/sample-ads.json"));
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("wd.durga.talking");
			Activity start = launch(launch);
			Robolectric.buildService(MyLocalAdsService.class, shadowOf(start).getNextStartedService()).create().startCommand(0, 1);
			save(start, "start.png");
			start.findViewById(R.id.btn_start).performClick();
			Activity main = launch(shadowOf(start).getNextStartedActivity());
			save(main, "main.png");
			main.onBackPressed();
		} finally {
			adService.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void save(Activity activity, String name) throws IOException {
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " screen saved to " + file.getAbsolutePath());
	}
}
