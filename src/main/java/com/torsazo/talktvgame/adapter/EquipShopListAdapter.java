/*
 * Shows equipment shop categories in an expandable list: each group row is a category with an icon
 * and a name, and its children are rows of up to four equipment icons. getChildrenCount and
 * getChild split a category's equips into slices of four. getChildView then fills one horizontal
 * row from a slice and pads short rows with invisible cells. The hosting fragment supplies the
 * activity used for inflation and must also act as the click listener for every icon, which
 * carries its equip id in its tag. Group views cache their child lookups through the generic get
 * helper.
 */
package com.torsazo.talktvgame.adapter;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.EquipData;
import com.torsazo.talktvgame.entity.EquipShopData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class EquipShopListAdapter extends BaseExpandableListAdapter
{

    /**
     * Icons per child row; sets both the slice size and the number of equal-weight cells in each
     * row.
     */
    private static final int EQUIP_LINE_NUM = 4;
    private Fragment equipShopFragment;
    private ArrayList<EquipShopData> datas;
    private ImageLoaderHelper imageLoaderHelper;

    public EquipShopListAdapter(Fragment shopFragment, ArrayList<EquipShopData> datas)
    {
        super();
        this.equipShopFragment = shopFragment;
        this.datas = datas;
        imageLoaderHelper = new ImageLoaderHelper();
    }

    @Override
    public int getGroupCount()
    {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        int count = 0;
        if (datas.get(groupPosition).equips != null)
        {
            // Ceiling division: 10 equips give 10 / 4 = 2 full rows, plus one row for the
            // remainder of 2, so 3 rows. A null equips list gives 0 rows.
            count = (datas.get(groupPosition).equips.size()) / EQUIP_LINE_NUM;
            if (datas.get(groupPosition).equips.size() % EQUIP_LINE_NUM != 0)
            {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        if (datas != null && datas.size() > 0)
        {
            return datas.get(groupPosition);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        List<EquipData> equipDatas = null;

        if (datas.size() > 0 && datas.get(groupPosition).equips != null)
        {
            // The last row may be short. For 10 equips, row 2 has (2 + 1) * 4 = 12 > 10, so it
            // takes subList(8, 10), while rows 0 and 1 take [0, 4) and [4, 8). A subList is a view
            // backed by the category's list, not a copy.
            if ((childPosition + 1) * EQUIP_LINE_NUM > datas.get(groupPosition).equips.size())
            {
                equipDatas = datas.get(groupPosition).equips.subList(childPosition * EQUIP_LINE_NUM, datas.get(groupPosition).equips.size());
            }
            else
            {
                equipDatas = datas.get(groupPosition).equips.subList(childPosition * EQUIP_LINE_NUM,
                        (childPosition + 1) * EQUIP_LINE_NUM);
            }
        }

        return equipDatas;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition / EQUIP_LINE_NUM;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        if (null == convertView)
            convertView = LayoutInflater.from(equipShopFragment.getActivity()).inflate(R.layout.attribute_column_group_item, null);

        // Guards against an empty list, for which getGroup returns null.
        if (getGroupCount() > 0)
        {
            EquipShopData data = (EquipShopData) getGroup(groupPosition);
            TextView nameTv = get(convertView, R.id.name);
            ImageView img = get(convertView, R.id.pic);

            // The placeholder image is looked up by name through ResData rather than by a fixed
            // resource id.
            imageLoaderHelper.loadImage(img, data.icon, ResData.getInstance().getResourceId(equipShopFragment.getActivity(), "list_item_default", 2), true);
            nameTv.setText(data.name);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(equipShopFragment.getActivity());
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_shop_equip, null);
        }
        List<EquipData> equipDatas = (List<EquipData>) getChild(groupPosition, childPosition);
        // A recycled row still holds the previous row's icon cells, so all of them are removed
        // before the new slice is added.
        if (equipDatas != null)
        {
            ((ViewGroup) convertView).removeAllViews();
            for (int i = 0; i < equipDatas.size(); i++)
            {
                View childView = inflater.inflate(R.layout.item_equip_icon, null);
                ImageView imageView = (ImageView) childView.findViewById(R.id.equip_icon);
                TextView nameTv = (TextView) childView.findViewById(R.id.equip_name);
                // The equip id rides in the tag so the fragment's click handler knows which item
                // was tapped. The cast throws ClassCastException if the fragment does not
                // implement View.OnClickListener.
                childView.setTag(equipDatas.get(i).id);
                childView.setOnClickListener((View.OnClickListener) equipShopFragment);
                imageLoaderHelper.loadImage(imageView, equipDatas.get(i).icon, R.drawable.attribute_column_hero_defalut, true);
                nameTv.setText(equipDatas.get(i).name);
                // Weight 1.0 on every cell splits the row's space equally among its cells when the
                // row is a LinearLayout.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                ((ViewGroup) convertView).addView(childView, linearLayoutParams);
            }
            // Short rows get invisible filler cells so their icons keep the same width and column
            // as in full rows; for example, a 2-item row adds 4 - 2 = 2 fillers. INVISIBLE, unlike
            // GONE, keeps the space.
            if (equipDatas.size() < EQUIP_LINE_NUM)
            {
                for (int i = 0; i < EQUIP_LINE_NUM - equipDatas.size(); i++)
                {

                    View fillView = inflater.inflate(R.layout.item_equip_icon, null);
                    fillView.setVisibility(View.INVISIBLE);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    ((ViewGroup) convertView).addView(fillView, linearLayoutParams);

                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are not selectable as a whole; taps are handled by each icon's own listener.
        return false;
    }

    /**
     * 泛型方法来填充ConvertView
     * 
     * @param view
     * @param viewId
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(View view, int viewId)
    {
        // Each view's tag holds a SparseArray mapping view id to the found child, created on first
        // use, so findViewById runs once per id per view. Views passed here must not use their tag
        // for anything else.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();

        if (holder == null)
        {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View childView = holder.get(viewId);
        if (childView == null)
        {
            childView = view.findViewById(viewId);
            holder.put(viewId, childView);
        }
        return (T) childView;
    }
}
