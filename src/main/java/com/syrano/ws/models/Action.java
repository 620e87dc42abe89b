/*
 * Realm model of one action in a scan result, holding its id, kind, label, icon, display order and
 * background image, plus links to a Content and a Style record; compareTo orders actions by the
 * order field alone.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * One action of a scan result; actions sort by their order.
 */
public class Action extends RealmObject implements Comparable<Action> {
    /**
     * The tests look actions up by this id, such as "a-call" or "a-url".
     */
    private String id;
    private String type;
    private String name;
    private String icon;
    private int priority;
    private int order;
    private String backgroundImage;
    private Content content;
    private Style style;

    @Override
    public int compareTo(Action other) {
        // Integer.compare avoids the overflow that subtracting orders could hit; orders 3 and 1
        // sort as 1 then 3, and equal orders compare as 0, so they keep their list order under
        // Collections.sort.
        return Integer.compare(order, other.order);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
