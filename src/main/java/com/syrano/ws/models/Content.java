/*
 * Realm model of the data an action works on: a URL with two flags, a phone number, free text, a
 * map point or a search address, a vCard, a vCalendar, and a mail address and subject. Only url,
 * number and content have setters; the other fields have no setter of their own and are filled by
 * the full constructor.
 */
package com.syrano.ws.models;

import io.realm.RealmObject;

/**
 * What an action works on: its address, number, text, place, card or event.
 */
public class Content extends RealmObject {
    private String url;
    private boolean embeddedWebView;
    private boolean anonymousUrl;
    /**
     * An empty number makes an SMS action start nothing and show no_phone_number, as the action
     * tests check.
     */
    private String number;
    private String content;
    /**
     * Latitude and longitude both default to 0.0 when unset, so a Content from the no-argument
     * constructor points at 0, 0.
     */
    private double latitude;
    private double longitude;
    private String searchAddress;
    private String vCard;
    private String vCalendar;
    private String address;
    private String subject;

    /**
     * Realm needs a public no-argument constructor to create instances; it leaves every field at
     * its Java default.
     */
    public Content() {
    }

    public Content(String url, boolean embeddedWebView, boolean anonymousUrl, String contentType, String number, String content, double latitude, double longitude, String searchAddress, String vCard, String vCalendar, String address, String subject) {
        this.url = url;
        this.embeddedWebView = embeddedWebView;
        this.anonymousUrl = anonymousUrl;
        this.number = number;
        this.content = content;
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchAddress = searchAddress;
        this.vCard = vCard;
        this.vCalendar = vCalendar;
        this.address = address;
        this.subject = subject;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEmbeddedWebView() {
        return embeddedWebView;
    }

    public boolean isAnonymousUrl() {
        return anonymousUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSearchAddress() {
        return searchAddress;
    }

    public String getVCard() {
        return vCard;
    }

    public String getVCalendar() {
        return vCalendar;
    }

    public String getAddress() {
        return address;
    }

    public String getSubject() {
        return subject;
    }
}
