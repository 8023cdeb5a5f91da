/*
 * Customizes the player's media controller. On view creation it resets the autoPlay flag to false,
 * hides unused buttons, makes the big lock icon an unlock-only control and starts PlayVideoTask
 * for programId. Tapping previous or next sets the flag back to true when switchPlayPreNext is
 * set.
 */
package com.torsazo.talktvgame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsazo.talktv.videoplayer.ui.MediaControllerFragment;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.task.PlayVideoTask;

public class VideoControlFragment extends MediaControllerFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        //重置自动播放标记
        getActivity().getSharedPreferences("autoPlay", Activity.MODE_PRIVATE).edit().putBoolean("auto", false).commit();
        
        // The previous and next buttons stay only when the launching intent carries a subList
        // extra.
        if(!getActivity().getIntent().hasExtra("subList")){
        	hidePreNextBtn();
        }
        hideScaleBtn();
        hideShareBtn();
        hideShuaiBtn();
        lockBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the big lock only unlocks: it swaps both lock icons and calls
                // cancelDelayHide, and a tap while unlocked does nothing.
                if (isLocked) {
                    lockBig.setImageResource(R.drawable.liveplaye_bigr_unlock);
                    isLocked = false;
                    lock.setImageResource(R.drawable.liveplayer_unlock);
                    cancelDelayHide();
                }
                
            }
        });
        PlayVideoTask pvt = new PlayVideoTask();
        pvt.execute(getActivity(), programId);
        return v;
    }

    
    @Override
    protected void openController() {

        super.openController();
        // The source selector is hidden every time the controller opens.
        sourcelayout.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
        case R.id.player_pre_btn:
        case R.id.player_next_btn:
            if (switchPlayPreNext) {
                getActivity().getSharedPreferences("autoPlay", Activity.MODE_PRIVATE).edit().putBoolean("auto", true).commit();
            }
            break;

        default:
            break;
        }
    }
    
	@Override
	public String getUrl() {
		// A null url is replaced with an empty string before the base getUrl runs.
		if (playerActivity.url == null) {
			playerActivity.url = "";
		}
		return super.getUrl();
	}
    
}
