/*
 * Turns a web-service JSON response into a Realm-persisted record of a recognized image and
 * manages those records in the default Realm. The JSON constructor reads the record fields and
 * each action. It builds every action's Content and Style from nested JSON. It also writes scan
 * preferences into SDKPref as a side effect. The static helpers open the default Realm. Reads
 * either return copies sorted by Utils.dateSort or return live results. Writes take a transaction
 * begun by get_realm, which the caller commits or cancels and then closes. An update is a delete,
 * matched by documentId or else by local id, followed by an insert under a fresh id from
 * getNextKey.
 */
package com.syrano.ws.models;

import android.content.Context;

import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm model class: every non-static field is a persisted column, and the string field names used
 * in the queries below must match these declarations.
 */
public class ONprintEnrichedImage extends RealmObject {
    private static final String TAG = "ONprintEnrichedImage";
    /**
     * Local primary key; addNew always overwrites it with getNextKey(), so any value set before
     * inserting is discarded.
     */
    @PrimaryKey
    protected long id;
    /**
     * Server "Id" of the image; getONprintImageById matches on this column, not on id.
     */
    private String ONprintImageId;
    private String pathONprintImageFile;
    private String bigThumbnailUrl;
    private String languageCode;
    protected String title;
    /**
     * Server document key that delete() uses to find the stored copy; when it is null, delete
     * falls back to matching the local id.
     */
    private String documentId;
    protected String sessionId; // This ID come from backend.
    protected String theme;
    /**
     * dateOfScan and hourOfScan are never read from the response; they stay null until set through
     * their setters.
     */
    private String dateOfScan;
    private String hourOfScan;
    /**
     * isFavorite and isSent are queried by their literal names in getFavorites, getNoSent and
     * getRecent, so renaming either field breaks those queries.
     */
    private boolean isFavorite;
    private boolean isSent;
    private int order;
    private boolean autoTrigger;
    /**
     * Stays null unless the response carries a TitleStyle whose model passes recognizedStyle.
     */
    private Style titleStyle;
    protected RealmList<Action> actions;
    /**
     * Set to the WEBSERVICE source only once the JSON constructor finishes without an exception.
     */
    protected String source; // Where this ENREAL come from

    @SuppressWarnings("unused")
    public ONprintEnrichedImage() {
        title = null;
        isFavorite = false;
    }

