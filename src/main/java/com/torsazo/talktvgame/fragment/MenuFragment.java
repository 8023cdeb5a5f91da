/*
 * Builds the sliding left menu at run time from a menu resource looked up by the name "menu_left",
 * which LeftMenuInflater parses into LeftMenu, and lays it out row by row in a LinearLayout.
 * Disabled items become header rows; enabled items become clickable rows separated by divider
 * lines. A click either swaps the main content through SlidingMainActivity and marks that row as
 * selected, or starts the activity named by the item's action. generateMenu needs the layout,
 * divider parameters and data that initViews sets up just before calling it.
 */
package com.torsazo.talktvgame.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.SearchActivity;
import com.torsazo.talktvgame.activity.SlidingMainActivity;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.widget.menu.LeftMenu;
import com.torsazo.talktvgame.widget.menu.LeftMenuInflater;
import com.torsazo.talktvgame.widget.menu.LeftMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment {
	
	public LeftMenu menu;
	
	private LinearLayout layout;
	/**
	 * The row currently marked selected, kept so changeSelectionBg can unmark it when another row
	 * is picked.
	 */
	private View cacheView;
	private List<LeftMenuItem> datas = new ArrayList<LeftMenuItem>(); 
	
	private int lineOffset;
	private LinearLayout.LayoutParams lineParam;
	
	public static MenuFragment newInstance() {
		MenuFragment f = new MenuFragment();
        Bundle b = new Bundle();
        b.putInt("resId", R.layout.sm_menu_fragment_list);
        f.setArguments(b);
	return f;
	}
	
	
	@Override
	protected void initViews(View view) {
		/**xmlfile 加载**/
		menu = new LeftMenu();
        int layoutId = ResData.getInstance().getResourceId(getActivity(), "menu_left", 4);
		new LeftMenuInflater(getActivity()).inflate(layoutId, menu);
		datas = menu.getChildDatas();
		layout = (LinearLayout) view.findViewById(R.id.left_menu_scroll);
		//按钮点击事件
		view.findViewById(R.id.menu_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SearchActivity.class));
			}
		});
		
		// 设置菜单背景图
		RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.menu_frame);
        lay.setBackgroundResource(ResData.getInstance().getResourceId(mActivity, "menu_pic_bg", 2));
		
		lineOffset = (int) getActivity().getResources().getDimension(R.dimen.menu_line_margin);
		// Divider lines are 2 pixels high, since LayoutParams sizes are in pixels, and are inset
		// on both sides by the menu_line_margin dimension.
		lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		lineParam.setMargins(lineOffset, 0, lineOffset, 0);

		generateMenu();
	}
	
	
	/**
	 * 改变被选项的背景色
	 */
	private void changeSelectionBg(View v) {
		// Marks v first and only then unmarks the previous row; clicking the same row twice keeps
		// it selected, because the v != cacheView check skips the unmark.
		v.setSelected(true);
		
		if (cacheView != null && v != cacheView) {
			cacheView.setSelected(false);
		}
		
		cacheView = v;
	}
	
	/**
	 * 切换不同的内容页面
	 */
	private void switchFragment(LeftMenuItem item) {
		Activity activity = getActivity();
		// Content switches only when the host is SlidingMainActivity; in any other host the click
		// still moves the selection mark but nothing else happens.
		if (activity != null && activity instanceof SlidingMainActivity) {
			((SlidingMainActivity) activity).switchFragment(item);
		}
	}
	
	/**
	 * 构造标题菜单
	 */
	private void generateHeader(LeftMenuItem item) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_left_menu_header, null);
		
		TextView header = (TextView) v.findViewById(R.id.left_menu_header_text);
		// getName is a string resource id here, the same value performAction passes to getString.
		header.setText(item.getName());
		
		layout.addView(v);
	}
	
	/**
	 * 构造子菜单项
	 */
	private void generateChild(final LeftMenuItem item) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_left_menu_child, null);
		
		ImageView img = (ImageView) v.findViewById(R.id.left_menu_child_img);
		TextView text = (TextView) v.findViewById(R.id.left_menu_child_text);
		TextView line = (TextView) v.findViewById(R.id.left_menu_child_line);
		// Each child row hides its own built-in line; separators come from generateLine instead.
		line.setVisibility(View.GONE);
		
		img.setImageResource(item.getRes());
		text.setText(item.getName());
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performAction(item, v);
			}
		});
		
		layout.addView(v);
	}
	
	/**
	 * 构造子菜单项的分割线
	 */
	private void generateLine() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_menu_divider_line, null);
		v.setLayoutParams(lineParam);
		layout.addView(v);
	}
	
	private void generateMenu() {
		// Example: items [H, A, B] with H disabled give header H, row A, divider, row B. No
		// divider follows the last item, but an enabled item placed before a header still gets
		// one.
		if (datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				LeftMenuItem item = datas.get(i);
				
				if (item.isEnable()) {
					generateChild(item);
					
					if (i < datas.size() - 1) {
						generateLine();
					}
					
				} else {
					generateHeader(item);
				}
			}
		}
	}
	/**
	 * 执行不同的点击事件
	 * */
	private void performAction(LeftMenuItem item, View v) {
		if (item.isEnable()) {
			String action = item.getAction();
			
			// An action ending in "Fragment" swaps content in place. Any other action is taken as
			// a full activity class name; for names ending in "ProgramActivity", the item's id,
			// its name text and fromType 1 are packed under the "bundle" extra.
			if (action.endsWith("Fragment")) {
				changeSelectionBg(v);
				switchFragment(item);
			} else {
				Intent intent = new Intent();
				intent.setClassName(getActivity(), action);
				if (action.endsWith("ProgramActivity")) {
					Bundle newBundle = new Bundle();
					newBundle.putLong("programId", item.getId());
					newBundle.putString("programName", getString(item.getName()));
					newBundle.putInt("fromType", 1); //1: 左侧菜单
					intent.putExtra("bundle", newBundle);
				}
				startActivity(intent);
			}
		}
	}
}
