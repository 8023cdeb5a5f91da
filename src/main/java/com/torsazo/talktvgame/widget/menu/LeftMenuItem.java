package com.torsazo.talktvgame.widget.menu;

/**
 * One item of the left menu resource. A disabled item is a section header; an enabled one is a
 * row whose action is a fragment or activity class name.
 */
public class LeftMenuItem {

    private int id;
    private boolean enable;
    /** string resource id */
    private int name;
    private String action;
    /** drawable resource id */
    private int res;

    public LeftMenuItem(int id, boolean enable, int name, String action, int res) {
        this.id = id;
        this.enable = enable;
        this.name = name;
        this.action = action;
        this.res = res;
    }

    public int getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public int getRes() {
        return res;
    }
}
