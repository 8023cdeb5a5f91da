package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * One group of a program's episodes.
 */
public class ProgramVideoData {
	public ArrayList<ProgramEpisode> jishus;
}
