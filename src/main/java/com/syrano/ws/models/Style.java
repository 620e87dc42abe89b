/*
 * Realm model tying a style together: a model name, which has a setter but no getter, and links to
 * its Button, Text and Icon parts, each null until set.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * Style of a title or an action.
 */
public class Style extends RealmObject {
    private String model;
    private Button button;
    private Text text;
    private Icon icon;


    public void setModel(String model) {
        this.model = model;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
