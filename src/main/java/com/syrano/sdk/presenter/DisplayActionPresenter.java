/*
 * Feeds an enriched image's title, title style and actions to the action display, leaving out
 * actions of type DATA, and persists favorite changes.
 */
package com.syrano.sdk.presenter;

import com.syrano.sdk.view.displayAction.DisplayActionImpl;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.Style;

import io.realm.RealmList;

public class DisplayActionPresenter {
    private DisplayActionImpl callback;

    public DisplayActionPresenter(DisplayActionImpl callback) {
        this.callback = callback;
    }

    public void displayActions(String session_id, String image_title, Style style, RealmList<Action> actions) {
        callback.setTitle(image_title);
        callback.setTitleStyle(style);
        callback.setActionList(session_id, getActionWithoutActionData(actions));
    }

    /**
     * Builds a new list in the same order without DATA actions. Null input gives null, and a list
     * of only DATA actions gives an empty list.
     */
    private RealmList<Action> getActionWithoutActionData(RealmList<Action> actions) {
        if (actions == null) return null;
        RealmList<Action> actionList = new RealmList<>();
        for (int i = 0; i < actions.size(); i++) {
            if (!actions.get(i).getType().equals(ActionType.DATA.toString())) {
                actionList.add(actions.get(i));
            }
        }
        return actionList;
    }

    /**
     * A null model is ignored; otherwise the flag is set and the record is inserted or updated.
     */
    public void setImageFavorite(ONprintEnrichedImage imageModel, boolean checked) {
        if (imageModel == null) return;
        imageModel.setFavorite(checked);
        ONprintEnrichedImage.insertOrUpdateInDatabase(imageModel);
    }
}
