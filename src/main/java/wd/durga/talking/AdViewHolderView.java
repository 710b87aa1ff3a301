/*
 * Holds the icon and name views of one ad grid cell, looked up once when the item is inflated so
 * binding needn't search the layout again.
 */
package wd.durga.talking;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AdViewHolderView extends RecyclerView.ViewHolder {
	ImageView appicon;
	TextView appname;

	public AdViewHolderView(View itemView) {
		super(itemView);
		appicon = itemView.findViewById(R.id.appicon);
		appname = itemView.findViewById(R.id.appname);
	}
}
