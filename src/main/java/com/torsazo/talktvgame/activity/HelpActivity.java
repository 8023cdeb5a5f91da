/*
 * Shows a swipeable guide of four images followed by a blank fifth page, and closes itself when
 * the user taps the fourth image or scrolls fully onto the blank page. Both exits run the same
 * steps once, guarded by one flag. They report RESULT_OK, store isShowHelp as false in the
 * "otherInfo" preferences, start the sliding main activity only when the guide was launched with
 * fromSplash, and then finish.
 */
package com.torsazo.talktvgame.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.adapter.AwesomeAdapter;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 引导页
 */
public class HelpActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Taken from the launch intent's "fromSplash" extra and false when that extra is absent. When
     * false, closing the guide only returns to whatever started it.
     */
    private boolean fromSplash = false;
    /**
     * Set by whichever exit runs first, so the result, the preference write and the main-page
     * launch happen once. onPageScrolled keeps firing while the blank page is on screen, and a tap
     * can race a scroll.
     */
    private boolean isExceuted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        getSupportActionBar().hide();
        getExtra();
        initViews();
    }

    private void getExtra() {
        fromSplash = getIntent().getBooleanExtra("fromSplash", false);
    }

    private void initViews() {
        ImageLoaderHelper imageHelper = new ImageLoaderHelper();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.help_pic_frame, null);
        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // Each page image is a resource id looked up by name through ResData; the same lookup
        // repeats for the other three pages.
        imageHelper.loadImage(img, null, ResData.getInstance().getResourceId(getApplicationContext(), "help_one", 2));

        View view1 = inflater.inflate(R.layout.help_pic_frame, null);
        ImageView img1 = (ImageView) view1.findViewById(R.id.imageView);
        imageHelper.loadImage(img1, null, ResData.getInstance().getResourceId(getApplicationContext(), "help_two", 2));

        View view2 = inflater.inflate(R.layout.help_pic_frame, null);
        ImageView img2 = (ImageView) view2.findViewById(R.id.imageView);
        imageHelper.loadImage(img2, null, ResData.getInstance().getResourceId(getApplicationContext(), "help_three", 2));

        View view3 = inflater.inflate(R.layout.help_pic_frame, null);
        ImageView img3 = (ImageView) view3.findViewById(R.id.imageView);
        imageHelper.loadImage(img3, null, ResData.getInstance().getResourceId(getApplicationContext(), "help_four", 2));

        // Blank last page; scrolling onto it closes the guide
        View view4 = inflater.inflate(R.layout.help_pic_frame, null);
        // List order is page order, and the blank page must stay at index 4 because onPageScrolled
        // compares against that index.
        ArrayList<View> listViews = new ArrayList<View>();
        listViews.add(view);
        listViews.add(view1);
        listViews.add(view2);
        listViews.add(view3);
        listViews.add(view4);

        // Only the fourth image page responds to taps; the first three pages can only be swiped
        // past.
        view3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isExceuted) {
                    return;
                }
                isExceuted = true;
                setResult(RESULT_OK);
                SaveUserData();
                if (fromSplash) {
                    openMainPage();
                }
                finish();
            }
        });

        viewPager.setAdapter(new AwesomeAdapter(listViews));
        viewPager.setOnPageChangeListener(this);
    }

    private void SaveUserData() {
        SharedPreferences sp = HelpActivity.this.getSharedPreferences("otherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEd = sp.edit();
        spEd.putBoolean("isShowHelp", false);
        // commit writes synchronously, so the stored flag is in place before finish runs.
        spEd.commit();
    }

    @Override
    public void onPageScrollStateChanged(int statu) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the leftmost visible page. It can only equal 4 when the blank last page fills
        // the screen, because no page follows it.
        if (arg0 == 4 && !isExceuted) {
            isExceuted = true;
            setResult(RESULT_OK);
            SaveUserData();
            if (fromSplash) {
                openMainPage();
            }
            finish();
        }
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    /**
     * Called before finish in both exit paths, so the main screen replaces the guide only when it
     * came from the splash screen.
     */
    private void openMainPage() {
        Intent intent = new Intent(this, SlidingMainActivity.class);
        startActivity(intent);
    }

}
