/*
 * Groups a zone's column entries and focus entries as two lists.
 */
package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

public class Zone {
	public ArrayList<ZoneColumnData> zoneColumnData;
	public ArrayList<ZoneFocusData> zoneFocusData;
}
