/*
 * Shows a column's programs in an expandable list: each group is an AttributeColumnData, and each
 * child row lays out up to five of its programs, with a tap on one opening ProgramActivity.
 * onActivityCreated posts a delayed message whose handler calls getData. getData starts an
 * AttributeColumnTask and hands it the shared atrributeColumnData list, which the adapter later
 * displays. The task reports through onNetBegin and onNetEnd, which switch the progress and error
 * views and, on state 2, build the adapter. columnTask is the in-flight guard: getData only starts
 * a task while it is null, onNetEnd clears it and onDestroy cancels it.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ProgramActivity;
import com.torsazo.talktvgame.entity.AttributeColumnData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.AttributeColumnTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class AttributeColumnFragment extends BaseNetConnectionFragment
		implements View.OnClickListener {
	/**
	 * Pending request, or null. While it is set, getData does nothing, so retry taps cannot start
	 * a second overlapping load.
	 */
	private AttributeColumnTask columnTask;
	private ExpandableListView expandableListView;
	/**
	 * Read from the arguments in onCreate and set to 0 when there are none. It is passed to the
	 * task as its position argument.
	 */
	private int columnId;
	/**
	 * The task and the adapter are given this same list object; the adapter keeps the reference
	 * rather than a copy.
	 */
	private ArrayList<AttributeColumnData> atrributeColumnData = new ArrayList<AttributeColumnData>();
	// 错误显示组件
	private TextView errTextView;
	// 进度条
	private LinearLayout progressBar;
	// 图片加载的工具类
	private ImageLoaderHelper imageLoaderHelper;

	/**
	 * onCreate reads columnId back from these arguments, so a fragment created without them loads
	 * column 0.
	 */
	public static AttributeColumnFragment newInstance(int columnId) {
		AttributeColumnFragment attributeColumnFragment = new AttributeColumnFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.attribute_column_fragment);
		bundle.putInt("columnId", columnId);
		attributeColumnFragment.setArguments(bundle);
		return attributeColumnFragment;
	}

	/**
	 * The image helper is created here because initViews and both adapter view methods call
	 * loadImage on it, so it has to exist before they run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		columnId = getArguments() != null ? getArguments().getInt("columnId")
				: 0;
		// 初始化加载图片的工具类
		initUtils();
	}

	/**
	 * 初始化加载图片的工具类
	 */
	private void initUtils() {
		imageLoaderHelper = new ImageLoaderHelper();
	}

	/**
	 * The error text doubles as a retry button through onClick. The loading image gets no URL,
	 * only a drawable looked up by name through ResData.
	 */
	@Override
	protected void initViews(View root) {
		// 错误显示组件
		errTextView = (TextView) root.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);

		// 进度条
		progressBar = (LinearLayout) root.findViewById(R.id.progressBarLayout);
		ImageView iamgeview = (ImageView) root.findViewById(R.id.loading_img);
		String name = "progress_loading";
		imageLoaderHelper.loadImage(iamgeview, null, ResData.getInstance()
				.getResourceId(getActivity(), name, 2));
		// 列表控件
		expandableListView = (ExpandableListView) root
				.findViewById(R.id.expandableListView);
	}

	/**
	 * needLoadData is cleared before posting, so a second onActivityCreated on the same instance
	 * posts nothing. The load is not run inline but queued on the current thread's looper and runs
	 * 80 ms later.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		if (needLoadData) {
			needLoadData = false;
			LoadDataHandler handler = new LoadDataHandler(this);
			handler.sendEmptyMessageDelayed(1, 80);
		}
	}

	/**
	 * Static handler class that holds an explicit reference to the fragment. It ignores the
	 * message's what value, so any message it receives triggers getDefaultData.
	 */
	private static final class LoadDataHandler extends Handler {
		AttributeColumnFragment frag;

		public LoadDataHandler(AttributeColumnFragment frag) {
			this.frag = frag;
		}

		@Override
		public void handleMessage(Message msg) {
			frag.getDefaultData();
		}
	}

	/**
	 * 获取默认数据
	 */
	private void getDefaultData() {
		// Only columnId and the false flag are passed on to the task by getData.
		getData(columnId, 0, 20, false);
	}

	/**
	 * 获取数据请求
	 * 
	 * @param position
	 * @param first
	 * @param count
	 */
	private void getData(int position, int first, int count, boolean b) {
		// Guard: while a task is still pending, this call returns without doing anything, so only
		// one load runs at a time.
		if (null == columnTask) {
			// onNetBegin and onNetEnd only react when infName equals this same string, so the
			// three must stay in step.
			columnTask = new AttributeColumnTask(this, "columnVideoListNew", b);
			columnTask.executeParallel(mActivity, atrributeColumnData, position);
		}
	}

	@Override
	public void onNetBegin(String infName, boolean isLoadMore) {
		if ("columnVideoListNew".equals(infName)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String infName, boolean isLoadMore) {

	}

	@Override
	public void onNetEnd(int state, String desc, String infName,
			boolean isLoadMore) {
		if ("columnVideoListNew".equals(infName)) {
			// States 0, 1, 3 and 4 show the load-error text, and state 2 is the only one that
			// builds the list. Other values change no views but still clear columnTask below.
			switch (state) {
			case 0:
			case 1:
			case 3:
			case 4:
				errTextView.setText(R.string.loading_err_text);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			// With an empty list the no-data text stays above an empty adapter; with three groups
			// the text is hidden and group 0 opens.
			case 2:
				errTextView.setText(R.string.no_data);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// This call hides the no-data text again once the list has groups.
				updateProgramList();
				break;
			default:
				break;
			}
			// Cleared for every state of this request, so the next getData call, such as a retry
			// tap, can start a new task.
			columnTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the error text repeats the default load; getData ignores it while a request is
		// still pending.
		switch (v.getId()) {
		case R.id.err_text:
			getDefaultData();
			break;

		default:
			break;
		}
	}

	/**
	 * 更新列表
	 */
	private void updateProgramList() {
		// A new adapter is built on each call over the shared list, so it shows the list's
		// contents at that moment.
		AttributeColumnAdapter attributeColumnAdapter = new AttributeColumnAdapter(
				atrributeColumnData);
		expandableListView.setAdapter(attributeColumnAdapter);
		// The first group opens expanded; an empty column keeps its no-data text.
		if (!atrributeColumnData.isEmpty()) {
			expandableListView.expandGroup(0);
			errTextView.setVisibility(View.GONE);
		}
		// setLayoutAnimation followed by startLayoutAnimation replays the slide_left entry
		// animation on every refresh, not only on the first load.
		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.slide_left);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		expandableListView.setLayoutAnimation(lac);
		expandableListView.startLayoutAnimation();

	}

	/**
	 * Only a request that is still pending gets cancelled. Once onNetEnd has run, columnTask is
	 * null and this goes straight to the superclass.
	 */
	@Override
	public void onDestroy() {
		if (null != columnTask) {
			columnTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 跳转到节目Activity中
	 * 
	 * @param bundle
	 */
	private void openProgramActivitiy(Bundle bundle) {
		// The program bundle is nested under the extra key "bundle", so the receiver finds
		// programId and programName inside it, not as top-level extras.
		Intent intent = new Intent(mActivity, ProgramActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	/**
	 * 二级列表组件的适配器(适配器中对图片进行了加载)
	 * 
	 */
	private class AttributeColumnAdapter extends BaseExpandableListAdapter {
		/**
		 * The fragment's own list; the adapter only reads it and never changes it.
		 */
		private ArrayList<AttributeColumnData> attributeColumnDatas;

		public AttributeColumnAdapter(
				ArrayList<AttributeColumnData> attributeColumnDatas) {
			this.attributeColumnDatas = attributeColumnDatas;
		}

		/**
		 * Child and child id lookups return placeholders; getChildView reads programs straight
		 * from the group instead.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Row r shows programs 5r to 5r+4 of the group's list. For 12 programs, row 2 fills slots
		 * one and two with indices 10 and 11 and hides slots three to five. A fresh view is
		 * inflated on every call, so hidden slots never carry over into another row.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertview, ViewGroup parent) {
			ChildrenViewHolder childHolder = new ChildrenViewHolder();
			convertview = LayoutInflater.from(mActivity).inflate(
					R.layout.attribute_column_line, null);
			// 获取控件
			childHolder.nameOne = (TextView) convertview
					.findViewById(R.id.name_one);
			childHolder.nameTwo = (TextView) convertview
					.findViewById(R.id.name_two);
			childHolder.nameThree = (TextView) convertview
					.findViewById(R.id.name_three);
			childHolder.nameFour = (TextView) convertview
					.findViewById(R.id.name_four);
			childHolder.nameFive = (TextView) convertview
					.findViewById(R.id.name_five);
			childHolder.picOne = (ImageView) convertview
					.findViewById(R.id.pic_one);
			childHolder.picTwo = (ImageView) convertview
					.findViewById(R.id.pic_two);
			childHolder.picThree = (ImageView) convertview
					.findViewById(R.id.pic_three);
			childHolder.picFour = (ImageView) convertview
					.findViewById(R.id.pic_four);
			childHolder.picFive = (ImageView) convertview
					.findViewById(R.id.pic_five);
			childHolder.one = (RelativeLayout) convertview
					.findViewById(R.id.one);
			childHolder.two = (RelativeLayout) convertview
					.findViewById(R.id.two);
			childHolder.three = (RelativeLayout) convertview
					.findViewById(R.id.three);
			childHolder.four = (RelativeLayout) convertview
					.findViewById(R.id.four);
			childHolder.five = (RelativeLayout) convertview
					.findViewById(R.id.five);
			// Slot one uses index childPosition*5, and each later slot adds 1 to 4. Any index at
			// or past the list size hides that slot with GONE. A null program list gets no rows
			// from getChildrenCount, and this check guards it again.
			AttributeColumnData group = getGroup(groupPosition);
			final ArrayList<ProgramData> programs = group.program;
			if (null != programs) {
				// pic地址
				String pic = "";

				// 第一个节目数据
				if (childPosition * 5 < programs.size()) {
					final ProgramData p = programs.get(childPosition * 5);
					// An empty name or picture is skipped, so the slot keeps the layout's default
					// text or image instead of being cleared.
					if (!TextUtils.isEmpty(p.name)) {
						childHolder.nameOne.setText(p.name);
					}
					if (!TextUtils.isEmpty(p.pic)) {
						pic = p.pic;
						imageLoaderHelper.loadImage(childHolder.picOne, pic,
								R.drawable.attribute_column_hero_defalut);
					}
					// 为节目设置事件
					childHolder.one.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// p is final, so each listener captures its own slot's program. The
							// bundle carries that program's programId and name to
							// openProgramActivitiy.
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p.programId);
							bundle.putString("programName", p.name);
							openProgramActivitiy(bundle);
						}
					});
				} else
					childHolder.one.setVisibility(View.GONE);

				// 第2个节目数据
				if (childPosition * 5 + 1 < programs.size()) {
					final ProgramData p = programs.get(childPosition * 5 + 1);
					if (!TextUtils.isEmpty(p.name)) {
						childHolder.nameTwo.setText(p.name);
					}
					if (!TextUtils.isEmpty(p.pic)) {
						pic = p.pic;
						imageLoaderHelper.loadImage(childHolder.picTwo, pic,
								R.drawable.attribute_column_hero_defalut);
					}
					// 为节目设置事件
					childHolder.two.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p.programId);
							bundle.putString("programName", p.name);
							openProgramActivitiy(bundle);
						}
					});
				} else {
					childHolder.two.setVisibility(View.GONE);
				}
				// 第3个节目数据
				if (childPosition * 5 + 2 < programs.size()) {
					final ProgramData p = programs.get(childPosition * 5 + 2);
					if (!TextUtils.isEmpty(p.name)) {
						childHolder.nameThree.setText(p.name);
					}
					if (!TextUtils.isEmpty(p.pic)) {
						pic = p.pic;
						imageLoaderHelper.loadImage(childHolder.picThree, pic,
								R.drawable.attribute_column_hero_defalut);
					}
					// 为节目设置事件
					childHolder.three
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putLong("programId", p.programId);
									bundle.putString("programName", p.name);
									openProgramActivitiy(bundle);
								}
							});
				} else
					childHolder.three.setVisibility(View.GONE);
				// 第4个节目数据
				if (childPosition * 5 + 3 < programs.size()) {
					final ProgramData p = programs.get(childPosition * 5 + 3);
					if (!TextUtils.isEmpty(p.name)) {
						childHolder.nameFour.setText(p.name);
					}
					if (!TextUtils.isEmpty(p.pic)) {
						pic = p.pic;
						imageLoaderHelper.loadImage(childHolder.picFour, pic,
								R.drawable.attribute_column_hero_defalut);
					}
					// 为节目设置事件
					childHolder.four.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p.programId);
							bundle.putString("programName", p.name);
							openProgramActivitiy(bundle);
						}
					});
				} else
					childHolder.four.setVisibility(View.GONE);
				// 第5个节目数据
				if (childPosition * 5 + 4 < programs.size()) {
					final ProgramData p = programs.get(childPosition * 5 + 4);
					if (!TextUtils.isEmpty(p.name)) {
						childHolder.nameFive.setText(p.name);
					}
					if (!TextUtils.isEmpty(p.pic)) {
						pic = p.pic;
						imageLoaderHelper.loadImage(childHolder.picFive, pic,
								R.drawable.attribute_column_hero_defalut);
					}
					// 为节目设置事件
					childHolder.five.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putLong("programId", p.programId);
							bundle.putString("programName", p.name);
							openProgramActivitiy(bundle);
						}
					});
				} else {
					// Only the fifth slot also swaps its picture to ic_ab_back_holo_light when it
					// is hidden.
					childHolder.five.setVisibility(View.GONE);
					childHolder.picFive
							.setImageResource(R.drawable.ic_ab_back_holo_light);
				}
			}
			return convertview;
		}

		/**
		 * Ceiling of size/5. For 12 programs, 12/5 gives 2, and the remainder 2 adds 1, so there
		 * are 3 rows. For 10 programs there are exactly 2 rows, and a null list gives 0.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int result = 0;
			AttributeColumnData data = attributeColumnDatas.get(groupPosition);
			ArrayList<ProgramData> programs = data.program;
			if (null != programs) {
				// 每行显示5个节目
				int size = programs.size();
				result = size / 5;
				if (size % 5 != 0) {
					result++;
				}
			}
			return result;
		}

		/**
		 * A position outside the list throws IndexOutOfBoundsException, as it also does in
		 * getChildrenCount.
		 */
		@Override
		public AttributeColumnData getGroup(int groupPosition) {
			return attributeColumnDatas.get(groupPosition);
		}

		/**
		 * A null list counts as zero groups.
		 */
		@Override
		public int getGroupCount() {
			return null == attributeColumnDatas ? 0 : attributeColumnDatas
					.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Unlike child rows, group views are recycled through the tag holder, so name and picture
		 * are set again on every call. The empty-name branch clears any text left over from
		 * another group.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertview, ViewGroup parent) {
			GroupViewHolder groupHolder;
			if (convertview == null) {
				convertview = LayoutInflater.from(mActivity).inflate(
						R.layout.attribute_column_group_item, null);
				groupHolder = new GroupViewHolder();
				groupHolder.nameView = (TextView) convertview
						.findViewById(R.id.name);
				groupHolder.picView = (ImageView) convertview
						.findViewById(R.id.pic);
				convertview.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertview.getTag();
			}
			AttributeColumnData group = getGroup(groupPosition);
			String name = group.name;
			if (!TextUtils.isEmpty(name)) {
				groupHolder.nameView.setText(name);
			} else {
				groupHolder.nameView.setText("");
			}
			// Both branches pass the ic_launcher resource as the fallback; a missing pic passes
			// null as the URL.
			String pic = group.pic;
			if (!TextUtils.isEmpty(pic)) {
				imageLoaderHelper.loadImage(groupHolder.picView, pic,
						ResData.getInstance().getResourceId(getActivity(),
								"ic_launcher", 2));
			} else {
				imageLoaderHelper.loadImage(groupHolder.picView, null,
						ResData.getInstance().getResourceId(getActivity(),
								"ic_launcher", 2));
			}

			return convertview;
		}

		/**
		 * Every group id is 0, so the ids are reported as unstable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Whole rows cannot be selected; taps are handled by each slot's own click listener.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * 一级节点的viewHolder
	 * 
	 */
	static class GroupViewHolder {
		/**
		 * Stored in the group view's tag by getGroupView and read back when the view is recycled.
		 */
		public ImageView picView;
		public TextView nameView;
	}

	/**
	 * 子节点
	 * 
	 */
	static class ChildrenViewHolder {
		/**
		 * Filled again for every child view and never stored in a tag. Slots one to five map to
		 * offsets 0 to 4 within a row.
		 */
		public RelativeLayout one;
		public RelativeLayout two;
		public RelativeLayout three;
		public RelativeLayout four;
		public RelativeLayout five;
		public ImageView picOne;
		public ImageView picTwo;
		public ImageView picThree;
		public ImageView picFour;
		public ImageView picFive;
		public TextView nameOne;
		public TextView nameTwo;
		public TextView nameThree;
		public TextView nameFour;
		public TextView nameFive;
	}
}
