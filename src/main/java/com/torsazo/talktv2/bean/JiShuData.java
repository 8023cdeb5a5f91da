package com.torsazo.talktv2.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One episode of the list the player steps through ("subList"): its id, name and play addresses.
 */
public class JiShuData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public ArrayList<NetPlayData> netPlayDatas;
}
