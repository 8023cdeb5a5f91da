/*
 * Small search entry screen. It shows a text field with the keyboard open. On Enter or the search
 * icon, it passes the typed keyword to AppwallSearchActivity in the "search" extra and closes
 * itself. Back, from the button or the key, just closes it.
 */
package com.tencent.appwallsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.appwallsdk.logic.QQAppWallController;

public class AppwallSearchBarActivity extends Activity {

	private EditText mSearchInput;
	private Button   mBackBtn;
	private ImageView     mSearchImageBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        QQAppWallController.getInstance().init(getApplicationContext());
        setContentView(QQAppWallController.getInstance().getLayoutId("qqappwall_layout_search_bar"));
        
        mSearchInput = (EditText)findViewById(QQAppWallController.getInstance().getId("qqappwall_searchbar_input"));
        mBackBtn = (Button)findViewById(QQAppWallController.getInstance().getId("qqappwall_searchbar_btn_back"));
        mSearchImageBtn = (ImageView)findViewById(QQAppWallController.getInstance().getId("qqappwall_searchbar_img_search"));
        
        // The keyboard opens at once, and the window pans instead of resizing so the field stays
        // in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
        		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        // Handles key-down only; returning false for other keys lets the field take normal input.
        mSearchInput.setOnKeyListener(new View.OnKeyListener(){
          public boolean onKey(View v, int k, KeyEvent e) {
          	if(e.getAction()==KeyEvent.ACTION_DOWN) {
          		if(k==KeyEvent.KEYCODE_ENTER) {
          			search();
          			return true;
          		}
          		else if(k==KeyEvent.KEYCODE_BACK) {
          			finish();
          			return true;
          		}
          	}
          	return false;
          }
        });
        
        mBackBtn.setOnClickListener(new View.OnClickListener(){
     	  public void onClick(View view) {
     		  finish();
     	  }
     	});
        
        mSearchImageBtn.setOnClickListener(new View.OnClickListener(){
     	  @Override
     	  public void onClick(View v) {
     		  search();
     	  }
     	});
                       
    }

	
    /**
     * Returns true for Enter and Back so they are not passed on.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = true;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			search();
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
 			finish();
 		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}
    
	/**
	 * An empty keyword shows a toast and keeps this screen open.
	 */
	private void search(){
		String SearchKey = mSearchInput.getText().toString();
		if(SearchKey!=null && SearchKey.length()>0)
		{
			// finish() only marks this activity to close, so the start below still runs, and the
			// bar is not left under the results screen.
			finish();
			Intent intent = new Intent(AppwallSearchBarActivity.this,AppwallSearchActivity.class);
			intent.putExtra("search", SearchKey);
    	    startActivity(intent);
		}
		else
			Toast.makeText(getApplication(), "请输入搜索字符", Toast.LENGTH_SHORT).show();
	}
}
