/*
 * Holds one talk as a plain record whose public fields are set and read directly; a forward
 * carries the talk it points at in rootTalk.
 */
package com.torsazo.talktvgame.entity;

/**
 * A talk (comment); rootTalk is the talk a forward points at.
 */
public class CommentData {
	public int talkId;
	public int actionType;
	public int talkType;
	public int replyCount;
	public int forwardCount;
	public int forwardId;
	public int userId;
	public String commentTime;
	public String content;
	public String contentURL;
	public String audioURL;
	public String source;
	public String userName;
	public String userURL;
	public String objectName;
	public long topicID;
	/**
	 * Kept apart from rootTalk; nothing here ties the flag to that field being set.
	 */
	public boolean hasRootTalk;
	public boolean isDeleted;
	public boolean isAnonymousUser;
	public CommentData rootTalk;
}
