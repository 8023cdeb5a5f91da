package com.torsazo.talktvgame.widget.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the left menu in the order of the menu resource, headers included.
 */
public class LeftMenu {

    private List<LeftMenuItem> childDatas = new ArrayList<LeftMenuItem>();

    void add(LeftMenuItem item) {
        childDatas.add(item);
    }

    public List<LeftMenuItem> getChildDatas() {
        return childDatas;
    }
}
