/*
 * Mutable record of one video's display and play fields, with one lazily created process-wide
 * instance reached through current().
 */
package com.torsazo.talktvgame.temp;

public class VideoData {

	private static VideoData current;

	public int id;

	public String description;

	public String photo;

	public String name;

	public String playLength;

	public String url;

	public int playType;

	public String playCount;

	public String fromString;

	public String topicId;

	public int isNew;

	public int talkCount;

	/**
	 * Later calls return the same object, so writers overwrite one shared record.
	 */
	public static VideoData current() {
		if (current == null) {
			current = new VideoData();
		}
		return current;
	}

}