    /**
     * Any parse failure is caught and logged, so the caller gets a partly filled object. Fields
     * set before the failing key keep their values, and later ones keep their defaults.
     */
    public ONprintEnrichedImage(Context context, JSONObject response) {
        title = null;

        try {
            // "Id" and "Title" are required: getString throws when either is missing, which skips
            // everything after it, including actions and source.
            setONprintImageId(response.getString("Id"));
            setTitle(response.getString("Title"));
            setLanguageCode(response.has("LanguageCode") ? response.getString("LanguageCode") : null);
            setBigThumbnailUrl(response.has("BigThumbnailUrl") ? response.getString("BigThumbnailUrl") : null);

            setDocumentId(response.has("DocumentId") ? response.getString("DocumentId") : null);
            setSessionId(response.has("SessionId") ? response.getString("SessionId") : null);
            // Order arrives as a string; a non-numeric value throws NumberFormatException, which
            // the generic catch logs after aborting the rest of parsing.
            setOrder(response.has("Order") ? Integer.parseInt(response.getString("Order")) : 0);

            setTheme(response.has("Theme") ? response.getString("Theme") : "ONPrint-V2.0");
            // Boolean.parseBoolean gives true only for "true" in any case; any other value, or a
            // missing key, leaves autoTrigger false.
            if (response.has("AutoTrigger")) {
                setAutoTrigger(Boolean.parseBoolean(response.getString("AutoTrigger")));
            }

            Style titleStyle = null;
            if (response.has("TitleStyle")) {
                String titleStyleStr = response.getString("TitleStyle");
                // An unrecognized or empty style leaves titleStyle null instead of the default
                // style that getStyle would build for an empty string.
                if (recognizedStyle(titleStyleStr)) {
                    titleStyle = ONprintEnrichedImage.getStyle(titleStyleStr);
                }
            }
            setTitleStyle(titleStyle);

            /* --------------------------------------------------------------------------------
             * Actions
             * -------------------------------------------------------------------------------- */
            JSONArray arrayActions = (response.has("Actions")) ? response.getJSONArray("Actions") : null;

            /* --------------------------------------------------------------------------------
             * ScanPrefs
             * -------------------------------------------------------------------------------- */
            JSONObject objectScanPrefs = (response.has("ScanPrefs")) ? response.getJSONObject("ScanPrefs") : null;

            // Scan preferences are stored in SDKPref for the whole SDK, not in this record, and
            // missing keys fall back to the defaults shown. Quality is stored as a truncated
            // percentage: 0.7 becomes 70, and 0.855 becomes 85.
            if (objectScanPrefs != null) {
                boolean blackAndWhite = objectScanPrefs.has("BlackAndWhite") ? objectScanPrefs.getBoolean("BlackAndWhite") : true;
                double jpegQuality = objectScanPrefs.has("JpegQuality") ? objectScanPrefs.getDouble("JpegQuality") : 0.7;
                int longestSideSizePx = objectScanPrefs.has("LongestSideSizePx") ? objectScanPrefs.getInt("LongestSideSizePx") : 100;
                SDKPref.setUseBlackAndWhite(context, blackAndWhite);
                SDKPref.setImageSize(context, longestSideSizePx);
                SDKPref.setImageQuality(context, (int) (jpegQuality * 100));
            }

            /* --------------------------------------------------------------------------------
             * Insert actions
             * -------------------------------------------------------------------------------- */
            RealmList<Action> resultActions = new RealmList<>();

            // The null check sits in the loop condition, so a response without "Actions" runs zero
            // iterations.
            for (int i = 0; arrayActions != null && i < arrayActions.length(); i++) {
                Action resultAction = new Action();
                JSONObject obj = arrayActions.getJSONObject(i);
                // These defaults mean an action without "Content" gets no Content object unless
                // its type is DATA, and an action without "Style" gets the default style.
                String contentStr = "";
                JSONObject jContent = null;
                String styleStr = "";
                // "Icon": "fa fa-send",
                // "Id": "th(v)a5cbe2c78f9b0c9f243071f66bab6799e17d773e",
                // "Type": "call",
                // "Priority": "0",
                // "Order": "0",
                // "Style": {...},

                if (obj.has("Type")) {
                    Log.i(TAG, "> type: " + obj.getString("Type"));
                    resultAction.setType(obj.getString("Type"));
                }

                // A DATA action keeps its content as a raw string. Any other type must hold JSON:
                // org.json returns a nested object as its JSON text, which is parsed back, and
                // invalid JSON aborts the whole constructor.
                if (obj.has("Content")) {
                    if (resultAction.getType() != null && resultAction.getType().equals(ActionType.DATA.toString())) {
                        contentStr = obj.getString("Content");
                    } else {
                        jContent = new JSONObject(obj.getString("Content"));
                        contentStr = jContent.toString();
                    }
                }

                // Kept as JSON text and parsed later by getStyle.
                if (obj.has("Style")) {
                    styleStr = obj.getString("Style");
                }

                if (obj.has("Icon")) {
                    resultAction.setIcon(obj.getString("Icon"));
                }

                if (obj.has("Id")) {
                    resultAction.setId(obj.getString("Id"));
                }

                if (obj.has("Priority")) {
                    // getInt also accepts numeric strings, so "Priority": "0" yields 0; a
                    // non-numeric string throws and ends parsing.
                    resultAction.setPriority(obj.getInt("Priority"));
                }

                if (obj.has("Order")) {
                    resultAction.setOrder(obj.getInt("Order"));
                }

                if (obj.has("Name")) {
                    resultAction.setName(obj.getString("Name"));
                }

                if (obj.has("BackgroundImage")) {
                    resultAction.setBackgroundImage(obj.getString("BackgroundImage"));
                }

                /* Sub action content */
                if (resultAction.getType() != null && resultAction.getType().equals(ActionType.DATA.getValue())) {
                    Content content = new Content(null, true, true, null, null, contentStr, 0, 0,
                            null, null, null, null, null);
                    resultAction.setContent(content);

                } else if (jContent != null) {
                    String contentUrl = (jContent.has("Url")) ? jContent.getString("Url") : null;
                    // Both flags default to true when their key is absent, and the stored boolean
                    // is used otherwise.
                    boolean isEmbeddedWebView = !jContent.has("IsEmbeddedWebView") || jContent.getBoolean("IsEmbeddedWebView");
                    boolean isAnonymousUrl = !jContent.has("IsAnonymousURL") || jContent.getBoolean("IsAnonymousURL");
                    String contentType = (jContent.has("ContentType")) ? jContent.getString("ContentType") : null;
                    String contentNumber = (jContent.has("Number")) ? jContent.getString("Number") : null;
                    String contentTxt = (jContent.has("Content")) ? jContent.getString("Content") : null;
                    // Latitude is parsed from its string form and Longitude through getDouble,
                    // which also accepts numeric strings. A missing or empty value gives 0, so
                    // "48.85" becomes 48.85 and "" becomes 0.
                    double contentLatitude = jContent.has("Latitude") && !Utils.isNullOrEmpty(jContent.getString("Latitude")) ? Double.valueOf(jContent.getString("Latitude")) : 0;
                    double contentLongitude = jContent.has("Longitude") && !Utils.isNullOrEmpty(jContent.getString("Longitude")) ? jContent.getDouble("Longitude") : 0;
                    String contentSearchAddress = (jContent.has("SearchAddress")) ? jContent.getString("SearchAddress") : null;
                    String contentVCard = (jContent.has("VCard")) ? jContent.getString("VCard") : null;
                    String contentVCalendar = (jContent.has("VCalendar")) ? jContent.getString("VCalendar") : null;
                    String contentAddress = (jContent.has("Address")) ? jContent.getString("Address") : null;
                    String contentSubject = (jContent.has("Subject")) ? jContent.getString("Subject") : null;

                    Content content = new Content(contentUrl, isEmbeddedWebView, isAnonymousUrl, contentType,
                            contentNumber, contentTxt, contentLatitude, contentLongitude,
                            contentSearchAddress, contentVCard, contentVCalendar, contentAddress, contentSubject);
                    resultAction.setContent(content);

                }
                // getStyle runs for every action, so each action ends up with a Style, the default
                // one when styleStr is empty. Malformed style JSON throws out of the loop.
                Style style = ONprintEnrichedImage.getStyle(styleStr);
                resultAction.setStyle(style);
                resultActions.add(resultAction);
            }

            // With no parsed actions the field stays null rather than holding an empty list, so
            // readers of getActions must handle null.
            if (resultActions.size() > 0) {
                this.setActions(resultActions);
            } else {
                Log.e(TAG, "ONprintEnrichedImage) empty action list");
            }

            // By default, an ENREAL is from backend
            this.setSource(ImageScanSource.WEBSERVICE.toString());

        } catch (JSONException e) {
            // Logged only; the constructor still returns normally with whatever fields were set.
            Log.e(TAG, "ONprintEnrichedImage) JSONException: " + e.getMessage());

        } catch (Exception e) {
            Log.e(TAG, "ONprintEnrichedImage) Exception: " + e.getMessage());
        }
    }

