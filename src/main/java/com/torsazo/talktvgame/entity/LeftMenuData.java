/*
 * One menu entry with an id, a parent id, a type, an action and a name.
 */
package com.torsazo.talktvgame.entity;

/**
 * A left-menu entry read from a menu XML.
 */
public class LeftMenuData {
	private int id;
	private int pid;
	private int type;
	private String action;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The setters are the only way in and toString the only way out, so a parser fills an entry
	 * field by field and it can be logged whole.
	 */
	@Override
	public String toString() {
		return "LeftMenuData [id=" + id + ", pid=" + pid + ", type=" + type + ", action=" + action + ", name=" + name
				+ "]";
	}
}
