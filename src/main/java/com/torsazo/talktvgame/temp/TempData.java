/*
 * Holds static fields shared across the app, among them the paging offset and page size that
 * TalkListRequest reads when it builds a request.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.AppData;

import java.util.List;

public class TempData {
    public static int synType;
    //已获取帖子的偏移量
    public static int offset;
    //每页个数
    public static int pageCount;

    public static int first;

    public static List<AppData> appDatas;
}
