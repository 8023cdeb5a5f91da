/*
 * Collects a feedback message and a contact detail and submits them with a FeedBackTask under the
 * method key "feedbackAdd". The commit menu action checks both fields, hides the keyboard and
 * starts the task. onNetBegin shows a blocking overlay, and onNetEnd hides it, toasts the outcome
 * and closes the screen on success. The feedBackTask field marks a request in flight and is
 * cleared when a result arrives or the overlay is tapped.
 */
package com.torsazo.talktvgame.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.FeedBackTask;
import com.torsazo.talktvgame.utils.DialogUtil;

public class UserFeedbackActivity extends BaseActivity implements NetConnectionListener {

    private EditText contentText;
    private EditText userText;
    private FeedBackTask feedBackTask;
    private RelativeLayout connectBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setTitle(getResources().getString(R.string.feedback));
        initView();
    }

    private void initView() {

        connectBg = (RelativeLayout) findViewById(R.id.communication_bg);
        // Tapping the overlay hides it and cancels the request, nulling the field so a later
        // commit can send again.
        connectBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidepb();
                if (feedBackTask != null) {

                    feedBackTask.cancel(true);
                    feedBackTask = null;
                }

            }

        });

        contentText = (EditText) findViewById(R.id.content_text);
        userText = (EditText) findViewById(R.id.user_text);
    }

    private void hidepb() {
        connectBg.setVisibility(View.GONE);
    }

    private void showpb() {
        connectBg.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.feedback, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        if (item.getItemId() == R.id.action_commit) {
            commit();
            return true;
        } else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Checks content before contact, so with both empty only the content field shakes and gets a
     * toast. Only exactly empty strings are refused; text of spaces passes.
     */
    private void commit() {

        String content = contentText.getText().toString();
        String connect = userText.getText().toString();

        if (content.equals("")) {
            DialogUtil.alertToast(getApplicationContext(), getString(R.string.say_something));
            contentText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.leftright));
        } else if (connect.equals("")) {
            DialogUtil.alertToast(getApplicationContext(), getString(R.string.leave_your_contact));
            userText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.leftright));
        } else {

            hideSoftPad();
            sendFeedBackInfo(UserInfo.getCurretnUser().userId, content, connect);
        }
    }

    private void hideSoftPad() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Ignores the call while a request is running, so repeated commit taps send only one request.
     */
    private void sendFeedBackInfo(int userId, String content, String contactNum) {

        if (feedBackTask == null) {

            feedBackTask = new FeedBackTask(this, "feedbackAdd");
            feedBackTask.executeParallel(this, userId, content, contactNum);
        }

    }

    @Override
    public void onNetBegin(String method, boolean isLoadMore) {

        if ("feedbackAdd".equals(method)) {

            showpb();
        }

    }

    @Override
    public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {

        if ("feedbackAdd".equals(method)) {
            hidepb();
            // Only code 2 counts as accepted and closes the screen; 0, 1, 3 and 4 show the failure
            // toast and keep the typed text for another try. The field is cleared for any code.
            switch (code) {

            case 0:
            case 1:
            case 3:
            case 4:

                DialogUtil.alertToast(getApplicationContext(), getString(R.string.feedback_failed));
                break;
            case 2:
                DialogUtil.alertToast(getApplicationContext(), getString(R.string.feedback_accept));
                finish();
                break;

            }
            feedBackTask = null;
        }

    }

    @Override
    public void onCancel(String method, boolean isLoadMore) {

    }

    /**
     * Cancels a pending submission when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {

        if (feedBackTask != null) {

            feedBackTask.cancel(true);
        }
        super.onDestroy();
    }

}
