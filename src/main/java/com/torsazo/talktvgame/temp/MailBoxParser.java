/*
 * Turns the "mailUserList" reply's content into MailData rows and swaps them in as the current
 * user's mail list. ResultParser hands onSuccess the content object.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.MailData;
import com.torsazo.talktvgame.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the current user's mails from content.mail[]{userId, userName, pic, lastMsg, time}.
 */
public class MailBoxParser extends ResultParser {

	@Override
	protected void onSuccess(JSONObject content) {
		// A fresh list replaces the old one. If content has no mail array, the user's mails become
		// empty instead of keeping the previous page.
		List<MailData> mails = new ArrayList<MailData>();
		JSONArray array = content.optJSONArray("mail");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				MailData mail = new MailData();
				// optInt and optString fill 0 or "" for a missing field, so a partial entry still
				// yields a row.
				mail.userId = item.optInt("userId");
				mail.userName = item.optString("userName");
				mail.pic = item.optString("pic");
				mail.lastMsg = item.optString("lastMsg");
				mail.time = item.optString("time");
				mails.add(mail);
			}
		}
		UserInfo.getCurretnUser().mails = mails;
	}
}
