/*
 * The operations an action display offers: a title and its style, and a session's list of actions
 * to show.
 */
package com.syrano.sdk.view.displayAction;

import com.syrano.ws.models.Action;
import com.syrano.ws.models.Style;

import io.realm.RealmList;

public interface DisplayActionImpl {
    void setTitle(String title);

    void setTitleStyle(Style style);

    void setActionList(String sessionId, RealmList<Action> list);
}
