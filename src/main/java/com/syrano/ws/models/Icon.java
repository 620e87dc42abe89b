/*
 * Realm model of an action icon's style: whether it shows, its vertical and horizontal position as
 * text, and an integer size. All fields start at Java defaults: false, null and 0.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * Place and size of an action icon.
 */
public class Icon extends RealmObject {
    private boolean display;
    private String vPosition;
    private String hPosition;
    private int size;


    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getvPosition() {
        return vPosition;
    }

    public void setvPosition(String vPosition) {
        this.vPosition = vPosition;
    }

    public String gethPosition() {
        return hPosition;
    }

    public void sethPosition(String hPosition) {
        this.hPosition = hPosition;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
