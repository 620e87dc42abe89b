/*
 * Dispatches a scan action to the matching OnprintTools call by comparing its type string with
 * each ActionType value. It also converts CSS-style rgba strings to Android colour ints.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.graphics.Color;

import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Content;

/**
 * Runs the actions of a scan result through OnprintTools.
 */
public class OnprintFunct {
    private static final int MAP_ZOOM = 15;

    /**
     * getType must not be null, since equals is called on it. An action whose type matches none of
     * these values is ignored. Each branch passes only the content fields its kind needs.
     */
    public static void launchAction(Activity activity, Action action) {
        Content c = action.getContent();
        String type = action.getType();
        if (type.equals(ActionType.URL.getValue()))
            OnprintTools.launchUrl(activity, action.getName(), c.getUrl(), c.isEmbeddedWebView(), c.isAnonymousUrl());
        else if (type.equals(ActionType.CALL.getValue()))
            OnprintTools.callNumber(activity, c.getNumber());
        else if (type.equals(ActionType.SMS.getValue()))
            OnprintTools.sendSMS(activity, c.getNumber(), c.getContent());
        else if (type.equals(ActionType.EMAIL.getValue()))
            OnprintTools.sendEmail(activity, new String[]{c.getAddress()}, c.getSubject(), c.getContent());
        else if (type.equals(ActionType.CALENDAR.getValue()))
            OnprintTools.launchCalendar(activity, c.getVCalendar());
        else if (type.equals(ActionType.SHARE.getValue()))
            OnprintTools.share(activity, c.getContent(), c.getUrl());
        else if (type.equals(ActionType.MAP.getValue()))
            OnprintTools.launchMap(activity, c.getLatitude(), c.getLongitude(), c.getSearchAddress(), MAP_ZOOM, action.getName());
        else if (type.equals(ActionType.TEXT.getValue()))
            OnprintTools.shareText(activity, c.getContent());
        else if (type.equals(ActionType.VCARD.getValue()))
            OnprintTools.launchVCard(activity, c.getVCard());
    }

    /**
     * "rgba(r,g,b,a)" with a from 0 to 1, as a colour int; alpha is a × 255.
     */
    public static int RGBA_TO_INT(String rgba) {
        // For example, "rgba(255, 0, 0, 0.5)" splits into 255, 0, 0 and 0.5, and alpha 0.5 × 255 =
        // 127.5 rounds to 128, giving 0x80FF0000. Fewer than four parts throw an index exception,
        // and non-numeric parts throw NumberFormatException.
        String[] parts = rgba.substring(rgba.indexOf('(') + 1, rgba.indexOf(')')).split(",");
        return Color.argb(Math.round(Float.parseFloat(parts[3].trim()) * 255), Integer.parseInt(parts[0].trim()),
                Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
}
