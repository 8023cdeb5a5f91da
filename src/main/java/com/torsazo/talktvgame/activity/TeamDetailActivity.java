/*
 * Shows one team's detail screen. The screen has a header with name, intro, picture and follower
 * count, and a two-page pager listing the roster and past matches against other teams. The team id
 * and name come from the "bundle" intent extra or saved state. onCreate then starts a
 * TeamDetailTask that reports back through onNetBegin and onNetEnd under the method key
 * "matchTeamDetail", and on success the shared team object handed to that task is read to fill the
 * header and both lists. The follow button starts a FollowTeamTask keyed "matchTeamSupport". Each
 * task field doubles as an in-flight flag and is cleared when its result arrives.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.adapter.AwesomeAdapter;
import com.torsazo.talktvgame.entity.Player;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.Team;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.FollowTeamTask;
import com.torsazo.talktvgame.task.TeamDetailTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * Acts as its own network listener, pager listener and click handler, so every callback works on
 * the fields below.
 */
public class TeamDetailActivity extends BaseActivity implements NetConnectionListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private RelativeLayout contentLayout;
    private LinearLayout progressBar;
    private TextView errTextView;

    /**
     * Overlay shown while a follow request runs; tapping it hides it and cancels that request.
     */
    private RelativeLayout connectBg;

    private TextView nameView;
    private TextView introView;
    private ImageView picView;
    private TextView followingsView;

    private TextView playerErrTxt;
    private ListView playerListView;
    private TextView performanceErrText;
    private ListView performanceListView;

    private ImageButton followBtn;
    private ImageLoaderHelper imageLoaderHelper;

    private TextView playerView;
    private TextView performanceView;
    /**
     * Page last shown, 0 for the roster and 1 for matches; it starts at 0, matching the pager's
     * first page.
     */
    private int currentPosition;
    int selectedColor;
    int unSelectedColor;

    private ViewPager viewPager;
    private TeamDetailTask teamDetailTask;
    private FollowTeamTask followTeamTask;

    /**
     * Receives id and name from the intent or saved state first, then is handed to the detail
     * task; the header, both lists and both adapters all read this one object.
     */
    Team team = new Team();

    /**
     * Maps a tapped row to team.players by position, which lines up because updatePlayerView
     * builds the adapter from that same list, so row 3 opens the fourth player's detail screen
     * with that player's id and name.
     */
    AdapterView.OnItemClickListener playerOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Player player = team.players.get(position);

            // A null entry is ignored rather than opening the detail screen without an id.
            if (player != null) {

                int id1 = player.id;
                String name = player.name;

                Bundle bundle = new Bundle();
                bundle.putInt("id", id1);
                bundle.putString("name", name);
                openPlayerDetailActivity(bundle);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtra();

        // Saved values are applied after getExtra, so after a recreation the saved id and name
        // override the intent extras.
        if (savedInstanceState != null) {
            team.name = savedInstanceState.getString("name");
            team.id = savedInstanceState.getInt("id", 0);
        }

        String title = getResources().getString(R.string.team_intro);
        setTitle(title);
        setContentView(R.layout.teamdetail);
        // initUtils must run before initViews, because initViews already uses imageLoaderHelper to
        // load the loading image.
        initUtils();
        initViews();

        getTeamDetail(team);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only id and name are kept; everything else about the team is fetched again by onCreate.
        outState.putInt("id", team.id);
        outState.putString("name", team.name);
    }

    private void hidepb() {
        connectBg.setVisibility(View.GONE);
    }

    private void showpb() {
        connectBg.setVisibility(View.VISIBLE);
    }

    private void initViews() {

        connectBg = (RelativeLayout) findViewById(R.id.communication_bg);
        // Nulling the follow task here, not just cancelling it, lets a later follow tap start a
        // fresh request past the guard in followTeam.
        connectBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidepb();
                if (followTeamTask != null) {

                    followTeamTask.cancel(true);
                    followTeamTask = null;
                }

            }

        });

        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        errTextView = (TextView) findViewById(R.id.err_text);
        errTextView.setOnClickListener(this);

        progressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
        ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
        imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getApplicationContext(), "progress_loading", 2));

        nameView = (TextView) findViewById(R.id.name);
        introView = (TextView) findViewById(R.id.intro);
        picView = (ImageView) findViewById(R.id.pic);
        followingsView = (TextView) findViewById(R.id.followings);
        followBtn = (ImageButton) findViewById(R.id.followBtn);
        followBtn.setOnClickListener(this);

        playerView = (TextView) findViewById(R.id.player_btn);
        playerView.setOnClickListener(this);
        performanceView = (TextView) findViewById(R.id.performance_btn);
        performanceView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();

    }

    /**
     * Builds the two pages in fixed order, roster at index 0 and matches at index 1;
     * executeAnimation and the tab clicks rely on that order.
     */
    private void initViewPager() {

        ArrayList<View> views = new ArrayList<View>();
        View view;

        LayoutInflater inflater = LayoutInflater.from(this);

        view = inflater.inflate(R.layout.teamdetail_player_page, null);
        initPlayersView(view);

        View detailView = inflater.inflate(R.layout.teamdetail_performance_page, null);
        initPerformancesView(detailView);

        views.add(view);
        views.add(detailView);

        AwesomeAdapter awesomeAdapter = new AwesomeAdapter(views);
        viewPager.setAdapter(awesomeAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Both page layouts use the same ids (err_text, listView), so lookups go through the inflated
     * page view rather than the activity.
     */
    private void initPlayersView(View view) {

        playerErrTxt = (TextView) view.findViewById(R.id.err_text);
        playerListView = (ListView) view.findViewById(R.id.listView);

    }

    private void updatePlayerView() {

        ArrayList<Player> localPlayers = team.players;
        // A null or empty roster shows the no_team_data message instead of a list; otherwise a new
        // adapter is built each call.
        if (localPlayers != null && localPlayers.size() > 0) {

            playerErrTxt.setVisibility(View.GONE);

            PlayerAdapter adapter = new PlayerAdapter(localPlayers);
            playerListView.setAdapter(adapter);
            playerListView.setOnItemClickListener(playerOnItemClickListener);
        } else {

            playerErrTxt.setVisibility(View.VISIBLE);
            playerErrTxt.setText(R.string.no_team_data);
        }

    }

    private void openPlayerDetailActivity(Bundle bundle) {
        Intent intent = new Intent(TeamDetailActivity.this, PlayerInfoActivity.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void initPerformancesView(View view) {

        performanceErrText = (TextView) view.findViewById(R.id.err_text);
        performanceListView = (ListView) view.findViewById(R.id.listView);

    }

    private void updatePerformanceView() {

        ArrayList<Team> versusTeams = team.versusTeams;
        if (versusTeams != null && versusTeams.size() > 0) {

            performanceErrText.setVisibility(View.GONE);

            PerformanceAdapter adapter = new PerformanceAdapter(versusTeams);
            performanceListView.setAdapter(adapter);

        } else {

            // Unlike the roster page, no text is set here, so the message shown is whatever the
            // page layout holds.
            performanceErrText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Recolours the two tab labels only on a real change between 0 and 1; a call for the page
     * already current, such as 0 while currentPosition is 0, changes nothing. Until the first
     * switch the colours therefore come from the layout. Tab taps call it directly and the pager
     * then calls it again through onPageSelected, which is then a no-op.
     */
    public void executeAnimation(int position) {

        switch (position) {
        case 0:
            if (currentPosition == 1) {
                playerView.setTextColor(selectedColor);
                performanceView.setTextColor(unSelectedColor);

            }
            break;
        case 1:
            if (currentPosition == 0) {
                playerView.setTextColor(unSelectedColor);
                performanceView.setTextColor(selectedColor);
            }
            break;
        }

        currentPosition = position;
    }

    /**
     * Starts the detail request only if none is in flight; onNetEnd nulls the field, which is what
     * lets a tap on the error text retry. The team passed is the activity's own field, the same
     * object the success branch later reads.
     */
    private void getTeamDetail(Team team) {

        if (teamDetailTask == null) {

            teamDetailTask = new TeamDetailTask(this, "matchTeamDetail");
            teamDetailTask.executeParallel(this, team, team.id, UserInfo.getCurretnUser().imei, 1);
        }

    }

    /**
     * A missing "bundle" extra leaves team's id and name as they were.
     */
    private void getExtra() {

        Bundle bundle = getIntent().getBundleExtra("bundle");

        if (bundle != null) {
            this.team.name = bundle.getString("name");
            this.team.id = bundle.getInt("id", 0);
        }

    }

    @Override
    public void onCancel(String method, boolean isLoadMore) {

    }

    @Override
    public void onNetBegin(String method, boolean isLoadMore) {

        // A detail load hides the content and error text behind the spinner, while a follow
        // request only shows the overlay and keeps the page visible.
        if ("matchTeamDetail".equals(method)) {

            errTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else if ("matchTeamSupport".equals(method)) {

            showpb();
        }

    }

    @Override
    public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {

        if ("matchTeamDetail".equals(method)) {
            // Code 2 is success; 0, 1 and 4 show the tappable error text, and 3 adds a network
            // toast first. Any other code changes no view. The task field is cleared whatever the
            // code.
            switch (code) {
            case 3:
                DialogUtil.alertToast(this, "亲,网络异常");
                // falls through to the error state
            case 0:
            case 1:
            case 4:
                errTextView.setText(R.string.loading_err_text);
                errTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

            case 2:
                errTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The header must be filled here because updateTeamHeader is what makes
                // contentLayout visible again after onNetBegin hid it.
                updateTeamHeader();
                updatePlayerView();
                updatePerformanceView();
                break;

            }
            teamDetailTask = null;
        } else if ("matchTeamSupport".equals(method)) {

            // The overlay is hidden before branching, so it closes on every result code.
            hidepb();
            switch (code) {

            case 3:
                DialogUtil.alertToast(this, "亲,网络异常");
                // falls through to the failure toast
            case 0:
            case 1:
            case 4:
                DialogUtil.alertToast(this, getResources().getString(R.string.support_failed));
                break;

            case 2:
                DialogUtil.alertToast(this, getResources().getString(R.string.support_successed));
                // On success the count is bumped locally rather than refetched, e.g. 1203 becomes
                // 1204, then formatted by processPlayCount; an empty formatted string leaves the
                // old text.
                followBtn.setImageResource(R.drawable.team_follow_disable);
                team.followings++;
                String folloings = CommonUtils.processPlayCount(team.followings);
                if (!TextUtils.isEmpty(folloings)) {
                    followingsView.setText(folloings);
                }
                break;

            }

            followTeamTask = null;
        }

    }

    /**
     * Fields that are null or empty keep whatever the views already show, and the follow button is
     * only ever switched to its disabled image, never back.
     */
    private void updateTeamHeader() {

        contentLayout.setVisibility(View.VISIBLE);

        String name = team.name;
        if (name != null) {
            nameView.setText(name);
        }

        String intro = team.intro;
        if (!TextUtils.isEmpty(intro)) {
            introView.setText(intro);
        }

        String folloings = CommonUtils.processPlayCount(team.followings);
        if (!TextUtils.isEmpty(folloings)) {
            followingsView.setText(folloings);
        }

        if (team.pic != null) {
            imageLoaderHelper.loadImage(picView, team.pic, ResData.getInstance().getResourceId(TeamDetailActivity.this.getApplicationContext(),
                    "default_pd", 2));
        }

        if (team.followed) {
            followBtn.setImageResource(R.drawable.team_follow_disable);
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        executeAnimation(position);
    }

    /**
     * Supplies roster rows from the player list given at construction; a null list yields zero
     * rows.
     */
    private class PlayerAdapter extends BaseAdapter {

        private ArrayList<Player> list;

        public PlayerAdapter(ArrayList<Player> list) {

            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Every field is set on each call, including empty text and captain visibility,
            // because a recycled row would otherwise keep the previous player's values.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(TeamDetailActivity.this).inflate(R.layout.player_list_item, null);
                viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.name);
                viewHolder.introTxt = (TextView) convertView.findViewById(R.id.intro);
                viewHolder.captainView = (TextView) convertView.findViewById(R.id.captain);
                viewHolder.programPic = (ImageView) convertView.findViewById(R.id.pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Player temp = list.get(position);

            String name = temp.name;
            if (name != null) {
                viewHolder.nameTxt.setText(name);
            } else {
                viewHolder.nameTxt.setText("");
            }

            if (temp.isCaptain) {
                viewHolder.captainView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.captainView.setVisibility(View.GONE);
            }

            String intro = temp.goodAt;
            if (!TextUtils.isEmpty(intro)) {
                viewHolder.introTxt.setText(intro);
            } else {
                viewHolder.introTxt.setText("");
            }

            String url = temp.pic;
            viewHolder.programPic.setTag(url);
            imageLoaderHelper.loadImage(viewHolder.programPic, url, ResData.getInstance().getResourceId(TeamDetailActivity.this.getApplicationContext(),
                    "list_item_default", 2));

            return convertView;
        }

    }

    /**
     * Holds a roster row's child views on the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {

        public TextView nameTxt;
        public TextView introTxt;
        public ImageView programPic;
        public TextView captainView;

    }

    /**
     * Supplies match rows: the left side of every row is this team (team.name, team.picList) and
     * the right side is the opponent from the list.
     */
    private class PerformanceAdapter extends BaseAdapter {

        private ArrayList<Team> list;

        public PerformanceAdapter(ArrayList<Team> list) {

            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PerformanceViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new PerformanceViewHolder();

                convertView = LayoutInflater.from(TeamDetailActivity.this).inflate(R.layout.performance_list_item, null);
                viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.name1);
                viewHolder.name2Txt = (TextView) convertView.findViewById(R.id.name2);
                viewHolder.programPic1 = (ImageView) convertView.findViewById(R.id.pic);
                viewHolder.programPic2 = (ImageView) convertView.findViewById(R.id.pic2);

                viewHolder.winPic1 = (ImageView) convertView.findViewById(R.id.winpic1);
                viewHolder.winPic2 = (ImageView) convertView.findViewById(R.id.winpic2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PerformanceViewHolder) convertView.getTag();
            }

            Team temp = list.get(position);

            String name1 = team.name;
            if (name1 != null) {
                viewHolder.nameTxt.setText(name1);
            }

            String name2 = temp.name;
            if (name2 != null) {
                viewHolder.name2Txt.setText(name2);
            }

            // win is read from the opponent's entry, so when it is true the left badge shows a
            // loss and the right a win, and the reverse otherwise.
            if (temp.win) {
                viewHolder.winPic1.setImageResource(R.drawable.team_lose);
                viewHolder.winPic2.setImageResource(R.drawable.team_win);
            } else {
                viewHolder.winPic1.setImageResource(R.drawable.team_win);
                viewHolder.winPic2.setImageResource(R.drawable.team_lose);
            }

            String url = team.picList;
            viewHolder.programPic1.setTag(url);
            imageLoaderHelper.loadImage(viewHolder.programPic1, url, ResData.getInstance().getResourceId(
                    TeamDetailActivity.this.getApplicationContext(), "list_item_default", 2));

            String url2 = temp.pic;
            imageLoaderHelper.loadImage(viewHolder.programPic2, url2, ResData.getInstance().getResourceId(
                    TeamDetailActivity.this.getApplicationContext(), "list_item_default", 2));

            return convertView;
        }

        /**
         * Returning false for every row makes match rows non-clickable, and no item listener is
         * attached to this list.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    public static class PerformanceViewHolder {

        public TextView nameTxt;
        public TextView name2Txt;
        public ImageView programPic1;
        public ImageView programPic2;

        public ImageView winPic1;
        public ImageView winPic2;

    }

    /**
     * selectedColor marks the active tab label and unSelectedColor the other one.
     */
    private void initUtils() {

        imageLoaderHelper = new ImageLoaderHelper();

        Resources res = getResources();
        selectedColor = res.getColor(R.color.c_common_text);
        unSelectedColor = res.getColor(R.color.c_gray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.err_text:
            getTeamDetail(team);
            break;
        case R.id.back:
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.followBtn:

            // An already followed team gets only a hint toast and no new request.
            if (!team.followed) {
                followTeam(team);
            } else {
                DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.support_hint));
            }
            break;
        case R.id.player_btn:
            executeAnimation(0);
            viewPager.setCurrentItem(0);
            break;
        case R.id.performance_btn:
            executeAnimation(1);
            viewPager.setCurrentItem(1);
            break;

        }
    }

    /**
     * Same in-flight guard as getTeamDetail; the field is cleared in onNetEnd or when the overlay
     * is tapped.
     */
    private void followTeam(Team team) {
        if (followTeamTask == null) {

            followTeamTask = new FollowTeamTask(this, "matchTeamSupport");
            followTeamTask.executeParallel(this, team, team.id, UserInfo.getCurretnUser().imei);
        }

    }

    /**
     * Cancels whichever requests are still in flight before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        if (followTeamTask != null) {

            followTeamTask.cancel(true);
        }

        if (teamDetailTask != null) {

            teamDetailTask.cancel(true);
        }

        super.onDestroy();
    }

}
