/*
 * Renders a list of program episodes as rows showing each episode's name. Each row's background,
 * text colour and icon are picked from the episode's cache state. Rows are recycled through a
 * ViewHolder kept in the row's tag, so each inflated layout is searched for its three child views
 * only once. The list given to the constructor is read in place on every call, so changes to it
 * appear once the list view redraws.
 */
package com.torsazo.talktvgame.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.CacheInfo;
import com.torsazo.talktvgame.entity.ProgramEpisode;
import com.torsazo.talktvgame.utils.CommonUtils;

import java.util.ArrayList;

public class EpisodeCacheAdapter extends BaseAdapter
{
    Context context;
    Resources resources;
    /**
     * Read in place. getCount treats a null list as empty, but getItem and getView assume it is
     * set.
     */
    private ArrayList<ProgramEpisode> list;
    /**
     * 10 dp converted to pixels once, at construction, and reused for every row.
     */
    private int padding;

    public EpisodeCacheAdapter(Context context, ArrayList<ProgramEpisode> list)
    {
        this.context = context;
        this.list = list;
        this.resources = context.getResources();
        this.padding = CommonUtils.dip2px(context, 10);
    }

    @Override
    public int getCount()
    {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView = convertView;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a ViewHolder set as the tag. Otherwise the holder is taken back from
        // the tag.
        if (rowView == null)
        {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.cache_pd_movie_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.frame = (RelativeLayout) rowView.findViewById(R.id.frame);
            viewHolder.textView = (TextView) rowView.findViewById(R.id.textView);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.pic);

            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ProgramEpisode jishuData = list.get(position);

        String temp = jishuData.name;
        // With a null name, the row's text is cleared.
        if (temp != null)
        {
            viewHolder.textView.setText(temp);
        }
        else
        {
            viewHolder.textView.setText("");
        }

        // Every episode must carry a cacheInfo; its state alone picks the row style.
        CacheInfo cacheData = jishuData.cacheInfo;

        // States 0, 6 and 2 share the light background, dark text and focus icon. Every other
        // state falls to the default: black text on white with the unfocus icon. Each branch sets
        // all three views, so a recycled row does not keep the previous row's style.
        switch (cacheData.state)
        {
            case 0:
            case 6:
                viewHolder.frame.setBackgroundColor(resources.getColor(R.color.c_common_background_light));
                viewHolder.textView.setTextColor(resources.getColor(R.color.c_common_text_dark));
                viewHolder.imageView.setImageResource(R.drawable.cache_juji_focus);
                break;

            case 2:
                viewHolder.frame.setBackgroundColor(resources.getColor(R.color.c_common_background_light));
                viewHolder.textView.setTextColor(resources.getColor(R.color.c_common_text_dark));
                viewHolder.imageView.setImageResource(R.drawable.cache_juji_focus);
                break;

            default:
                viewHolder.textView.setTextColor(resources.getColor(R.color.black));
                viewHolder.frame.setBackgroundColor(resources.getColor(R.color.white));
                viewHolder.imageView.setImageResource(R.drawable.cache_juji_unfocus);
                break;
        }

        // Applied on every bind rather than at inflation, so new and recycled rows get the same
        // indent.
        viewHolder.textView.setPadding(padding, 0, 0, 0);
        return rowView;
    }

    /**
     * Holds the three child views found once per inflated row.
     */
    private class ViewHolder
    {
        public RelativeLayout frame;
        public TextView textView;
        public ImageView imageView;
    }

}
