package com.torsazo.talktvgame.temp;

/**
 * The profile changes the user is making; a flag of 1 sends its value with userUpdate.
 */
public class UserModify {
	private static UserModify current;

	public int passwdNewFlag;
	public String passwdNew;
	public String passwdOld;
	public int nameNewFlag;
	public String nameNew;
	public int signFlag;
	public String sign;
	public int genderFlag;
	public int gender;
	public int picFlag;
	public String pic_Base64;

	public static synchronized UserModify current() {
		if (current == null) {
			current = new UserModify();
		}
		return current;
	}
}
