/*
 * Puts section headers into a ListView by wrapping any StickyListHeadersAdapter in a
 * SectionAdapter when the adapter is set. Count, items, ids, enabled state and observers pass
 * straight through to the wrapped adapter, so positions seen by the list and its listeners are the
 * adapter's own. Each row that starts a section is built as a vertical LinearLayout holding a
 * header and then the item. The header scrolls with its row, and its click reaches the
 * OnHeaderClickListener with currentlySticky always false.
 */
package com.torsazo.talktv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list in sections: given a StickyListHeadersAdapter, each row that starts a section (its header
 * id differs from the row above) carries the section header above it. Item positions and ids are
 * the adapter's own; a tap on a header goes to the OnHeaderClickListener.
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * Receives the header view from getHeaderView, the position of the row it sits above, and that
	 * row's header id.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	private OnHeaderClickListener onHeaderClickListener;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		onHeaderClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter goes to ListView unchanged and gets no headers.
		if (adapter instanceof StickyListHeadersAdapter) {
			adapter = new SectionAdapter((StickyListHeadersAdapter) adapter);
		}
		super.setAdapter(adapter);
	}

	/** Wraps the rows: a section's first row is [header, row], the others the row alone. */
	private class SectionAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter delegate;

		SectionAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the wrapped adapter itself, so its notifyDataSetChanged
			// reaches the list directly.
			delegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View oldItem = null;
			// Only a row this wrapper built, marked by the tag set below, is reused; any other
			// convertView is ignored and a new row is made.
			if (convertView instanceof LinearLayout && convertView.getTag() instanceof SectionAdapter) {
				row = (LinearLayout) convertView;
				// The item is always the last child, whether or not a header came before it, so it
				// is kept for the wrapped adapter to recycle; the old header is discarded.
				oldItem = row.getChildAt(row.getChildCount() - 1);
				row.removeAllViews();
			} else {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				row.setTag(this);
			}
			final long headerId = delegate.getHeaderId(position);
			// A section starts at position 0 or wherever the header id changes from the row above:
			// ids 1, 1, 2 give headers at positions 0 and 2.
			if (position == 0 || delegate.getHeaderId(position - 1) != headerId) {
				FrameLayout holder = new FrameLayout(getContext());
				// A new header is built every time, with no view to reuse, and gets its
				// FrameLayout holder as parent.
				final View header = delegate.getHeaderView(position, null, holder);
				holder.addView(header);
				holder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onHeaderClickListener != null) {
							// position and headerId are captured per row, so each header reports
							// its own section.
							onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, position,
									headerId, false);
						}
					}
				});
				row.addView(holder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// The old item view, or null for a new row, is passed so the wrapped adapter can reuse
			// it.
			View item = delegate.getView(position, oldItem, row);
			row.addView(item);
			return row;
		}
	}
}
