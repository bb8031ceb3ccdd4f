/*
 * Data holder for one main menu entry, keeping three int resource ids for its icon, title and
 * arrow; the constructor sets them and setters can change each one later.
 */
package com.misalia.pte.Model;

public class MainMenuItem {

    private int resIcon;
    private int resTitle;
    private int resArrow;

    public MainMenuItem(int resIcon, int resTitle, int resArrow){
        this.resIcon = resIcon;
        this.resTitle = resTitle;
        this.resArrow = resArrow;
    }

    public int getResIcon() {
        return resIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public int getResTitle() {
        return resTitle;
    }

    public void setResTitle(int resTitle) {
        this.resTitle = resTitle;
    }

    public int getResArrow() {
        return resArrow;
    }

    public void setResArrow(int resArrow) {
        this.resArrow = resArrow;
    }
}
