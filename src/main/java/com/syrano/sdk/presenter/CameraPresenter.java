/*
 * Runs one scan of the captured picture held in the static CameraView.data. When the network is
 * available, dataTraitement starts a file save, a barcode search and an enriched-image web search.
 * Each search ends in onScanCompleted, which counts down from two, merges the results into one
 * image with its actions, stores it and reports to the IOnScan callback. Offline, an unsent
 * placeholder is built instead, and onFileSaved ends the scan once the file is written.
 */
package com.syrano.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.callback.IActionView;
import com.syrano.sdk.callback.ISaveFile;
import com.syrano.sdk.core.network.callback.ISearchBarCode;
import com.syrano.sdk.core.network.webservice.EnrichedImage;
import com.syrano.sdk.core.utils.SaveFile;
import com.syrano.sdk.core.utils.SearchBarCode;
import com.syrano.sdk.permission.Network;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.interfaces.IOnScan;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.DeviceInformation;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.Utils;

import io.realm.RealmList;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class CameraPresenter implements ISearchBarCode, ISaveFile {
    private final String TAG = "CameraPresenter";
    private CameraView view;
    private IOnScan onScanCallback;
    /**
     * Merged result of the current scan: a web-service result replaces it, while a QR code result
     * only seeds it when it is still null.
     */
    private ONprintEnrichedImage image = null;
    private String filePath = null;
    private RealmList<Action> actions = null;
    private boolean qrcodeDetected = false;
    private boolean imageDetected = false;
    /**
     * Search results still awaited; onScanCompleted finishes the scan when this reaches zero.
     */
    private int scanRepeat;
    private int MAX_REPEAT_SEARCH = 2;
    /**
     * Marks the offline path, where onFileSaved instead of a search callback ends the scan.
     */
    private boolean noConnexion = false;
    /**
     * Last error message from either search, reported only when no image was found.
     */
    private String error = null;

    public CameraPresenter(CameraView view, IOnScan onScanCallback) {
          this.view = view;
          this.onScanCallback = onScanCallback;
    }

    public void dataTraitement(Activity activity) {
            if (CameraView.data != null && CameraView.data.length > 0) {
                // Two results are expected, one from each search; the file save does not count
                // toward them.
                scanRepeat = MAX_REPEAT_SEARCH;
                if (isNetworkAvailable()) {
                    //save file
                    new SaveFile(view, this).execute();

                    //search all bar codes in the image
                    new SearchBarCode(activity, this).execute();

                    //search for ONprint enriched image
                    searchEnrichedImage(activity);
                } else {
                    Log.e(TAG, "network is not available");
                    noConnexion = true;
                    image = new ONprintEnrichedImage();
                    image.setONprintImageId(UUID.randomUUID().toString());
                    image.setTitle(view.getString(R.string.no_sent));
                    image.setSent(false);

                    //save file
                    new SaveFile(view, this).execute();
                }
        } else {
            // Null or empty capture bytes fail the scan at once without starting any task.
            onScanCallback.onScanFailed(view.getString(R.string.unknown_error));
        }

    }



    /**
     * Uploads the capture bytes as a JPEG with the system language; enriched, not enriched and
     * failed each count as one of the two results.
     */
    private void searchEnrichedImage(final Activity activity) {
        new EnrichedImage(activity,
                new ONprintBMP(activity, CameraView.data),
                "image/jpeg",
                new DeviceInformation(activity).getSystemLanguage(),
                null, new IEnrichedImage() {
            @Override
            public void enriched(Context context, JSONObject data) {
                ONprintEnrichedImage image = new ONprintEnrichedImage(context, data);
                CameraView.session_flashs = CameraView.session_flashs + 1;
                imageDetected = true;
                onScanCompleted(image, null);
            }

            @Override
            public void notEnriched() {
                CameraView.session_not_enriched = CameraView.session_not_enriched + 1;
                Log.e(TAG, "notEnriched");
                onScanCompleted(null, null);
            }

            @Override
            public void failed(String errorMsg) {
                Log.e(TAG, "failed: " + errorMsg);
                onScanCompleted(null, errorMsg);
            }
        });
    }


    /**
     * Stamps the scan date, then adds the image as a new record when it has no document id, or
     * inserts or updates it otherwise.
     */
    private void saveImageInDatabase() {
        // save date
        image.setDateOfScan(Utils.dateFormat.format(new Date()));


        // save to database
        if (image.getDocumentId() == null) {
            ONprintEnrichedImage.addNew(image);
        } else {
            ONprintEnrichedImage.insertOrUpdateInDatabase(image);
        }

    }

    /**
     * Synchronized so the two search callbacks cannot interleave their countdown and merge.
     * Example: a QR code result comes first, so image becomes a copy with a random id and the
     * code's title and source, and scanRepeat drops to 1. The web result then replaces image and
     * its actions are appended. scanRepeat reaches 0 and, with both flags set, the source becomes
     * WEBSERVICE_AND_QRCODE before saving.
     */
    synchronized private void onScanCompleted(ONprintEnrichedImage image, String errorMsgTmp) {
            scanRepeat--;
            Log.e(TAG, "onScanCompleted: " + scanRepeat);

            if (errorMsgTmp != null) error = errorMsgTmp;
            // get data from image
            if (image != null) {
                if (image.getSource().equals(ImageScanSource.QRCODE.toString())) {
                    if (this.image == null) {
                        this.image = new ONprintEnrichedImage();
                        this.image.setONprintImageId(UUID.randomUUID().toString());
                        this.image.setTitle(image.getTitle());
                        this.image.setSource(image.getSource());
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
                if (this.image != null) {
                    this.image.setActions(actions);
                    this.image.setSent(true);
                    if (qrcodeDetected && imageDetected) {
                        this.image.setSource(ImageScanSource.WEBSERVICE_AND_QRCODE.toString());
                    }
                    this.image.setPathONprintImageFile(filePath);
                    // save image in database
                    saveImageInDatabase();
                    // send result
                    onScanCallback.onScanCompleted(this.image);
                } else {
                    // No image and no error means neither search found anything. The configured
                    // no-result activity opens if there is one; otherwise not_enriched is
                    // reported.
                    if (error == null) {
                        if (SDKLayouts.get_no_result_dialog() == null)
                            onScanCallback.onScanFailed(view.getString(R.string.not_enriched));
                        else {
                            Intent i = new Intent(SDKLayouts.activity, SDKLayouts.get_no_result_dialog());
                            SDKLayouts.activity.startActivity(i);
                        }
                    } else onScanCallback.onScanFailed(error);
                }

                reset();
            }

        // Runs after every result, so dataTraitement fails with unknown_error until new capture
        // bytes are set.
        CameraView.data = null;
    }

    /**
     * Needed before the next scan because the countdown, flags, error and offline mark would
     * otherwise carry over; it also hides the loader.
     */
    private void reset() {
        this.image = null;
        this.filePath = null;
        this.scanRepeat = MAX_REPEAT_SEARCH;
        this.actions = null;
        this.imageDetected = false;
        this.qrcodeDetected = false;
        CameraView.displayLoader(false);
        error = null;
        noConnexion = false;
    }


    /**
     * A null model does nothing. Otherwise the action fragment is added over R.id.container and
     * put on the back stack, so Back removes it.
     */
    public void goToActionView(Activity activity,
                               ONprintEnrichedImage imageModel, IActionView listener) {
        if (imageModel == null) return;
        DisplayActionView actionFragment
                = DisplayActionView.newInstance(imageModel, false, listener);
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, actionFragment);
        fragmentTransaction.addToBackStack(DisplayActionView.class.getName());
        fragmentTransaction.commit();
    }

    private boolean isNetworkAvailable() {
        return Network.isAvailable(view);
    }

    //SearchBarCode callback
    @Override
    public void isBarCodeDetected(Activity activity, ONprintEnrichedImage image) {
        // A null image means no code was found; it still counts as one of the two results.
        Log.i(TAG, "isBarCodeDetected");
        if (image != null) qrcodeDetected = true;
        onScanCompleted(image, null);
    }

    @Override
    public void onFileSaved(File file) {
        if (file == null) {
            Log.e(TAG, "onFileSaved: null file");
            // Offline, no search callback will end the scan, so it ends here, with nothing stored.
            if (noConnexion) {
                onScanCallback.onScanFailed(view.getString(R.string.unknown_error));
                reset();
            }
            return;
        }
        // Online, the path is only kept for the final save, which attaches whatever filePath holds
        // at that moment. Offline, the placeholder is stored with this path and the scan ends with
        // a no-connection failure.
        filePath = file.getAbsolutePath();
        if (noConnexion) {
            image.setPathONprintImageFile(filePath);
            saveImageInDatabase();
            onScanCallback.onScanFailed(view.getString(R.string.not_have_connection_internet));
            reset();
        }
    }
}
