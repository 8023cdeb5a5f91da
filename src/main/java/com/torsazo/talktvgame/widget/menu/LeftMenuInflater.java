/*
 * inflate walks the resource's XML events from start to end and appends one LeftMenuItem per item
 * tag to the given LeftMenu, in document order. Other tags are passed over, but their children are
 * still visited because the walk is flat.
 */
package com.torsazo.talktvgame.widget.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.torsazo.talktvdota2.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a left menu resource: every &lt;item&gt; with the attributes of R.styleable.LeftMenuData
 * (id, enable, name, action, res) becomes a LeftMenuItem.
 */
public class LeftMenuInflater {

    private Context mContext;

    public LeftMenuInflater(Context context) {
        mContext = context;
    }

    public void inflate(int menuRes, LeftMenu menu) {
        XmlResourceParser parser = null;
        try {
            // getLayout gives an XML pull parser over the compiled menu resource.
            parser = mContext.getResources().getLayout(menuRes);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // attrs follows the parser, so the attributes must be read while the parser is
                    // still on this start tag.
                    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.LeftMenuData);
                    // Missing attributes fall back to id -1, disabled, name 0, a null action and
                    // res 0.
                    menu.add(new LeftMenuItem(a.getInt(R.styleable.LeftMenuData_id, -1),
                            a.getBoolean(R.styleable.LeftMenuData_enable, false),
                            a.getResourceId(R.styleable.LeftMenuData_name, 0),
                            a.getString(R.styleable.LeftMenuData_action),
                            a.getResourceId(R.styleable.LeftMenuData_res, 0)));
                    a.recycle();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors and read errors both surface as InflateException.
            throw new InflateException("Error inflating left menu XML", e);
        } catch (IOException e) {
            throw new InflateException("Error inflating left menu XML", e);
        } finally {
            if (parser != null) parser.close();
        }
    }
}
