/*
 * Plain version record: id, download URL, info text, publish date and size.
 */
package com.torsazo.talktvgame.entity;

public class VersionData {
	public String versionId;
	public String downLoadUrl;
	public String info;
	public String pubDate;
	public int size;
}
