/*
 * Sends taps on RecyclerView items to one listener. The constructor hooks child attachment so each
 * item view gets this object as its click listener as it is attached. onClick turns the tapped
 * view into its adapter position before calling the listener.
 */
package wd.durga.talking;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives a RecyclerView item clicks: each item view, as it is attached, reports a tap with its
 * adapter position.
 */
public class ItemClickSupport implements View.OnClickListener {
	private final RecyclerView recyclerView;
	private OnItemClickListener listener;

	private ItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// The listener is set on every attach, not once at inflation, so a recycled view that is
		// attached again still reports taps.
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				view.setOnClickListener(ItemClickSupport.this);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	/**
	 * addTo is the only way to build one, so every instance has its attach hook in place from the
	 * start.
	 */
	public static ItemClickSupport addTo(RecyclerView recyclerView) {
		return new ItemClickSupport(recyclerView);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Taps before a listener is set are dropped; the position is RecyclerView.NO_POSITION (-1)
		// for a view that no longer maps to an adapter item.
		if (listener != null)
			listener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
	}

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}
}
