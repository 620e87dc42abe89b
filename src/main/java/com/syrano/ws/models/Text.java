/*
 * Realm model of the text style of a title or button: colour, opacity, weight, font style,
 * visibility, size, background colour and position, each read and written through plain accessors.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * Look of a title or button text.
 */
public class Text extends RealmObject {
    /**
     * Colours stay as the service's text. The action tests give "#FFFFFF" and an "rgb(0,0,0)" form
     * that parseColor rejects, and the button is still shown.
     */
    private String color;
    private float opacity;
    private String fontWeight;
    private String fontStyle;
    /**
     * False by default, so isDisplay is false unless setDisplay(true) is called.
     */
    private boolean display;
    private int fontSize;
    private String backgroundColor;
    /**
     * Both positions are kept as text; their accessors write a lowercase v or h after get and set,
     * as Icon does.
     */
    private String vPosition;
    private String hPosition;


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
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
}
