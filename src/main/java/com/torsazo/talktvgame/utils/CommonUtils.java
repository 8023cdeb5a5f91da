package com.torsazo.talktvgame.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class CommonUtils {

	/**
	 * The player activity; it lives in another package, so it is named here.
	 */
	private static final String PLAYER_ACTIVITY = "com.torsazo.talktv.videoplayer.ui.PlayerActivity";

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * text with span over [start, end).
	 */
	public static SpannableString getSpannableString(String text, int start, int end, ForegroundColorSpan span) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * The intent that opens the player on one video. The extras carry the parameters under their
	 * names. playType: 1 live, 2 on demand, 3 cached.
	 */
	public static Intent getPlayerIntent(Context context, String url, String videoPathN, String videoPathH,
			String videoPathS, int playType, int programId, int subProgramId, String programName, String title,
			String pic) {
		Intent intent = new Intent();
		intent.setClassName(context, PLAYER_ACTIVITY);
		intent.putExtra("url", url);
		intent.putExtra("videoPathN", videoPathN);
		intent.putExtra("videoPathH", videoPathH);
		intent.putExtra("videoPathS", videoPathS);
		intent.putExtra("playType", playType);
		intent.putExtra("programId", programId);
		intent.putExtra("subProgramId", subProgramId);
		intent.putExtra("programName", programName);
		intent.putExtra("title", title);
		intent.putExtra("pic", pic);
		return intent;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A count for display: as it is below 10000, else in thousands with one decimal ("12.3k"); "" for
	 * a negative count, which is not shown.
	 */
	public static String processPlayCount(int count) {
		if (count < 0) {
			return "";
		}
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format(Locale.US, "%.1fk", count / 1000f);
	}
}
