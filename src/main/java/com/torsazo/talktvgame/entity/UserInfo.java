/*
 * Holds one user's account, session, third-party login, device and cached list data as public
 * fields. getCurretnUser lazily creates one shared instance and hands that same instance out on
 * every call.
 */
package com.torsazo.talktvgame.entity;

import android.graphics.Bitmap;

import java.util.List;

public class UserInfo {
	private static UserInfo currentUser;
	public String jsession;
	public String name;
	public String nickName;
	public String passwd;
	public String eMail;
	public String iconURL;
	public String signature;
	public int userId;
	public int userType;
	public int thirdType;
	public int gender;// 0-男，1-女 2-未知
	public String level;
	public List<CommentData> ownComments; // 保存个人评论的列表
	public List<CommentData> talkAtList;
	public List<CommentData> replys;
	public List<ChaseData> chases;
	public int totalChaseCount;
	public String sessionId;
	public List<ProgramData> searchProgramList;
	public List<SearchSubData> searchSubList;
	public List<MailData> mails;
	public int errorCode;
	public String picPath;
	public String bitmapPath;
	public Bitmap tempBitmap;
	public String mac;
	public String imei;

	public int infoFlag;// 个人资料完善状态参数

	// 第三方登录参数
	public String thirdUserId;// 第三方id
	public String thirdSignature;// 第三方个性签名
	public String thirdToken;// 第三方token
	public String thirdUserPic;// 第三方头像
	public String validTime;// 刷新时间

	/**
	 * The session, name, password, mail, icon, signature, sessionId and mac strings start as empty
	 * strings and so are non-null. Level, imei, paths, lists, bitmap and the third-party fields
	 * stay null until assigned, and errorCode starts at -1.
	 */
	public UserInfo() {
		jsession = "";
		name = "";
		nickName = "";
		passwd = "";
		eMail = "";
		iconURL = "";
		signature = "";
		userType = 1;
		thirdType = 1;
		sessionId = "";
		errorCode = -1;
		mac = "";
		infoFlag = 0;
	}

	/**
	 * Synchronized, so two first calls racing cannot each create an instance; the result is never
	 * null. The constructor stays public, so other instances can still exist beside this one.
	 */
	public static synchronized UserInfo getCurretnUser() {
		if (null == currentUser) {
			currentUser = new UserInfo();
		}
		return currentUser;
	}
}
