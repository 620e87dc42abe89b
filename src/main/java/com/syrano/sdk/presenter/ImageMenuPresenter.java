/*
 * Loads the stored recent, favorite and unsent images for the menu lists, and rescans a stored
 * image on request. searchImage starts a barcode search on the image's file together with one web
 * call. That call is a lookup by id when the image was already sent, or an upload of the file
 * bytes when it was not. Both report to onScanCompleted, which counts down from two, merges the
 * results, saves the image with the requested favorite flag, refreshes the three list views and
 * reports to the IImageMenuListener. Action clicks are sent separately and only logged.
 */
package com.syrano.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrano.sdk.R;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.core.network.callback.ISearchBarCode;
import com.syrano.sdk.core.network.webservice.Click;
import com.syrano.sdk.core.network.webservice.EnrichedImage;
import com.syrano.sdk.core.utils.SearchBarCode;
import com.syrano.sdk.permission.Network;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;
import com.syrano.ws.callbacks.IClick;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.DeviceInformation;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.Utils;

import io.realm.RealmList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ImageMenuPresenter implements ISearchBarCode {
    private final String TAG = "ImageMenuPresenter";
    private View view;
    private IImageMenuListener iMenuListener;
    /**
     * Last list loaded by one of the generate methods; each call replaces it.
     */
    private List<ONprintEnrichedImage> list = new ArrayList<>();
    /**
     * imageCurrently is the stored image being rescanned; barcode results take its id and file
     * path.
     */
    private ONprintEnrichedImage image = null, imageCurrently = null;
    private RealmList<Action> actions = null;
    private boolean imageDetected = false, qrcodeDetected = false;
    /**
     * Results still awaited in the current rescan; this starts at two and goes back to two in
     * reset.
     */
    private int scanRepeat;
    private int MAX_REPEAT_SEARCH = 2;
    private String error = null;
    /**
     * Favorite flag from searchImage, written onto every image saved during that rescan.
     */
    private boolean isFavorite = false;

    public ImageMenuPresenter(View view, IImageMenuListener iMenuListener) {
        this.view = view;
        this.iMenuListener = iMenuListener;
        scanRepeat = MAX_REPEAT_SEARCH;
    }

    /**
     * When the database gives null, the list and listener stay untouched; the two methods below
     * follow the same rule for favorites and unsent images.
     */
    public void generateRecentList() {
        if (ONprintEnrichedImage.getRecent() != null) {
            list = ONprintEnrichedImage.getRecent();
            iMenuListener.addDataToList(list);
        }
    }

    public void generateFavoriteList() {
        if (ONprintEnrichedImage.getFavorites() != null) {
            list = ONprintEnrichedImage.getFavorites();
            iMenuListener.addDataToList(list);
        }
    }

    public void generateNoSentList() {
        if (ONprintEnrichedImage.getNoSent() != null) {
            list = ONprintEnrichedImage.getNoSent();
            iMenuListener.addDataToList(list);
        }
    }

    public List<ONprintEnrichedImage> getList() {
        return list;
    }

    public void setList(List<ONprintEnrichedImage> list) {
        this.list = list;
    }

    /**
     * Also false while ACCESS_NETWORK_STATE is being requested, and the view's context must then
     * be an Activity.
     */
    public boolean isNetworkAvailable() {
        return Network.isAvailable(view.getContext());
    }

    /**
     * The favorite flag from searchImage overrides the image's own, and all three list views are
     * refreshed after the write.
     */
    private void saveImageInDatabase(ONprintEnrichedImage image) {
        // save date
        image.setDateOfScan(Utils.dateFormat.format(new Date()));

        // save favorites
        image.setFavorite(isFavorite);

        // save to database
        ONprintEnrichedImage.insertOrUpdateInDatabase(image);

        // update fragments
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }

    /**
     * The outcome of the click report is only logged; nothing is returned to the caller.
     */
    public void sendClick(final Activity activity, String sessionId, String actionId) {
        new Click(activity, sessionId, actionId,
                new IClick() {
                    @Override
                    public void succes() {
                        Log.i(TAG, "SendClick [ OK ]");
                    }

                    @Override
                    public void failed(String errorMsg) {
                        Log.e(TAG, "SendClick [ ERROR ] \n" + errorMsg);
                    }
                });
    }

    /**
     * Uses the same countdown as a camera scan, except that a QR code seed keeps the id and path
     * that isBarCodeDetected copied from the stored image. Example: an unsent image's upload fails
     * with a message and no code is found. The barcode result leaves scanRepeat at 1 with no
     * image. The failure sets error and brings the count to 0, so searchImageError gets that
     * message and reset runs.
     */
    synchronized private void onScanCompleted(final Activity activity,ONprintEnrichedImage image, String errorMsgTmp) {
        Log.i(TAG, "onScanCompleted [ OK ] " + scanRepeat);
        scanRepeat--;
        if (errorMsgTmp != null) error = errorMsgTmp;
        // get data from image
        if (image != null) {
            if (image.getSource().equals(ImageScanSource.QRCODE.toString())) {
                if (this.image == null) {
                    Log.i(TAG, "QRCODE [ OK ]");
                    this.image = new ONprintEnrichedImage();
                    this.image.setONprintImageId(image.getONprintImageId());
                    this.image.setTitle(image.getTitle());
                    this.image.setSource(image.getSource());
                    this.image.setPathONprintImageFile(image.getPathONprintImageFile());
                }
            } else {
                this.image = image;
            }
            // save actions
            if (actions != null && actions.size() > 0) {
                actions.addAll(image.getActions());
            } else {
                actions = image.getActions();
            }
        }

        if (scanRepeat == 0) {
            Log.i(TAG, "onScanCompleted [ OK ] ONprint and QR scans are made");

            // An upload result was already saved once in its callback; here it is stored again
            // with the merged actions, sent flag and source.
            if (this.image != null) {
                Log.i(TAG, "finalize [ OK ]");
                this.image.setActions(actions);
                this.image.setSent(true);
                if (qrcodeDetected && imageDetected) {
                    this.image.setSource(ImageScanSource.WEBSERVICE_AND_QRCODE.toString());
                }

                // save image in database
                saveImageInDatabase(this.image);

                // enable interactions
                iMenuListener.displayLoader(false);

                // send result
                iMenuListener.searchImageCompleted(this.image);
            } else {
                // With no image, the listener gets the not_enriched text when neither search
                // reported an error, otherwise the last error.
                if (error == null) iMenuListener.searchImageError(activity.getString(R.string.not_enriched));
                else iMenuListener.searchImageError(error);
            }

            reset();
        }
    }

    /**
     * imageCurrently and isFavorite are left as they are; searchImage sets them again for each
     * rescan.
     */
    private void reset() {
        this.image = null;
        this.scanRepeat = MAX_REPEAT_SEARCH;
        this.actions = null;
        this.imageDetected = false;
        this.qrcodeDetected = false;
        this.error = null;

        // update fragments
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }


    /**
     * imageCurrently must be non-null with a file path, since the log below already reads both.
     * isSent picks the web call: true looks the image up by id, false uploads its file.
     */
    public void searchImage(final Activity activity,ONprintEnrichedImage imageCurrently, boolean isSent, boolean isFavorite) {
        this.isFavorite = isFavorite;

        Log.i(TAG, "searchImage: image: " + imageCurrently.getTitle() + "; send=" + isSent + "path: " + imageCurrently.getPathONprintImageFile());
        iMenuListener.displayLoader(true);

        this.imageCurrently = imageCurrently;

        //search all bar codes in the image
        new SearchBarCode(activity, imageCurrently.getPathONprintImageFile(), this).execute();

        if (isSent) get_enriched_image_with_id(activity, imageCurrently);
        else get_enriched_image_with_picture(activity, imageCurrently);
    }

    private void get_enriched_image_with_picture(final Activity activity, final ONprintEnrichedImage image) {
        // Reads the stored file into an array the size of its length before uploading it as a
        // JPEG.
        File file = new File(image.getPathONprintImageFile());
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "get_enriched_image_with_picture exception: " + e.getMessage());
            // No web-service answer will come, so this counts as its failed search.
            onScanCompleted(activity, null, activity.getString(R.string.unknown_error));
            return;
        }
        Log.e(TAG, "bytes=" + bytes.length);
        new EnrichedImage(activity,
                new ONprintBMP(activity, bytes),
                "image/jpeg",
                new DeviceInformation(activity).getSystemLanguage(), null,
                new IEnrichedImage() {
                    @Override
                    public void notEnriched() {
                        // The path is taken before the stored record is deleted. The record and
                        // then its file are removed, so the image leaves every list.
                        File fileTmp = new File(image.getPathONprintImageFile());
                        Log.e(TAG, "get_enriched_image_with_picture notEnriched");
                        ONprintEnrichedImage.delete(image);
                        onScanCompleted(activity, null, null);
                        RecentView.update();
                        FavoriteView.update();
                        NoSentView.update();
                        Log.i(TAG, fileTmp.getName() + " notEnriched is deleted: " + fileTmp.delete());
                    }

                    @Override
                    public void failed(String errorMsg) {
                        Log.e(TAG, "get_enriched_image_with_picture error: " + errorMsg);
                        onScanCompleted(activity, null, errorMsg);
                    }

                    @Override
                    public void enriched(Context context, JSONObject data) {
                        Log.i(TAG, "get_enriched_image_with_picture ok");
                        // The enriched result replaces the stored record. It keeps the old file
                        // path and is marked sent, then the old record is deleted and the new one
                        // saved before it counts as a result.
                        imageDetected = true;
                        ONprintEnrichedImage enrichedImage = new ONprintEnrichedImage(context, data);
                        enrichedImage.setPathONprintImageFile(image.getPathONprintImageFile());
                        enrichedImage.setSent(true);
                        ONprintEnrichedImage.delete(image);
                        saveImageInDatabase(enrichedImage);
                        onScanCompleted(activity, enrichedImage, null);
                    }
                });
    }

    /**
     * Looks the image up by its stored id. An enriched result keeps the stored session id and file
     * path; if copying them throws, the result counts as a failure with unknown_error. Not
     * enriched deletes the stored record but leaves its file on disk.
     */
    private void get_enriched_image_with_id(final Activity activity, final ONprintEnrichedImage image) {
        new EnrichedImage(activity, image.getONprintImageId(),
                new DeviceInformation(activity).getSystemLanguage(),
                null, new IEnrichedImage() {

            @Override
            public void failed(String errorMsgTmp) {
                Log.e(TAG, "get_enriched_image_with_id failed: " + errorMsgTmp);
                onScanCompleted(activity, null, errorMsgTmp);
            }

            @Override
            public void enriched(Context context, JSONObject data) {
                Log.i(TAG, "get_enriched_image_with_id ok");
                imageDetected = true;
                ONprintEnrichedImage enrichedImage = new ONprintEnrichedImage(context, data);
                try {
                    enrichedImage.setSessionId(image.getSessionId());
                    enrichedImage.setPathONprintImageFile(image.getPathONprintImageFile());
                } catch (Exception e) {
                    Log.e(TAG, "get_enriched_image_with_id exception: " + e.getMessage());
                    onScanCompleted(activity, null, activity.getString(R.string.unknown_error));
                    return;
                }
                onScanCompleted(activity, enrichedImage, null);
            }


            @Override
            public void notEnriched() {
                Log.e(TAG, "get_enriched_image_with_id notEnriched");
                ONprintEnrichedImage.delete(image);
                onScanCompleted(activity, null, null);
            }
        });
    }

    //SearchBarCode callback
    @Override
    public void isBarCodeDetected(Activity activity, ONprintEnrichedImage image) {
        // A null image means no code was found, and it still counts as one result.
        if (image != null) {
            // The detected code gets the stored image's id and path. The source becomes web service
            // and QR code only when the web service also enriched the image.
            image.setONprintImageId(imageCurrently.getONprintImageId());
            image.setPathONprintImageFile(imageCurrently.getPathONprintImageFile());

            Log.e(TAG, "path: " + imageCurrently.getPathONprintImageFile());
            qrcodeDetected = true;
        }
        onScanCompleted(activity, image, null);
    }
}
