/*
 * Serializable level number with its introduction text, one entry of SkillData.levels.
 */
package com.torsazo.talktvgame.entity;

import java.io.Serializable;

public class SkillLevelData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int level;
	public String introduction;
}
