/*
 * Checks the two adapters on a bare activity: ViewSlideShowAdapter, which turns saved video file
 * names into rows with a date and a thumbnail, and AdapterPager, which gives a ViewPager one image
 * page per background resource.
 */
package wd.durga.talking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void slideShowRowShowsTheVideoDateAndThumbnail() throws Exception {
		long time = 1700000000000L;
		// The adapter is expected to look for videos in this folder under the public pictures
		// directory, so the file is created there.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kingdoms/MYLove_Videos");
		dir.mkdirs();
		// The file name is the time in milliseconds, which the row is expected to show formatted
		// with the pattern MMM dd hh:mm aaa.
		File video = new File(dir, time + ".mp4");
		video.createNewFile();
		String path = video.getAbsolutePath();
		Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The shadow retriever answers only for registered paths; width, height, duration and a
		// frame at 1000000 microseconds (one second) give the thumbnail an 8 by 8 bitmap, which
		// the width check reads back.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);

		// Two names give a count of 2; the second has no file and no metadata behind it.
		ViewSlideShowAdapter adapter = new ViewSlideShowAdapter(activity, new ArrayList<>(Arrays.asList(video.getName(), "clip.mp4")));
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, null);
		assertEquals(new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(time)),
				((TextView) row.findViewById(R.id.textView_filename)).getText().toString());
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable();
		assertEquals(8, thumbnail.getBitmap().getWidth());

		// clip.mp4 has no number for a name and nothing registered, so its row is expected to show
		// an empty date and a drawable without a bitmap.
		row = adapter.getView(1, null, null);
		assertEquals("", ((TextView) row.findViewById(R.id.textView_filename)).getText().toString());
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
	}

	@Test
	public void pagerShowsOneImagePerBackground() {
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		pager.setAdapter(new AdapterPager(activity, new int[] { R.drawable.bg_1, R.drawable.bg_2 }));
		// ViewPager creates its pages only during layout; keeping one page on each side by
		// default, it builds both pages here, so the child count is 2 in resource order.
		int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		pager.measure(size, size);
		pager.layout(0, 0, 100, 100);
		assertEquals(2, pager.getChildCount());
		assertEquals(R.drawable.bg_1, App.res(((ImageView) pager.getChildAt(0)).getDrawable()));
		assertEquals(R.drawable.bg_2, App.res(((ImageView) pager.getChildAt(1)).getDrawable()));
	}
}
