/*
 * Gives an adapter view one banner picture per row: a row view is inflated from rcmd_pic_item only
 * when none is handed back for reuse, then the RecommendData's pic is loaded into it.
 */
package com.torsazo.talktvgame.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.RecommendData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * One banner picture per RecommendData; positions are the list's indexes.
 */
public class GalleryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<RecommendData> list;
    /**
     * One loader serves every row of this adapter.
     */
    private ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper();

    public GalleryAdapter(Activity activity, ArrayList<RecommendData> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.rcmd_pic_item, parent, false);
        }
        // The cast needs rcmd_pic_item's root to be an ImageView. The placeholder is the variant
        // drawable default_focus_dota2 (type 2 is drawable in ResData), and ResData gives 0 when
        // that drawable is missing.
        imageLoaderHelper.loadImage((ImageView) convertView, list.get(position).pic,
                ResData.getInstance().getResourceId(activity, "default_focus", 2), true);
        return convertView;
    }
}
