/*
 * Pager adapter that shows one ImageView per drawable resource id in the array, in array order.
 * instantiateItem builds and adds the view and returns it as the page key, isViewFromObject
 * matches pages by identity, and destroyItem removes that same view.
 */
package wd.durga.talking;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class AdapterPager extends PagerAdapter {
	private Context mContext;
	int[] mBackgroundArray;

	public AdapterPager(Context mContext, int[] backgroundArray) {
		this.mContext = mContext;
		mBackgroundArray = backgroundArray;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public int getCount() {
		return mBackgroundArray.length;
	}

	/**
	 * Returns the resource id for that page, not a view.
	 */
	public int getItem(int position) {
		return mBackgroundArray[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(mBackgroundArray[position]);
		((ViewPager) container).addView(iv);
		return iv;
	}

	@Override
	public boolean isViewFromObject(View container, Object obj) {
		return container == obj;
	}

}
