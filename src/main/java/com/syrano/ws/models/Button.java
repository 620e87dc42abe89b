/*
 * Realm model of the button part of an action style, read and written through plain accessors,
 * with colour, height and image placement kept as the text the service sent.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * Look of an action button.
 */
public class Button extends RealmObject {
    private String backgroundColor;
    private float opacity;
    /**
     * isDisplay stays false until setDisplay(true) is called, since a boolean field starts false.
     */
    private boolean display;
    private String imageSize;
    private String imagePosition;
    /**
     * Kept as text, not a number: the adapter tests pass values such as "1" and "3x" and expect
     * the button to be shown either way.
     */
    private String height;
    private int radius;


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(String imagePosition) {
        this.imagePosition = imagePosition;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
