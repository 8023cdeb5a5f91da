/*
 * Reads a menu XML resource into a flat list of LeftMenuData, one per item element. inflate opens
 * the resource parser, walks it with parseMenu, logs each entry and closes the parser in every
 * case. getData just calls inflate. Parse and I/O errors come out as InflateException.
 */
package com.torsazo.talktvgame.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.InflateException;

import com.torsazo.talktvgame.entity.LeftMenuData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MenuPullParser {
	/**
	 * Shared by inflate and parseMenu: parseMenu assigns it at the document start and returns it,
	 * and each call replaces it.
	 */
	List<LeftMenuData> datas;
	private Context mContext = null;
	private String nameSpace="http://schemas.android.com/apk/res/com.torsazo.talktvgame";
	public MenuPullParser(Context context){
		mContext = context;
	}
	public List<LeftMenuData> inflate(int menuRes) {
	    XmlResourceParser parser = null;
	    try {
	        parser = mContext.getResources().getLayout(menuRes);
	        datas=parseMenu(parser);
	        for(LeftMenuData data: datas){
	        	Log.e("test", data.toString());
	        }
	        return datas;
	    } catch (XmlPullParserException e) {
	        throw new InflateException("Error inflating menu XML", e);
	    } catch (IOException e) {
	        throw new InflateException("Error inflating menu XML", e);
	    } finally {
	        if (parser != null) parser.close();
	    }
	}
	
	private List<LeftMenuData> parseMenu(XmlPullParser parser) throws XmlPullParserException, IOException{
		LeftMenuData item=null;
		int eventType = parser.getEventType();
		// Entries are added in the order their end tags appear, so the list keeps document order
		// for items that aren't nested.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					datas = new ArrayList<LeftMenuData>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("item")) {
						item=new LeftMenuData();
						// id, pid and type must be present and numeric in the app namespace.
						// Otherwise Integer.parseInt throws NumberFormatException, which inflate
						// does not catch or wrap.
						item.setId(Integer.parseInt(parser.getAttributeValue(nameSpace, "id")));
						item.setPid(Integer.parseInt(parser.getAttributeValue(nameSpace, "pid")));
						item.setType(Integer.parseInt(parser.getAttributeValue(nameSpace, "type")));
						item.setAction(parser.getAttributeValue(nameSpace, "action"));
						item.setName(parser.getAttributeValue(nameSpace, "name"));
					}
					break;
				case XmlPullParser.END_TAG:
					// Adds the most recent item when its own end tag closes.
					if (parser.getName().equals("item")) {
						datas.add(item);
					}
					break;
			}
	        eventType = parser.next();
	    }
		return datas;
	}
	
	public List<LeftMenuData> getData(int resId) {
	    return inflate(resId);
	}
}
