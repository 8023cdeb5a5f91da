/*
 * Shows one hero in three tabs: attributes with skills, recommended skill points with equipment,
 * and videos. Three background tasks, started together from onCreate, each receive the same
 * HeroData object. onNetEnd matches each result by method name and, on code 2, runs the init
 * method that builds that tab from the hero's fields. A task field stays non-null while its
 * request runs, which stops the get methods from starting a duplicate and lets finish cancel
 * whatever is still pending. Tapping a video label opens the player with a list holding one entry
 * per video, and tapping an equipment icon opens that item's detail page.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktv2.bean.JiShuData;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.HeroData;
import com.torsazo.talktvgame.entity.HeroRecommendData;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.SkillData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.GetHeroInfoTask;
import com.torsazo.talktvgame.task.GetHeroVideoListTask;
import com.torsazo.talktvgame.task.GetRecommendEquipTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class HeroDetailActivity extends BaseActivity implements NetConnectionListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the id set in onCreate and is handed to all three tasks. The init methods read its
     * fields only after the matching task reports code 2.
     */
    private HeroData hero = new HeroData();
    private RadioButton intro;
    private RadioButton equip;
    private RadioButton videos;
    private TextView info_l;
    private TextView info_r;
    private TextView hero_detail;
    private ImageView pic;
    private ImageLoaderHelper imageLoaderHelper;
    private LinearLayout layoutHeroDetail;
    private LinearLayout layoutHeroRecommend;
    private LinearLayout layoutHeroVideos;
    private LinearLayout layoutPoint;
    private LinearLayout layoutEquip;
    /**
     * Number of skill-point icons placed in each labeled row of the point recommendation.
     */
    private static final int POINT_LINE_NUM = 5;
    private TextView errTextView;
    private GetHeroVideoListTask heroVideoListTask;
    private GetRecommendEquipTask recommendEquipTask;
    private GetHeroInfoTask heroInfoTask;
    private LinearLayout progressBar;
    /**
     * Last tapped video label, kept so its selected state can be cleared when a different video is
     * tapped.
     */
    private View cacheView;
    /**
     * Built by initHeroVideos, the same method that creates the video labels, so it exists before
     * any label can be tapped.
     */
    private ArrayList<JiShuData> jujiListData;
    /**
     * Label color for the attribute HTML and for the highlighted prefix of each skill level line;
     * colorDefalut colors the values.
     */
    private int colorDefalutShine;
    private int colorDefalut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero);
        imageLoaderHelper = new ImageLoaderHelper();

        // With no saved state, or one without the hero id, the launch intent extras are read
        // instead. Both sources use the same keys: "programId" as a long and "programName" as a String.
        if (savedInstanceState == null || !savedInstanceState.containsKey("programId")) {
            savedInstanceState = getIntent().getExtras();
        }
        // The id arrives as a long but is narrowed to int, so values outside the int range wrap.
        hero.id = (int) savedInstanceState.getLong("programId");
        String name = savedInstanceState.getString("programName");

        setTitle(name);
        intro = (RadioButton) findViewById(R.id.intro);
        equip = (RadioButton) findViewById(R.id.equip);
        videos = (RadioButton) findViewById(R.id.videos);
        info_l = (TextView) findViewById(R.id.info_l);
        info_r = (TextView) findViewById(R.id.info_r);
        hero_detail = (TextView) findViewById(R.id.hero_detail);
        pic = (ImageView) findViewById(R.id.pic);

        layoutHeroDetail = (LinearLayout) findViewById(R.id.layout_hero_detail);
        layoutHeroRecommend = (LinearLayout) findViewById(R.id.layout_hero_recommend);
        layoutHeroVideos = (LinearLayout) findViewById(R.id.layout_hero_videos);
        layoutPoint = (LinearLayout) findViewById(R.id.layout_point);
        layoutEquip = (LinearLayout) findViewById(R.id.layout_equip);
        errTextView = (TextView) findViewById(R.id.err_text);
        progressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
        ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
        imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getApplicationContext(), "progress_loading", 2));

        errTextView.setOnClickListener(this);
        intro.setOnCheckedChangeListener(this);
        equip.setOnCheckedChangeListener(this);
        videos.setOnCheckedChangeListener(this);
        colorDefalutShine = getResources().getColor(R.color.c_common_text);
        colorDefalut = getResources().getColor(R.color.black);
        // All three requests start at once and may report back in any order; each result builds
        // only its own tab.
        getHeroInfo();
        getRecommendData();
        getHeroVideo();
    }

    private void initHeroInfo() {
        imageLoaderHelper.loadImage(pic, hero.picIcon, ResData.getInstance().getResourceId(getApplicationContext(), "default_pd", 2), true);

        // hero attribute
        String rel = "<font color=\"" + colorDefalutShine + "\">%s</font><font color=\"" + colorDefalut + "\">%s</font>";
        StringBuilder builderL = new StringBuilder();
        builderL.append(String.format(rel, getResources().getString(R.string.intelligence), hero.intelligence)).append("<br>");
        builderL.append(String.format(rel, getResources().getString(R.string.agility), hero.agility)).append("<br>");
        builderL.append(String.format(rel, getResources().getString(R.string.strength), hero.strength)).append("<br>");
        builderL.append(String.format(rel, getResources().getString(R.string.hp), hero.hp)).append("<br>");
        builderL.append(String.format(rel, getResources().getString(R.string.mp), hero.mp));

        StringBuilder builderR = new StringBuilder();
        builderR.append(String.format(rel, getResources().getString(R.string.armor), hero.armor)).append("<br>");
        builderR.append(String.format(rel, getResources().getString(R.string.attackValue), hero.attackValue)).append("<br>");
        builderR.append(String.format(rel, getResources().getString(R.string.attackSpeed), hero.attackSpeed)).append("<br>");
        builderR.append(String.format(rel, getResources().getString(R.string.attackArea), hero.attackArea)).append("<br>");
        builderR.append(String.format(rel, getResources().getString(R.string.moveSpeed), hero.moveSpeed));

        String infoL = builderL.toString();
        String infoR = builderR.toString();
        info_l.setText(Html.fromHtml(infoL));
        info_r.setText(Html.fromHtml(infoR));

        // hero skill
        hero_detail.setText(hero.introduction);
        // Skill views are appended to layoutHeroDetail, so running this method a second time would
        // add them again.
        initHeroSkill();
        // The scroll area is made visible here, after the info has been filled in.
        findViewById(R.id.ScrollView).setVisibility(View.VISIBLE);
    }

    private void initHeroSkill() {
        // A null skill list only skips the skill section; the attributes and introduction are
        // still shown.
        if (hero.skills == null) {
            return;
        }
        for (int i = 0; i < hero.skills.size(); i++) {
            SkillData skill = hero.skills.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_hero_level_detail, null);
            TextView detail = (TextView) view.findViewById(R.id.skill_detail);
            TextView intro = (TextView) view.findViewById(R.id.skill_intro);
            TextView levelIntro = (TextView) view.findViewById(R.id.skill_level_intro);
            ImageView skillIcon = (ImageView) view.findViewById(R.id.level_icon);

            // 技能详情
            String levelDetail = new StringBuilder(String.valueOf(skill.name)).append("\n").append(getString(R.string.skill_goal))
                    .append(skill.useMode == 1 ? getString(R.string.active) : getString(R.string.passive)).append("\n").append(getString(R.string.short_key))
                    .append(skill.shortKey).toString();
            detail.setText(levelDetail);
            // 技能介绍 + 等级介绍
            intro.setText(skill.introduction);
            intro.append("\n");
            // Distance, cooldown and mana lines are added only when non-empty. The earlier newline
            // leaves a blank line between the introduction and these entries.
            if (!TextUtils.isEmpty(skill.distance)) {
                intro.append("\n" + getResources().getString(R.string.skill_distance) + skill.distance);
            }
            if (!TextUtils.isEmpty(skill.cooldown)) {
                intro.append("\n" + getResources().getString(R.string.skill_durtion) + skill.cooldown);
            }
            if (!TextUtils.isEmpty(skill.mp)) {
                intro.append("\n" + getResources().getString(R.string.skill_consume) + skill.mp);
            }
            imageLoaderHelper.loadImage(skillIcon, skill.icon, ResData.getInstance().getResourceId(getApplicationContext(), "list_item_default", 2),
                    true);
            if (skill.levels != null) {
                for (int j = 0; j < skill.levels.size(); j++) {
                    String str = new StringBuilder(getResources().getString(R.string.grade)).append(skill.levels.get(j).level).append(getString(R.string.colon))
                            .append(skill.levels.get(j).introduction).toString();
                    // Each line reads grade label, level number, colon, then that level's text.
                    // The colored span covers a fixed range starting at 0 and is not computed from
                    // the label length.
                    SpannableString spannableString = CommonUtils.getSpannableString(str, 0, 4, new ForegroundColorSpan(colorDefalutShine));
                    levelIntro.append(spannableString);
                    levelIntro.append("\n");
                }
            }
            // A blank line always separates the level lines from the remarks, even when either
            // list is null.
            levelIntro.append("\n");
            if (skill.remarks != null) {
                for (int k = 0; k < skill.remarks.size(); k++) {
                    levelIntro.append(skill.remarks.get(k));
                    levelIntro.append("\n");
                }
            }
            layoutHeroDetail.addView(view);
        }
    }

    private void initRecommendEquip() {
        // 加点推荐
        if (hero.pointIcons != null) {
            // One row layout collects up to POINT_LINE_NUM icons before it is labeled and added to
            // layoutPoint.
            LinearLayout point = (LinearLayout) getLayoutInflater().inflate(R.layout.item_point_recommend, null);
            for (int i = 0; i < hero.pointIcons.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_point_recommend_image, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.point_icon);
                // Skill-point icons share the point_icon id with equipment icons but get no click
                // listener, so only equipment icons reach that branch of onClick.
                imageLoaderHelper.loadImage(imageView, hero.pointIcons.get(i), R.drawable.attribute_column_hero_defalut, true);
                point.addView(view);
                // After every fifth icon the row is closed. For i = 4 the label reads LV01-05 and
                // for i = 9 it reads LV06-10. A fresh row is then inflated for the next icons.
                if ((i + 1) % POINT_LINE_NUM == 0) {
                    TextView textView = (TextView) point.findViewById(R.id.point_level);
                    textView.setText("LV" + String.format("%02d", (i + 2) - POINT_LINE_NUM) + "-" + String.format("%02d", i + 1));
                    layoutPoint.addView(point);
                    point = (LinearLayout) getLayoutInflater().inflate(R.layout.item_point_recommend, null);
                }
            }

            // A partial last row gets its own label. With 12 icons it reads LV11-12, since 12 + 1
            // - 2 = 11. When the count is a multiple of five, or zero, the fresh empty row is
            // never added.
            if (hero.pointIcons.size() % POINT_LINE_NUM != 0) {
                TextView textView = (TextView) point.findViewById(R.id.point_level);
                textView.setText("LV" + String.format("%02d", (hero.pointIcons.size()) + 1 - hero.pointIcons.size() % POINT_LINE_NUM) + "-"
                        + String.format("%02d", hero.pointIcons.size()));

                layoutPoint.addView(point);
            }
        }
        // 出装推荐
        if (hero.recommendDatas != null) {
            for (int i = 0; i < hero.recommendDatas.size(); i++) {
                LinearLayout equip = (LinearLayout) getLayoutInflater().inflate(R.layout.item_equip_recommend, null);
                HeroRecommendData data = hero.recommendDatas.get(i);
                TextView tip = (TextView) equip.findViewById(R.id.equip_tip);
                TextView intro = (TextView) equip.findViewById(R.id.tip_intro);
                LinearLayout equipIcons = (LinearLayout) equip.findViewById(R.id.equip_icons);
                tip.setText(data.name);
                intro.setText(data.description);

                if (data.equips != null) {
                    for (int j = 0; j < data.equips.size(); j++) {
                        View view = getLayoutInflater().inflate(R.layout.item_point_recommend_image, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.point_icon);
                        // onClick reads this tag back as an Integer and passes it to
                        // EquipDetailActivity as "id".
                        imageView.setTag(data.equips.get(j).id);
                        imageView.setOnClickListener(this);
                        imageLoaderHelper.loadImage(imageView, data.equips.get(j).icon,
                                ResData.getInstance().getResourceId(getApplicationContext(), "list_item_default", 2), true);
                        equipIcons.addView(view);
                    }
                }
                layoutEquip.addView(equip);
            }
        }
    }

    private void initHeroVideos() {
        if (hero.videos == null) {
            return;
        }
        for (int i = 0; i < hero.videos.size(); i++) {
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_hero_video, null);
            NetPlayData data = hero.videos.get(i);
            TextView textView = (TextView) view.findViewById(R.id.video_text);
            textView.setText(data.name);
            // The default tag slot holds the video data and the R.id.tag_id slot holds its index.
            // onClick reads both so the player opens at that position.
            textView.setTag(data);
            textView.setTag(R.id.tag_id, i);
            textView.setOnClickListener(this);
            layoutHeroVideos.addView(view);
        }
        // Built after the labels and in the same order, so a label's index matches its entry in
        // this list.
        jujiListData = prepareVideoList();
    }

    /**
     * 组装成分集列表
     * 
     * @return 分集列表
     */
    public ArrayList<JiShuData> prepareVideoList() {
        // One JiShuData per video, each wrapping a single converted play entry, with the
        // sub-program id narrowed to int. When videos is null the list comes back empty.
        ArrayList<JiShuData> datas = new ArrayList<JiShuData>();
        if (hero.videos != null) {
            int count = hero.videos.size();
            for (int i = 0; i < count; i++) {
                JiShuData temp = new JiShuData();
                ArrayList<NetPlayData> tempList = new ArrayList<NetPlayData>();
                tempList.add(hero.videos.get(i));
                temp.netPlayDatas = exchangeEntity(tempList);
                temp.id = (int) hero.videos.get(i).subProgramId;
                datas.add(temp);
            }
            return datas;
        }
        return datas;
    }

    public ArrayList<com.torsazo.talktv2.bean.NetPlayData> exchangeEntity(ArrayList<NetPlayData> source) {
        ArrayList<com.torsazo.talktv2.bean.NetPlayData> result = new ArrayList<com.torsazo.talktv2.bean.NetPlayData>();
        int count = source.size();
        for (int i = 0; i < count; i++) {
            NetPlayData temp = source.get(i);
            com.torsazo.talktv2.bean.NetPlayData npd = new com.torsazo.talktv2.bean.NetPlayData();
            npd.id = (int) temp.programId;
            npd.subid = (int) temp.subProgramId;
            npd.url = temp.url;
            // Only the videoPathN path is carried into the player bean; the other path variants
            // are not copied.
            npd.videoPath = temp.videoPathN;
            // Falls back to the name when the source has no title.
            npd.title = (temp.title == null) ? temp.name : temp.title;
            npd.pic = temp.pic;
            npd.playType = temp.playType;
            result.add(npd);
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only the newly checked button acts. It shows its own layout, hides the other two and
        // unchecks the other buttons, whose callbacks then arrive with isChecked false and do
        // nothing.
        if (isChecked) {
            switch (v.getId()) {
            case R.id.intro:
                layoutHeroDetail.setVisibility(View.VISIBLE);
                layoutHeroRecommend.setVisibility(View.GONE);
                layoutHeroVideos.setVisibility(View.GONE);
                equip.setChecked(false);
                videos.setChecked(false);
                break;

            case R.id.equip:
                layoutHeroDetail.setVisibility(View.GONE);
                layoutHeroRecommend.setVisibility(View.VISIBLE);
                layoutHeroVideos.setVisibility(View.GONE);
                intro.setChecked(false);
                videos.setChecked(false);
                break;

            case R.id.videos:
                layoutHeroDetail.setVisibility(View.GONE);
                layoutHeroRecommend.setVisibility(View.GONE);
                layoutHeroVideos.setVisibility(View.VISIBLE);
                intro.setChecked(false);
                equip.setChecked(false);
                break;
            }
        }
    }

    @Override
    public void onNetBegin(String method, boolean isLoadMore) {

    }

    @Override
    public void onCancel(String method, boolean isLoadMore) {

    }

    @Override
    public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
        // Results are routed by the method name each task was created with in the get methods.
        if ("getHeroInfo".equals(method)) {
            switch (code) {
            // Codes 0, 1, 3 and 4 show a tappable error and hide the progress bar; only code 2
            // fills the page. Any other code matches no case and leaves the progress bar showing.
            case 0:
            case 3:
            case 4:
            case 1:
                errTextView.setText(R.string.loading_err_text);
                errTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                errTextView.setText(R.string.no_data);
                errTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                initHeroInfo();
                break;
            }
            // Clearing the field lets getHeroInfo start a new task when the error text is tapped.
            heroInfoTask = null;
        } else if ("getRecommendEquip".equals(method)) {
            switch (code) {
            // The equipment and video tabs are built only on code 2. Any other result leaves them
            // empty with no error shown.
            case 2:
                initRecommendEquip();
                break;
            }
            recommendEquipTask = null;
        } else if ("getHeroVideoList".equals(method)) {
            switch (code) {
            case 2:
                initHeroVideos();
                break;
            }
            heroVideoListTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.err_text:
            getHeroInfo();
            break;
        case R.id.video_text:
            // Highlights the tapped label and clears the previous one held in cacheView; tapping
            // the same label again keeps it selected.
            v.setSelected(true);
            if (cacheView != null && cacheView != v) {
                cacheView.setSelected(false);
            }
            cacheView = v;
            NetPlayData data = (NetPlayData) v.getTag();
            openPlayerActivity(data, (Integer) v.getTag(R.id.tag_id));
            break;
        case R.id.point_icon:
            int equipId = (Integer) v.getTag();
            Intent intent = new Intent(this, EquipDetailActivity.class);
            intent.putExtra("id", equipId);
            // FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an EquipDetailActivity that is
            // already on top of the task instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("mode", "singleTop");
            startActivity(intent);
            break;
        case R.id.comment:
            openCommentActivity(hero.id, hero.topicId);
            break;
        }
    }

    private void openPlayerActivity(NetPlayData data, Integer position) {
        Intent intent = CommonUtils.getPlayerIntent(this, data.url, data.videoPathN, data.videoPathH, data.videoPathS, 2, (int) data.programId, (int) data.subProgramId,
                "", data.name, data.pic);
        // The episode list and start position are attached only when there is more than one video.
        // With a single video, the player gets only that video's own data.
        if (jujiListData.size() > 1) {
            intent.putExtra("subList", jujiListData);
            intent.putExtra("mPosition", position);
        }
        startActivity(intent);
    }

    private void getHeroInfo() {
        // A non-null field means that request is still running, so repeated calls, such as
        // error-text taps, start nothing new.
        if (heroInfoTask == null) {
            heroInfoTask = new GetHeroInfoTask(this, "getHeroInfo");
            heroInfoTask.executeParallel(this, hero);
        }
    }

    private void getRecommendData() {
        if (recommendEquipTask == null) {
            recommendEquipTask = new GetRecommendEquipTask(this, "getRecommendEquip");
            recommendEquipTask.executeParallel(this, hero);
        }
    }

    private void getHeroVideo() {
        if (heroVideoListTask == null) {
            heroVideoListTask = new GetHeroVideoListTask(this, "getHeroVideoList");
            heroVideoListTask.executeParallel(this, hero);
        }
    }

    @Override
    public void finish() {
        // Tasks still running are cancelled after the activity is marked finishing. Tasks that
        // already completed nulled their fields in onNetEnd and are skipped.
        super.finish();
        if (heroVideoListTask != null) {
            heroVideoListTask.cancel(true);
        }
        if (recommendEquipTask != null) {
            recommendEquipTask.cancel(true);
        }
        if (heroInfoTask != null) {
            heroInfoTask.cancel(true);
        }
    }

    private void openCommentActivity(long programId, long topicId) {
        // A topic id of 0 is treated as not yet loaded, and a toast asks the user to wait instead
        // of opening the comments.
        if (topicId != 0) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("topicId", topicId);
            intent.putExtra("programId", programId);
            startActivity(intent);
        } else {
            DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.waiting_for_loading));
        }
    }
}
