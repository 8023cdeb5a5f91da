/*
 * Hosts the main screen inside a sliding menu: MenuFragment sits in the left menu, UserFragment in
 * the right secondary menu, and the centre shows one content fragment at a time. switchFragment
 * keeps content fragments under string tags. It detaches the current one and attaches or
 * reflectively creates the next, then records currentTag, closes the menu after a short delay and
 * updates the title from the selected LeftMenuItem. currentTag is saved and restored, so
 * recreation reopens the same content. Back must be pressed twice within two seconds to leave.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.fragment.MenuFragment;
import com.torsazo.talktvgame.fragment.RecommendFragment;
import com.torsazo.talktvgame.fragment.UserFragment;
import com.torsazo.talktvgame.pushmessage.Utils;
import com.torsazo.talktvgame.utils.AppUtil;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.widget.menu.LeftMenuItem;
import com.umeng.analytics.MobclickAgent;

public class SlidingMainActivity extends SlidingFragmentActivity implements View.OnClickListener {

    UserFragment userFragment;

    boolean isUserFragmentExist = false;

    /** 分类菜单选择的item **/
    private LeftMenuItem item;

    /**
     * Tag of the content fragment now attached; it starts as "0", the tag onCreate uses for the
     * default content.
     */
    private String currentTag = String.valueOf(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sliding_main);

        setBehindContentView(R.layout.behind_menu);

        // set the Behind View Fragment
        MenuFragment menuFragment = MenuFragment.newInstance();
        // After recreation the fragment manager may already hold the "menu" fragment, so it is
        // added only when absent to avoid a duplicate.
        if (getSupportFragmentManager().findFragmentByTag("menu") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, menuFragment, "menu").commit();
        }

        // customize the SlidingMenu
        setSlidingMenuOptions();

        // On Lenovo builds the action bar uses a custom layout with its own logo and title views;
        // setTitle and onClick depend on that layout.
        if (AppUtil.isLenovo()) {
            // 定制actionbar
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // get the layout resource of the custom actionbar
            getSupportActionBar().setCustomView(R.layout.lenovo_actionbar_homelayout);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView logo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.lenovo_logo);
            logo.setImageResource(R.drawable.lenovo_logo_main);
            logo.setOnClickListener(this);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);

            // set the TitleText of the Actionbar
            getSupportActionBar().setTitle("DOTA");
            // set the icon of the Actionbar
            Drawable d = getResources().getDrawable(R.drawable.n_r_logo);
            getSupportActionBar().setLogo(d);
        }
        // change the background of the Actionbar
        Drawable bg = getResources().getDrawable(R.drawable.actionbar_bg);
        getSupportActionBar().setBackgroundDrawable(bg);

        boolean loadDefaultData = true;
        // Only a non-empty saved tag is reused. item is null after recreation, so the title falls
        // back to the recommend string, and a missing fragment is rebuilt as RecommendFragment.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("currentTag");
            if (!TextUtils.isEmpty(currentTag)) {
                switchFragment(currentTag);
                setCustomTitle();
                loadDefaultData = false;
            }
        }
        // Type 0 with item still null makes generate() create a RecommendFragment under tag "0".
        if (loadDefaultData) {
            switchFragment(0);
            setCustomTitle();
        }
        
        userFragment = UserFragment.newInstance();
        // Replaced on each create; commitAllowingStateLoss avoids an exception if state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.second_content, userFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session resumes here and pauses in onPause, and push work is started on
        // every resume with the value Utils.getMetaValue returns for "api_key".
        MobclickAgent.onResume(this);
        // 推送
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(this, "api_key"));
    }

    /**
     * Used only to post the delayed menu close in executeSlidingAnimation.
     */
    private Handler h = new Handler();

    /**
     * * lenovo定制中
     */
    @Override
    public void onClick(View v) {
        // Reached only from the Lenovo custom logo, which toggles the left menu.
        switch (v.getId()) {
        case R.id.lenovo_logo:
            MobclickAgent.onEvent(this, "zuocehua");
            getSlidingMenu().toggle();
            break;
        }

    }

    /**
     * In LEFT_RIGHT mode the left menu is the behind_menu view and the right one is
     * behind_second_menu, and both share the settings below.
     */
    private void setSlidingMenuOptions() {
        SlidingMenu sm = getSlidingMenu();
        // set the menu mode
        sm.setMode(SlidingMenu.LEFT_RIGHT);
        // set the shadow
        sm.setShadowWidthRes(R.dimen.shadow_width);
        // set the offset of the behindview
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // set the fade degree
        sm.setFadeDegree(0.35f);
        // set the scroll scale of the behind view
        sm.setBehindScrollScale(0.0f);
        // set the touch mode
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // set the second behindView
        sm.setSecondaryMenu(R.layout.behind_second_menu);
    }

    /**
     * actionbar的事件监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Home consumes the event after toggling. The other items run their action and still pass
        // the item to super, whose return value becomes the result.
        if (item.getItemId() == android.R.id.home) {
            MobclickAgent.onEvent(this, "zuocehua");
            getSlidingMenu().toggle();
            ret = true;
        } else {
            if (item.getItemId() == R.id.action_user) {
                MobclickAgent.onEvent(this, "youcehua");
                showSecondaryMenu();
            } else if (item.getItemId() == R.id.action_history) {
                MobclickAgent.onEvent(this, "lishi");
                openHistoryActivity();
            } else if (item.getItemId() == R.id.action_cache) {
                Intent intent = new Intent(this, CacheActivity.class);
                startActivity(intent);
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.sliding_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * switch Fragment according to menuitem
     * 根据分类菜单的item进行fragment切换操作。
     */
    public void switchFragment(LeftMenuItem item) {
        // item must be set before switching because generate() and setCustomTitle() read it.
        this.item = item;
        int type = item.getId();
        switchFragment(type);
    }
    
    public void switchFragment(int type) {
            String tag = String.valueOf(type);
            switchFragment(tag);
    }

    public void switchFragment(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Detaching rather than removing keeps earlier fragments in the manager, so returning to a
        // tag reattaches the same instance.
        Fragment formerFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (formerFragment != null) {
            ft.detach(formerFragment);
        }

        // fragments with the same type will be attached or created
        if (item != null && tag.equals("-1")) {
            tag = item.getAction();
        }
        
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A tag with no fragment yet gets one from generate(), and the new fragment is added to
        // above_content.
        if (currentFragment == null) {
            currentFragment = generate();
            ft.add(R.id.above_content, currentFragment, tag);
        } else {
            ft.attach(currentFragment);
        }
        ft.commitAllowingStateLoss();
        // Recorded after the commit so the next switch detaches this fragment.
        currentTag = tag;
        // slide
        executeSlidingAnimation();
        setCustomTitle();
    }

    /**
     * 根据item的不同动态生成Fragment
     * 
     * @return
     */
    public Fragment generate() {
        Fragment fragment = null;
        try {
            if (item != null) {
                // item.getAction() must name a Fragment class with a static newInstance: no
                // arguments for id -1, or one int (the item id) otherwise. Any reflection failure
                // is printed and null is returned.
                Class<?> fragmentClass = Class.forName(item.getAction());
                if (item.getId() == -1) {
                    // no argument
                    fragment = (Fragment) fragmentClass.getDeclaredMethod("newInstance", new Class[] {}).invoke(null, new Object[] {});
                } else {
                    fragment = (Fragment) fragmentClass.getDeclaredMethod("newInstance", new Class[] { int.class }).invoke(null,
                            new Object[] { item.getId() });
                }

            } else {
                fragment = RecommendFragment.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * 根据不同的分类显示不同的actionbar标题
     * */
    private void setCustomTitle() {
        // 当前展示的Fragment
        if (item != null) {
            // item.getName()以R的方式存放文字描述
            setTitle(getString(item.getName()));
        } else {
            // item为空时默认显示推荐界面
            setTitle(getString(R.string.menu_recommend));
        }
    }

    /**
     * Lenovo builds write into the custom view's lenovo_title; other builds set the action bar
     * title.
     */
    private void setTitle(String title) {
        if (AppUtil.isLenovo()) {
            TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.lenovo_title);
            titleView.setText(title);
        } else {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * 稍后收起侧滑菜单，显示内容
     * */
    private void executeSlidingAnimation() {
        // Closes the open menu 50 ms after the switch is committed; h runs the close on the main
        // thread.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
    }

    private long lastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean ret;
        // With a menu open, back goes to the superclass. Otherwise the first press shows the
        // logout tip and stores its time, and a press within 2000 ms passes through. Example:
        // presses at 10000 and 11500 ms differ by 1500, so the second goes to super; at 12500 the
        // difference is 2500 and the tip shows again. A negative difference, as from a clock set
        // back, counts as a first press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSlidingMenu().isMenuShowing()) {
                ret = super.onKeyDown(keyCode, event);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime < 0 || currentTime - lastTime > 2000) {
                    DialogUtil.alertToast(getApplicationContext(),
                            getResources().getString(ResData.getInstance().getResourceId(getApplicationContext(), "logout_tip", 1)));
                    lastTime = currentTime;
                    ret = true;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    };

    private void openHistoryActivity() {
        Intent intent = new Intent(this, PlayHistoryActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same content fragment.
        outState.putString("currentTag", currentTag);
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach this activity and are passed on, so the right menu's UserFragment can
        // handle them.
        if(userFragment != null){
            userFragment.inheriteActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
