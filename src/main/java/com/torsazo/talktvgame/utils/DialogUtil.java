/*
 * Shows a short toast, doing nothing when the context is null.
 */
package com.torsazo.talktvgame.utils;

import android.content.Context;
import android.widget.Toast;

public class DialogUtil {
	public static void alertToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
