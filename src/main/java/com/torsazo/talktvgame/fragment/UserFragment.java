/*
 * Shows the user account page: it fills the header from the shared UserInfo.getCurretnUser()
 * object, or shows placeholder text when its userId is 0. Each row click opens a screen, and
 * login-gated rows send signed-out users to the login screen first. Login and profile-edit screens
 * are started for a result and refresh the header on RESULT_OK. Weibo binding runs SSO
 * authorization, stores the token in AccessTokenKeeper and SinaData, then runs bind or unbind
 * tasks whose outcome toggles SinaData.isSinaBind. Preference listeners on the pushMessage and
 * userInfo files drive the message badge and profile reload; they are registered in onCreate and
 * removed in onDestroy.
 */
package com.torsazo.talktvgame.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.CacheActivity;
import com.torsazo.talktvgame.activity.CollectionActivity;
import com.torsazo.talktvgame.activity.LoginActivity;
import com.torsazo.talktvgame.activity.MessageCenterActivity;
import com.torsazo.talktvgame.activity.MyPrizeActivity;
import com.torsazo.talktvgame.activity.RecommendAppActivity;
import com.torsazo.talktvgame.activity.SettingActivity;
import com.torsazo.talktvgame.activity.UserFeedbackActivity;
import com.torsazo.talktvgame.activity.UserInfoEditActivity;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.SinaData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.task.BindAccountTask;
import com.torsazo.talktvgame.task.BindDeleteTask;
import com.torsazo.talktvgame.task.LogoffTask;
import com.torsazo.talktvgame.temp.BindAddParser;
import com.torsazo.talktvgame.temp.BindAddRequest;
import com.torsazo.talktvgame.temp.BindDeleteRequest;
import com.torsazo.talktvgame.temp.NetConnectionListener;
import com.torsazo.talktvgame.temp.ResultParser;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;
import com.torsazo.talktvgame.wxapi.AccessTokenKeeper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class UserFragment extends BaseNetConnectionFragment implements OnSharedPreferenceChangeListener,OnClickListener{

	private ImageView icon;
	private TextView userNameTextView,signatureTextView,userLevelTextView;
	private ImageView gender;
	private View bindView;
	private View logOffLayout;
	/**
	 * pushMessage holds the new-message flags read for the badge; userInfo is the file wiped on
	 * sign-out, and its login key triggers a profile reload.
	 */
	SharedPreferences userInfoSP,pushMsgPreferences;
	private ImageView msgTipImageView;
	private View qqWallTextView;
	private ImageLoaderHelper imageLoaderHelper;

    /**
     * Stores R.layout.userinfo_view under the resId argument, so use this factory rather than the
     * bare constructor when the argument must be present.
     */
    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resId", R.layout.userinfo_view);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Preferences and listeners are set up once per fragment instance here, matching the
    	// single unregister in onDestroy.
    	initOthers();
    }
    
    
    private void initOthers(){
		imageLoaderHelper = new ImageLoaderHelper();
	    pushMsgPreferences = mActivity.getSharedPreferences("pushMessage", Activity.MODE_PRIVATE);
		userInfoSP = mActivity.getSharedPreferences("userInfo",  Activity.MODE_PRIVATE);
        // Both files report to onSharedPreferenceChanged, so a change in either one recomputes the
        // badge.
        pushMsgPreferences.registerOnSharedPreferenceChangeListener(this);
    	userInfoSP.registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
	public void onNetBegin(String method,boolean isLoadMore) {
		
	}

	@Override
	public void onCancel(String method,boolean isLoadMore) {
		
	}

	@Override
	public void onNetEnd(int code,String jsonmessage, String method,boolean isLoadMore) {
		
		if ("cancel".equals(method)) {
			logoffTask = null;
		}
		else if("bindUser".equals(method)){
    		if(jsonmessage != null && jsonmessage.equals("")){
    			SinaData.isSinaBind = true;    			
    			DialogUtil.alertToast(mActivity,getString(R.string.weibo_bind_succeed));
    		}else{
    			DialogUtil.alertToast(mActivity,jsonmessage);
    		}				
		}
		else if("bindDelete".equals(method)){
    		if(jsonmessage != null && jsonmessage.equals("")){
    			SinaData.isSinaBind = false;    			
    			DialogUtil.alertToast(mActivity,getString(R.string.weibo_relieve_bind));
    		}else{
    			DialogUtil.alertToast(mActivity,jsonmessage);
    		}			
		}
	}

    @Override
    protected void  initViews(View view){
    	initBaseInfo(view);
    	initEventInfo(view);
        processQQWall(view);
    	setListeners(view);
        if(UserInfo.getCurretnUser().userId!=0){
        	updateUserInfo();
        }else{
        	setUnLogInValue();
        }
    }
    


    
    private void initBaseInfo(View view){
    	icon = (ImageView)view.findViewById(R.id.head_pic);
    	userNameTextView = (TextView)view.findViewById(R.id.name);
    	userLevelTextView = (TextView)view.findViewById(R.id.level);
    	signatureTextView = (TextView)view.findViewById(R.id.signnature);
    	gender = (ImageView)view.findViewById(R.id.gender);
    	// The prize row and its divider are shown or hidden together, following
    	// ResData.getInstance().showMyPrize().
    	if (ResData.getInstance().showMyPrize()) {
    		view.findViewById(R.id.myPrize_layout).setVisibility(View.VISIBLE);
    		view.findViewById(R.id.myPrize_line).setVisibility(View.VISIBLE);
    	}
    	else {
    		view.findViewById(R.id.myPrize_layout).setVisibility(View.GONE);
    		view.findViewById(R.id.myPrize_line).setVisibility(View.GONE);
    	}
    	RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.userinfo_layout);
    	lay.setBackgroundResource(ResData.getInstance().getResourceId(mActivity, "menu_pic_bg", 2));
    }
    
    private void initEventInfo(View view){
    	bindView = view.findViewById(R.id.myBind);
        logOffLayout = view.findViewById(R.id.logoff_layout);
        msgTipImageView = (ImageView)view.findViewById(R.id.msg_pic);
    }
    
    private void setListeners(View view){
    	//设置监听事件
    	icon.setOnClickListener(this);
        view.findViewById(R.id.myMsg).setOnClickListener(this);
        view.findViewById(R.id.myZhuiju).setOnClickListener(this);
        view.findViewById(R.id.mySetting).setOnClickListener(this);
        view.findViewById(R.id.myPrize).setOnClickListener(this);
        view.findViewById(R.id.appRecommend).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.zuxiao).setOnClickListener(this);
        view.findViewById(R.id.cache).setOnClickListener(this);
        bindView.setOnClickListener(this);
        signatureTextView.setOnClickListener(this);
    }
    

    
    @Override
	public void onResume() {
		super.onResume();
    }
    

    
    /**
     * Resets the header to its signed-out look: placeholder name and prompt text, the default head
     * picture, and the bind, sign-out and gender views hidden.
     */
    private void setUnLogInValue() {
        userNameTextView.setText(R.string.user_info_my_account);
        userLevelTextView.setText("");
        signatureTextView.setText(R.string.user_info_my_login);
        bindView.setVisibility(View.GONE);
		icon.setImageResource(R.drawable.my_headpic);
		logOffLayout.setVisibility(View.GONE);
	    gender.setVisibility(View.GONE);
	}
    
    /**
     * Copies the current user's fields into the header. A null field leaves whatever the view
     * already shows; for example, a level of 5 shows as Lv 5, while a null level keeps the old
     * text.
     */
    private void updateUserInfo() {
    	String name = UserInfo.getCurretnUser().name;
		if (name != null) {
			userNameTextView.setText(name);
		}
		String lvl = UserInfo.getCurretnUser().level;
		if (lvl != null) {
			userLevelTextView.setText("Lv " + lvl);
		}
		String signature = UserInfo.getCurretnUser().signature;
		if (signature != null) {
			signatureTextView.setText(signature);
		}
		
	    // UserInfo.gender: 1 is female; any other value shows the male icon.
	    if(UserInfo.getCurretnUser().gender == 1){
	    	gender.setImageResource(R.drawable.uc_sex_female);
	    }else{
	    	gender.setImageResource(R.drawable.uc_sex_male);
	    }
	    gender.setVisibility(View.VISIBLE);
		
		String url = UserInfo.getCurretnUser().iconURL;
		if (url != null) {			
			// my_headpic, the same picture the signed-out header uses, is passed to the loader
			// along with the URL.
			imageLoaderHelper.loadImage(icon,url,R.drawable.my_headpic);
		}
		// The bind and sign-out rows appear only once a user's details are shown.
		bindView.setVisibility(View.VISIBLE);
		logOffLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()){
            case R.id.name:
            case R.id.head_pic:
            case R.id.signnature:
                //友盟统计
        		MobclickAgent.onEvent(mActivity, "wodedenglu");
                if (UserInfo.getCurretnUser().userId==0) {
    				openLogInActivity();
    			} else {
    				openUserInfoEditActivity();
    			}
                break;
            case R.id.myBind:
                //友盟统计
            	MobclickAgent.onEvent(mActivity, "bangding");
                // When not bound, this starts Weibo authorization, whose success leads to
                // bindAccount. When bound, the same click shows the unbind confirmation and sends
                // the Weibo logout request, before the user answers the dialog.
                if(!SinaData.isSinaBind){
    				getSinaAuth();
    			}else{//解绑
    				unbindDialog();
    				unAuthSina();
    			}
                break;
            case R.id.myZhuiju:
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "wodeshoucang");
                if (UserInfo.getCurretnUser().userId==0) {
    				openLogInActivity();
    			} else {
    				openMyZhuijuActivity();
    			}
                break;
            case R.id.myMsg:
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "wodexiaoxi");
                if (UserInfo.getCurretnUser().userId==0) {
    				openLogInActivity();
    			} else {
    				openMessageCenterActivity();
    			}
                break;
            case R.id.myPrize:
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "wodeshoucang");
                openPrizeListActivity();
                break;
            case R.id.feedback:
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "yijianfankui");
                openFeedbackActivity();
                break;
            case R.id.appRecommend:
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "shezhi");
                openAppRecommendActivity();
                break;
            case R.id.cache:
            	 openCacheActivity();
            	break;
            case R.id.mySetting:
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "shezhi");
                openSettingActivity();
                break;
			case R.id.zuxiao:		
                //友盟统计
    			MobclickAgent.onEvent(mActivity, "zhuxiao");
				//清空用户数据
				SharedPreferences spUser = mActivity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				Editor editor = spUser.edit();
				//清空用户数据
				editor.clear();
				//提交
				editor.commit();
				
				// The in-memory user is reset field by field; userId 0 is what the login checks in
				// this class treat as signed out.
				UserInfo.getCurretnUser().level = "";
				UserInfo.getCurretnUser().userId = 0;
				UserInfo.getCurretnUser().signature = "";
				UserInfo.getCurretnUser().iconURL = "";
				UserInfo.getCurretnUser().name = "";
				UserInfo.getCurretnUser().eMail = "";
				UserInfo.getCurretnUser().thirdUserId = "";
				UserInfo.getCurretnUser().thirdToken = "";
				SinaData.isSinaBind = false;
				//发送到服务器
				logOff();
				// The header switches to the signed-out look at once, without waiting for the
				// LogoffTask result.
				setUnLogInValue();
				unAuthSina();
				break;
        }
    }
    
    private void unAuthSina(){
    	// Sends the Weibo logout with the stored token; LogOutRequestListener clears that token
    	// only when the reply confirms it.
    	LogoutAPI logoutAPI = new LogoutAPI(AccessTokenKeeper.readAccessToken(getActivity()));
    	logoutAPI.logout(new LogOutRequestListener());
    }
    
	private void getSinaAuth(){		
		// Marks the SSO flow as pending so that the next onActivityResult hands its result to
		// mSsoHandler. The last WeiboAuth argument is the comma-separated list of requested
		// permission scopes.
		funcFlag = SINA;
		mWeiboAuth = new WeiboAuth(mActivity, Constants.getSinaAppKey(), "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog,"
                + "invitation_write");
		mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}
	
	/**
	 * funcFlag equals SINA while a Weibo authorization awaits its activity result, and is 0
	 * otherwise.
	 */
	private final int SINA = 1;
	private int funcFlag = 0;
	/**
	 * For messages with what == 1, the code the AuthListener failure callbacks post, msg.obj is
	 * shown as a toast; other codes are ignored. The handler runs on the looper of the thread that
	 * created the fragment.
	 */
	private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                	DialogUtil.alertToast(mActivity, msg.obj.toString());
                    break;
            }
        }
    };
    
    /**
     * Callbacks from SsoHandler.authorize: success goes to authSuccess, while cancel and error
     * post a toast text through handler.
     */
    class AuthListener implements WeiboAuthListener {
        
	    @Override
	    public void onComplete(Bundle values) {
	        authSuccess(values);
	    }

	    @Override
	    public void onCancel() {
	    	Message msg = new Message();
            msg.what = 1;
            msg.obj = getString(R.string.weibo_auth_cancel);
            handler.sendMessage(msg);           
	    }

	    @Override
	    public void onWeiboException(WeiboException e) {
	        Message msg = new Message();
            msg.what = 1;
            msg.obj = getString(R.string.weibo_auth_failed);
            handler.sendMessage(msg);           
	    }
	}
	
	/** 注销 API 请求结果的监听器 */
    private class LogOutRequestListener implements RequestListener {
        /**
         * Only a JSON reply whose result field equals true, ignoring case, clears the stored and
         * in-memory token. An empty reply is ignored, and JSON that cannot be parsed is only
         * printed.
         */
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.optString("result");
                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.clear(UserFragment.this.getActivity());
                        mAccessToken = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Token from the latest authorization; it is set in authSuccess and nulled after a confirmed
	 * Weibo logout.
	 */
	private Oauth2AccessToken mAccessToken; 
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	
	/**
	 * A valid token is saved through AccessTokenKeeper and copied into SinaData, with expires_in
	 * holding getExpiresTime() as a string, before bindAccount runs. Otherwise a long toast
	 * reports the failure, with the code value appended when the bundle carries one.
	 */
	private void authSuccess(Bundle values){
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
            AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
            
            SinaData.accessToken = mAccessToken.getToken();
            SinaData.expires_in = String.valueOf(mAccessToken.getExpiresTime());
            SinaData.id = mAccessToken.getUid();
            //发送到服务器
            bindAccount();
        } else {
            String code = values.getString("code");
            String message = getString(R.string.weibosdk_demo_toast_auth_failed);
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();          
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// funcFlag is reset first, so only the result right after getSinaAuth goes to the SSO
		// handler; the request-code checks below still run for every result.
		if (funcFlag == SINA) {
			funcFlag = 0;
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}		
        // Code 22 returns from LoginActivity and 24 from UserInfoEditActivity; either one
        // refreshes the header only on RESULT_OK.
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "login");
                updateUserInfo();
            }
        } else if (requestCode == MODIFY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "modify");
                updateUserInfo();
            }
        }
    }
	
	/**
	 * Applies the same routing as onActivityResult for a caller that receives the result itself
	 * and passes it in; only the login log line differs.
	 */
	public void inheriteActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (funcFlag == SINA) {
			funcFlag = 0;
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                updateUserInfo();
            }
        } else if (requestCode == MODIFY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "modify");
                updateUserInfo();
            }
        }
	}
	


    /**
     * Request codes used by openLogInActivity and openUserInfoEditActivity, and matched in both
     * result handlers.
     */
    private final int LOGIN_REQUEST = 22;
    private final int MODIFY_REQUEST = 24;
    private final String TAG = "UserFragment";
    /**
     * The sign-out request in flight, or null: logOff creates one only when this is null, onNetEnd
     * with method cancel clears it, and onDestroy cancels it.
     */
    private LogoffTask logoffTask;
    /**
     * Receives the bind and unbind task results. An empty message means the server accepted the
     * request, and SinaData.isSinaBind is updated; any other text is shown as the error. The
     * begin, cancel and userId callbacks do nothing.
     */
    private NetConnectionListener listener = new NetConnectionListener() {
		
		@Override
		public void onNetEnd(String jsonmessage, String method) {
			if("bindUser".equals(method)){
	    		if(jsonmessage != null && jsonmessage.equals("")){
	    			SinaData.isSinaBind = true;    				    					
	    			DialogUtil.alertToast(mActivity,getString(R.string.weibo_bind_succeed));
	    		}else{
	    			DialogUtil.alertToast(mActivity,jsonmessage);
	    		}				
			}
			else if("bindDelete".equals(method)){
	    		if(jsonmessage != null && jsonmessage.equals("")){
	    			SinaData.isSinaBind = false;    				    					
	    			DialogUtil.alertToast(mActivity,getString(R.string.weibo_relieve_bind));
	    		}else{
	    			DialogUtil.alertToast(mActivity,jsonmessage);
	    		}			
			}
		}




		@Override
		public void onNetBegin(String method) {
		}

		@Override
		public void onCancel(String method) {
		}

		@Override
		public void onNetEnd(String jsonmessage, String method, int userId) {
		}
	};
	
	/**
	 * Runs BindAccountTask once authSuccess has filled SinaData; its outcome is reported to
	 * listener.
	 */
	private void bindAccount(){
		UserInfo.getCurretnUser().errorCode = -1;//每次访问前，先重置错误码
	    BindAccountTask bindAccountTask = new BindAccountTask(listener);    	
	    bindAccountTask.execute(mActivity,new BindAddRequest(),new BindAddParser()); 	
	}
	
    /**
     * Back presses cannot close the dialog: only the unbind button starts unBindAccount, and
     * cancel just closes it.
     */
    protected void unbindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.unbind_tip); // 设置所要显示的标题内容
        builder.setCancelable(false);
        builder.setIcon(ResData.getInstance().getResourceId(getActivity(), "ic_launcher", 2)); // 设置图标
        builder.setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	unBindAccount();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }
    
	/**
	 * Runs BindDeleteTask, whose outcome is reported to listener.
	 */
	private void unBindAccount(){
		UserInfo.getCurretnUser().errorCode = -1;//每次访问前，先重置错误码
	    BindDeleteTask bindDeleteTask = new BindDeleteTask(listener);    	
	    bindDeleteTask.execute(mActivity,new BindDeleteRequest(),new ResultParser());
	}

    /**
     * The null check keeps repeated sign-out clicks from starting a second request while one is
     * pending.
     */
    private void logOff() {
        //向服务器发送注销消息
        if (logoffTask == null) {
            logoffTask = new LogoffTask(this, "cancel");
            logoffTask.executeParallel(mActivity);
        }
    }
    
    private void openCacheActivity(){
   	 Intent intent = new Intent(mActivity, CacheActivity.class);
        startActivity(intent);
    }

	/**
	 * Login and profile edit are started for a result so the header can refresh on return; the
	 * other screens are started without one.
	 */
	private void openLogInActivity() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    private void openUserInfoEditActivity() {
        Intent intent = new Intent(mActivity, UserInfoEditActivity.class);
        startActivityForResult(intent, MODIFY_REQUEST);
    }
    
    private void openFeedbackActivity(){
        Intent intent = new Intent(mActivity, UserFeedbackActivity.class);
        startActivity(intent);
    }
	
	private void openMessageCenterActivity(){
        Intent intent = new Intent(mActivity, MessageCenterActivity.class);
        startActivity(intent);
    }
	
	private void openMyZhuijuActivity(){
		Intent intent = new Intent(mActivity, CollectionActivity.class);
        startActivity(intent);
    }
	
	private void openPrizeListActivity() {
		Intent intent = new Intent(mActivity, MyPrizeActivity.class);
		startActivity(intent);
	}
	
	private void openSettingActivity() {
		Intent intent = new Intent(mActivity, SettingActivity.class);
		startActivity(intent);
	}
	
	private void openAppRecommendActivity() {
		Intent intent = new Intent(mActivity, RecommendAppActivity.class);
		startActivity(intent);
	}

    /**
     * 监听消息或者回复或者被AT消息是否有新数据，以及登录状态变化
     */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The badge is shown while any of privateMsg, reply or beiAt is still true, whichever key
		// changed.
		boolean isNeedShowMsgTipImageView = pushMsgPreferences.getBoolean("privateMsg", false)
				|| pushMsgPreferences.getBoolean("reply", false)
				|| pushMsgPreferences.getBoolean("beiAt", false);
		if(isNeedShowMsgTipImageView){
			msgTipImageView.setVisibility(View.VISIBLE);
		}else{
			msgTipImageView.setVisibility(View.GONE);
		}
		
		// A "login" change reloads the profile from UserInfo. Clearing the file reports a null key.
		if ("login".equals(key)) {
			updateUserInfo();
		}
	}

	/**
	 * Looks up the QQ app wall row and always hides it.
	 */
	private void processQQWall(View view) {
        qqWallTextView = view.findViewById(R.id.qqAppWall);
        qqWallTextView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Unregisters from both preference files, matching initOthers, and cancels any pending
		// sign-out task before the base teardown.
		pushMsgPreferences.unregisterOnSharedPreferenceChangeListener(this);
		userInfoSP.unregisterOnSharedPreferenceChangeListener(this);
		if (logoffTask != null) {
			logoffTask.cancel(true);
		}
		super.onDestroy();
	}
	
}
