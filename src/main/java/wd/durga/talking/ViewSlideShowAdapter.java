/*
 * Supplies the rows of a list of recorded videos. Each row shows a time parsed from the file name
 * and a thumbnail of that file, read from kingdoms/MYLove_Videos in the public Pictures directory.
 * getView inflates a new row for every position and calls getVideoFrame, which decodes the video
 * before the row is returned.
 */
package wd.durga.talking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class ViewSlideShowAdapter extends BaseAdapter {
    Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mVideoNames;

    public ViewSlideShowAdapter(Context context, ArrayList<String> videoNames) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVideoNames = videoNames;
    }


    /**
     * Returns null for a missing file. On SDK levels above 8 it also opens a
     * MediaMetadataRetriever, reads the height and width and the first sync frame at or after 10 s
     * (10,000,000 µs), then releases it. The bitmap returned always comes from ThumbnailUtils'
     * full-screen thumbnail.
     */
    public static Bitmap getVideoFrame(File file) {
        if (!file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT > 8) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(file.getAbsolutePath());
            String height = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高
            String width = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽
            Bitmap frameAtTime = media.getFrameAtTime(10 * 1000 * 1000,
                    MediaMetadataRetriever.OPTION_NEXT_SYNC);
            if (frameAtTime == null) {
                ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }


    @Override
    public int getCount() {
        return mVideoNames.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so a row is identified only by its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.adapter_view_animation, null);
        TextView text = view.findViewById(R.id.textView_filename);
        String dateRaw = mVideoNames.get(position);
        Long dateTime = 0L;
        try {
            // The text before the last dot is read as epoch milliseconds; for example, 1500.mp4
            // gives 1500 ms. A non-numeric prefix throws NumberFormatException, which is caught,
            // and the label is then left unset.
            dateTime = Long
                    .parseLong(dateRaw.substring(0, dateRaw.lastIndexOf('.')));

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dateTime);
            Date date = cal.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "MMM dd hh:mm aaa");
            text.setText(dateFormat.format(date));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ImageView assetImage = view.findViewById(R.id.imageView1);
        Bitmap myBitmap = getVideoFrame(new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + "/kingdoms/MYLove_Videos/" + mVideoNames
                        .get(position)));
        assetImage.setImageBitmap(myBitmap);
        return view;
    }

}