    public static ONprintEnrichedImage getONprintImageById(String id) {
        // Returns the first managed match from the default Realm, or null when no record has this
        // server id.
        return Realm.getDefaultInstance().where(ONprintEnrichedImage.class).equalTo("ONprintImageId", id).findFirst();
    }

    public static void copyToRealmOrUpdate(ONprintEnrichedImage image) {
        // get_realm has already begun the transaction; copyToRealmOrUpdate replaces any stored
        // record with the same primary key id.
        Realm mRealm = get_realm();
        mRealm.copyToRealmOrUpdate(image);
        mRealm.commitTransaction();
        mRealm.close();
    }

    /**
     * field is the name of a boolean field. The results are copied out of Realm so that dateSort
     * can reorder a plain list.
     */
    private static List<ONprintEnrichedImage> getEnrichedList(String field, boolean value) {
        Realm mRealm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results, so closing the Realm on the next line does not
        // invalidate the returned objects.
        List<ONprintEnrichedImage> list = mRealm.copyFromRealm(mRealm.where(ONprintEnrichedImage.class).equalTo(field, value).findAll());
        mRealm.close();
        Utils.dateSort(list);
        return list;
    }

    public static List<ONprintEnrichedImage> getFavorites() {
        // Only records flagged favorite, in dateSort order.
        return getEnrichedList("isFavorite", true);
    }

