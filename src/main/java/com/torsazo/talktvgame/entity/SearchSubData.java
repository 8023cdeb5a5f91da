/*
 * Serializable search result holding its id, name, url and video, plus the id and name of a
 * program.
 */
package com.torsazo.talktvgame.entity;

import java.io.Serializable;

public class SearchSubData implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String name;
	public String url;
	public String video;
	public long programId;
	public String programName;
}
