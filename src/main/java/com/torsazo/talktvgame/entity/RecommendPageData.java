package com.torsazo.talktvgame.entity;

import java.util.ArrayList;

/**
 * The home page: banners and columns.
 */
public class RecommendPageData {
	public ArrayList<RecommendData> recommendDatas;
	public ArrayList<ColumnData> columnDatas;
}