    public static List<ONprintEnrichedImage> getNoSent() {
        // Records not yet flagged as sent.
        return getEnrichedList("isSent", false);
    }

    public static List<ONprintEnrichedImage> getRecent() {
        // Records already flagged as sent.
        return getEnrichedList("isSent", true);
    }

    public static List<ONprintEnrichedImage> getAll() {
        // Unlike the helpers above, this returns live, unsorted RealmResults, not detached copies.
        return Realm.getDefaultInstance().where(ONprintEnrichedImage.class).findAll();
    }

    /**
     * Insert data to Realmdb or update it by replacing all content
     *
     * @param enrichedImage ( data )
     */
    public static void insertOrUpdateInDatabase(ONprintEnrichedImage enrichedImage) {
        // A null argument is ignored, with nothing deleted or inserted.
        if (enrichedImage == null) return;

        // drop and replace
        delete(enrichedImage);
        addNew(enrichedImage);
    }

    /**
     * Returns the default Realm with a write transaction begun. A failure to begin is only logged,
     * and the instance is returned anyway. Every caller must commit or cancel and then close.
     */
    private static Realm get_realm() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            mRealm.beginTransaction();
        } catch (Exception e) {
            Log.e(TAG, "get_realm: " + e.getMessage());
        }
        return mRealm;
    }

    public static void addNew(ONprintEnrichedImage enrichedImage) {
        Realm mRealm = get_realm();
        // The key is computed inside the open transaction, so it reflects the records visible on
        // this thread.
        enrichedImage.setId(getNextKey());
        // insertOrUpdate writes by primary key; the new id from getNextKey is the current maximum
        // plus one.
        mRealm.insertOrUpdate(enrichedImage);
        mRealm.commitTransaction();
        mRealm.close();
    }

    public static void delete(ONprintEnrichedImage enrichedImage) {
        // A stored copy matches on documentId, the server document key, not on the local id.
        String documentId = enrichedImage.getDocumentId();
        int value = -1;

        // No document id: fall back to deleting by local id
        if (documentId == null) {
            // Records without a document id can only be matched by their local id.
            delete_id(enrichedImage);
            Log.e(TAG, "delete no doc id: no send case");
            return;
        }

        Realm mRealm = get_realm();
        // Linear scan of every record; only the first match is removed, so duplicates sharing a
        // documentId stay.
        RealmResults<ONprintEnrichedImage> results = mRealm.where(ONprintEnrichedImage.class).findAll();
        int length = results.size();

        for (int i = 0; i < length; i++) {
            String crawlId = results.get(i).getDocumentId();

            if (crawlId != null && crawlId.equals(documentId)) {
                Log.i(TAG, "delete found: " + i + ") " + documentId);
                value = i;
                break;
            }
        }

        Log.e(TAG, "delete result index: " + value + "/" + length);

        // The commit happens only when a record was found; otherwise the transaction is cancelled.
        if (value != -1) {
            // Deletes by position in the same results the index came from, inside the transaction
            // get_realm began.
            results.deleteFromRealm(value);
            mRealm.commitTransaction();
        } else
            mRealm.cancelTransaction();

        mRealm.close();
    }

    /**
     * Drop id
     */
    public static void delete_id(ONprintEnrichedImage enrichedImage) {
        // The local id comes from the passed object, so it must carry the id addNew assigned.
        long id = enrichedImage.getId();
        int value = -1;
        Realm mRealm = get_realm();
        RealmResults<ONprintEnrichedImage> results = mRealm.where(ONprintEnrichedImage.class).findAll();
        int length = results.size();
        Log.e(TAG, "delete_id info: " + enrichedImage.getTitle() + ":" + enrichedImage.getDateOfScan());
        Log.e(TAG, "delete_id id: " + id + "//" + length);

        // Linear scan like delete(), logging each visited id; only the first matching record is
        // removed.
        for (int i = 0; i < length; i++) {
            long crawlId = results.get(i).getId();
            Log.e(TAG, "delete_id crawl id: " + i + ") " + crawlId);

            if (crawlId == id) {
                Log.e(TAG, "delete_id found: " + i + ") " + id);
                value = i;
                break;
            }
        }

        Log.e(TAG, "delete_id result index: " + value + "/" + length);

        // Commits only on a match; otherwise the transaction is cancelled so nothing is written.
        if (value != -1) {
            results.deleteFromRealm(value);
            mRealm.commitTransaction();
        } else
            mRealm.cancelTransaction();

        mRealm.close();
    }

    /**
     * Derives the next local primary key as the highest stored id plus one, or 0 for an empty
     * table. Ids 0, 1 and 5 give 6, and gaps are not reused. Deleting the top record frees its id:
     * after deleting 5 from 0 to 5, the next key is 5 again.
     */
    private static long getNextKey() {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            // max() returns null on an empty table, so emptiness is checked first to avoid calling
            // longValue on null.
            if (mRealm.where(ONprintEnrichedImage.class).findFirst() == null) {
                return 0;
            } else {
                return (mRealm.where(ONprintEnrichedImage.class).max("id")).longValue() + 1;
            }
        } finally {
            // Runs on both return paths, so this extra Realm instance is always closed.
            mRealm.close();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getONprintImageId() {
        return ONprintImageId;
    }

    public void setONprintImageId(String ONprintImageId) {
        this.ONprintImageId = ONprintImageId;
    }

    public String getPathONprintImageFile() {
        return pathONprintImageFile;
    }

    public void setPathONprintImageFile(String pathONprintImageFile) {
        this.pathONprintImageFile = pathONprintImageFile;
    }

    public String getBigThumbnailUrl() {
        return bigThumbnailUrl;
    }

    public void setBigThumbnailUrl(String bigThumbnailUrl) {
        this.bigThumbnailUrl = bigThumbnailUrl;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getDateOfScan() {
        return dateOfScan;
    }

    public void setDateOfScan(String dateOfScan) {
        this.dateOfScan = dateOfScan;
    }

    public String getHourOfScan() {
        return hourOfScan;
    }

    public void setHourOfScan(String hourOfScan) {
        this.hourOfScan = hourOfScan;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public void setAutoTrigger(boolean autoTrigger) {
        this.autoTrigger = autoTrigger;
    }

    public Style getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(Style titleStyle) {
        this.titleStyle = titleStyle;
    }

    public RealmList<Action> getActions() {
        return actions;
    }

    public void setActions(RealmList<Action> actions) {
        this.actions = actions;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Actions are printed through RealmList.toString, so the output depends on each Action's
        // own toString.
        return "ONprintEnrichedImage: " +
                "{ id=" + id +
                ", ONprintImageId='" + ONprintImageId + '\'' +
                ", pathONprintImageFile='" + pathONprintImageFile + '\'' +
                ", bigThumbnailUrl='" + bigThumbnailUrl + '\'' +
                ", languageCode='" + languageCode + '\'' +
                ", title='" + title + '\'' +
                ", documentId='" + documentId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", theme='" + theme + '\'' +
                ", dateOfScan='" + dateOfScan + '\'' +
                ", hourOfScan='" + hourOfScan + '\'' +
                ", isFavorite=" + isFavorite +
                ", isSent=" + isSent +
                ", order=" + order +
                ", autoTrigger=" + autoTrigger +
                ", titleStyle=" + titleStyle +
                ", actions=" + actions +
                ", source='" + source + '\'' +
                " }";
    }

    /**
     * get a style object from string json
     *
     * @param styleStr is json string of style
     * @return the style object corresponding to styleStr
     * @throws JSONException throw parsing json exception
     */
    private static Style getStyle(String styleStr) throws JSONException {
        // An empty or null styleStr yields a fully populated default style with model
        // "ONPrint-V2.0". Otherwise the button and text parts are filled only when their keys
        // exist, leaving plain new objects when they do not. The icon part always gets values,
        // either parsed or defaulted.
        Style style = new Style();

        if (!Utils.isNullOrEmpty(styleStr)) {
            JSONObject objectStyle = new JSONObject(styleStr);
            Button button = new Button();
            Text text = new Text();

            String model = objectStyle.has("model") ? objectStyle.getString("model") : null;
            String backgroundColor = objectStyle.has("background-color") ? objectStyle.getString("background-color") : null;
            // Nested objects are read as JSON text and parsed again, so a "button" value that is
            // not an object throws JSONException.
            String buttonStr = objectStyle.has("button") ? objectStyle.getString("button") : null;

            if (buttonStr != null) {
                JSONObject objectButton = new JSONObject(buttonStr);
                // A button without its own background color inherits the top-level
                // "background-color", which may itself be null.
                String buttonBackgroundColor = objectButton.has("background-color") ? objectButton.getString("background-color") : backgroundColor;
                // Opacity defaults to 0 here, unlike the 0.6 used in the default style.
                float buttonOpacity = objectButton.has("opacity") ? (float) objectButton.getDouble("opacity") : 0;
                // Display is true unless the key exists with a value other than "true": "false"
                // and "no" give false, and absent gives true.
                boolean buttonDisplay = !(objectButton.has("display") && !Boolean.parseBoolean(objectButton.getString("display")));
                String buttonImageSize = objectButton.has("image-size") ? objectButton.getString("image-size") : null;
                String buttonImagePos = objectButton.has("image-position") ? objectButton.getString("image-position") : null;
                String buttonHeight = objectButton.has("height") ? objectButton.getString("height") : "1";
                // Radius is parsed from a string; a non-integer value throws
                // NumberFormatException, which is not a JSONException and is caught only by the
                // constructor's generic catch.
                int buttonRadius = objectButton.has("radius") ? Integer.parseInt(objectButton.getString("radius")) : 0;

                button.setBackgroundColor(buttonBackgroundColor);
                button.setOpacity(buttonOpacity);
                button.setDisplay(buttonDisplay);
                button.setImageSize(buttonImageSize);
                button.setImagePosition(buttonImagePos);
                button.setHeight(buttonHeight);
                button.setRadius(buttonRadius);
            }

            String textStr = objectStyle.has("text") ? objectStyle.getString("text") : null;
            if (textStr != null) {
                JSONObject objectText = new JSONObject(textStr);
                String textColor = objectText.has("color") ? objectText.getString("color") : null;
                // Missing text opacity defaults to 0, while the other missing text keys fall back
                // to the values shown.
                float textOpacity = objectText.has("opacity") ? (float) objectText.getDouble("opacity") : 0;
                String textFontWeight = objectText.has("font-weight") ? objectText.getString("font-weight") : "normal";
                String textFontStyle = objectText.has("font-style") ? objectText.getString("font-style") : "normal";
                boolean textDisplay = !(objectText.has("display") && !Boolean.parseBoolean(objectText.getString("display")));
                // getInt also accepts numeric strings, so "18" gives 18; a missing key gives 16.
                int textSize = objectText.has("font-size") ? objectText.getInt("font-size") : 16;
                String textBk = objectText.has("background-color") ? objectText.getString("background-color") : null;
                String textVPos = objectText.has("vposition") ? objectText.getString("vposition") : "middle";
                String textHPos = objectText.has("hposition") ? objectText.getString("hposition") : "center";

                text.setColor(textColor);
                text.setOpacity(textOpacity);
                text.setFontWeight(textFontWeight);
                text.setFontStyle(textFontStyle);
                text.setDisplay(textDisplay);
                text.setFontSize(textSize);
                text.setBackgroundColor(textBk);
                text.setvPosition(textVPos);
                text.sethPosition(textHPos);
            }

            String iconStr = objectStyle.has("icon") ? objectStyle.getString("icon") : null;
            // An explicit icon entry uses its own defaults for missing keys: a "center" vertical
            // position and a size of SDKParam.IMAGE_RATIO * 12.
            if (iconStr != null) {
                JSONObject objectIcon = new JSONObject(iconStr);

                Icon icon = new Icon();
                icon.setDisplay(objectIcon.has("display") ? objectIcon.getBoolean("display") : true);
                icon.setvPosition(objectIcon.has("vposition") ? objectIcon.getString("vposition") : "center");
                icon.sethPosition(objectIcon.has("hposition") ? objectIcon.getString("hposition") : "left");
                icon.setSize(objectIcon.has("size") ? objectIcon.getInt("size") : SDKParam.IMAGE_RATIO * 12);
                style.setIcon(icon);
            } else { // default value
                Icon icon = new Icon();
                icon.setDisplay(true);
                icon.setSize(32);
                icon.setvPosition("middle");
                icon.sethPosition("left");
                style.setIcon(icon);
            }

            // The model is null when the style JSON has no "model" key.
            style.setModel(model);
            style.setButton(button);
            style.setText(text);
        } else { // default style
            // Default style used for empty input: a dark button at 0.6 opacity with white,
            // centered, size-16 text and a size-32 icon on the left.
            Button button = new Button();
            button.setBackgroundColor("#303030");
            button.setOpacity(0.6f);
            button.setDisplay(true);
            button.setHeight("1");

            Text text = new Text();
            text.setColor("#FFFFFF");
            text.setFontWeight("normal");
            text.setFontStyle("normal");
            text.setvPosition("middle");
            text.sethPosition("center");
            text.setOpacity(1f);
            text.setFontSize(16);
            text.setDisplay(true);
            text.setBackgroundColor("rgba(255,255,255,0.0)");

            Icon icon = new Icon();
            icon.setDisplay(true);
            icon.setSize(32);
            icon.setvPosition("middle");
            icon.sethPosition("left");

            style.setIcon(icon);
            style.setModel("ONPrint-V2.0");
            style.setButton(button);
            style.setText(text);
        }
        return style;
    }


    /**
     * detect state of the style
     *
     * @param styleStr string of json to test
     * @return true if it's recognized style
     */
    private static boolean recognizedStyle(String styleStr) throws JSONException {
        // Empty input or an empty JSON object is unrecognized. Invalid JSON throws JSONException,
        // which propagates to the constructor and stops its parsing.
        if ((Utils.isNullOrEmpty(styleStr)) || new JSONObject(styleStr).length() == 0) {
            return false;
        }

        JSONObject objectStyle = new JSONObject(styleStr);

        // The model test is case-sensitive: "ONPrint-V2.0" passes, while "onprint" or a missing
        // model fails.
        return objectStyle.has("model") && objectStyle.getString("model").startsWith("ONPrint");
    }
}
