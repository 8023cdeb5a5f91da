/*
 * Shows search results of one kind in a list: each row inflates search_result_list_item once,
 * reuses it afterwards, and fills its name and picture from the item at that position. The type
 * fixed at construction decides how every item is cast, so the list must hold only ProgramData for
 * the program type and only SearchSubData otherwise.
 */
package com.torsazo.talktvgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.SearchActivity;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.SearchSubData;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.List;

/**
 * Rows of MoreResultActivity over its live list: type 1 programs (name and picture), type 2 clips
 * (name and the play icon). An item's id is its index in the list.
 */
public class MoreResultAdapter extends BaseAdapter {

	private final Context context;
	private final List<Object> datas;
	/**
	 * Fixed per adapter, so one adapter cannot show a list that mixes the two kinds.
	 */
	private final int type;
	private final ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper();

	public MoreResultAdapter(Context context, List<Object> datas, int type) {
		this.context = context;
		this.datas = datas;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn; getItem still needs a real list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_list_item, parent, false);
		}
		// No holder is kept, so both views are looked up on each call and a reused row has both
		// overwritten.
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
		// Any type other than SearchActivity.TYPE_PROGRAM takes the clip branch; an item of the
		// wrong kind fails the cast with ClassCastException.
		if (type == SearchActivity.TYPE_PROGRAM) {
			ProgramData program = (ProgramData) datas.get(position);
			name.setText(program.name);
			// The placeholder is list_item_default with the variant suffix, looked up for each
			// row; 0 when it is absent.
			imageLoaderHelper.loadImage(pic, program.pic,
					ResData.getInstance().getResourceId(context, "list_item_default", 2));
		} else {
			SearchSubData sub = (SearchSubData) datas.get(position);
			name.setText(sub.name);
			// Clips have no picture of their own: the address is null and search_play is given as
			// the image.
			imageLoaderHelper.loadImage(pic, null, R.drawable.search_play);
		}
		return convertView;
	}
}
