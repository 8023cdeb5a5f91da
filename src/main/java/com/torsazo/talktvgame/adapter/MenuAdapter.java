/*
 * Builds the side menu list from LeftMenuItem entries. Enabled items become selectable rows with
 * an icon, a name and a divider, and disabled items become non-clickable section headers. A fresh
 * view is inflated on every call, so recycling never hands a row the wrong one of the two layouts.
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
import com.torsazo.talktvgame.widget.menu.LeftMenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter
{
    private List<LeftMenuItem> list;
    private Context context;

    public MenuAdapter(Context context, List<LeftMenuItem> items)
    {
        this.context = context;
        this.list = items;
    }

    @Override
    public int getCount()
    {
        return list.size();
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
        LeftMenuItem item = list.get(position);
        // The item's enabled flag picks the layout. convertView is not reused because it may hold
        // the other layout.
        if (item.isEnable())
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_left_menu_child, null);
            ImageView img = (ImageView) convertView.findViewById(R.id.left_menu_child_img);
            TextView text = (TextView) convertView.findViewById(R.id.left_menu_child_text);
            TextView line = (TextView) convertView.findViewById(R.id.left_menu_child_line);
            img.setImageResource(item.getRes());
            text.setText(item.getName());

            // The divider line is hidden only under the final row, so the menu does not end with a
            // separator.
            if (position == getCount() - 1)
            {
                line.setVisibility(View.GONE);
            }
            else
            {
                line.setVisibility(View.VISIBLE);
            }

            // Set explicitly in both branches, so each row's enabled flag always matches its item.
            convertView.setEnabled(true);
        }
        else
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_left_menu_header, null);
            TextView header = (TextView) convertView.findViewById(R.id.left_menu_header_text);
            header.setText(item.getName());
            convertView.setEnabled(false);
        }
        return convertView;
    }

}
