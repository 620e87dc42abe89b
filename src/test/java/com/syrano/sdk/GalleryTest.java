/*
 * Robolectric tests of the scan gallery against a local web service. Each test scans through
 * ScanTest, online or with no active network, then opens the gallery from the camera screen and
 * checks its recent, favourite and not-sent tabs. They cover resending a not-sent scan, reopening
 * a result, starring and deleting, and dropping a scan the service does not recognise.
 */
package com.syrano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.sdk.view.imageMenu.ImageGalleryView;
import com.syrano.ugwe.StartTest;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.ONprintParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.webservice.WebService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.FrameCamera.class)
public class GalleryTest {
    private WebService service;
    /**
     * Holds the network the shadow reports at the start; online(true) puts it back and
     * online(false) replaces it with null. It is static because the static helpers use it.
     */
    private static NetworkInfo connected;

    @Before
    public void startWebService() throws Exception {
        service = new WebService(0);
        ONprintParam.WS_URL = service.url();
        connected = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @After
    public void stopWebService() {
        service.stop();
    }

    /** Scans the picture as a user does, leaves the action screen and opens the gallery from the camera screen. */
    private static Activity scanThenGallery(byte[] picture, boolean online) throws Exception {
        online(online);
        CameraView camera = ScanTest.scan(picture);
        // A scan may end on the action screen or with a toast, so either one ends the wait.
        ScanTest.waitFor(() -> ScanTest.actionScreen(camera) != null || ScanTest.toast() != null);
        // The network is restored before the gallery opens, so only the scan itself ran offline.
        online(true);
        // Back leaves the action screen for the camera screen, which has the gallery icon.
        camera.onBackPressed();
        camera.findViewById(R.id.ic_gallery).performClick();
        // Builds the gallery from the intent the camera started, because Robolectric records
        // started intents instead of launching them.
        return Robolectric.buildActivity(ImageGalleryView.class, StartTest.next(camera)).setup().get();
    }

    private static void online(boolean on) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(network).setActiveNetworkInfo(on ? connected : null);
    }

    private static RecyclerView list(Activity gallery, int id) {
        // Runs queued main-thread work first, so adapter changes and layout are done before the
        // list is read.
        ShadowLooper.idleMainLooper();
        return gallery.findViewById(id);
    }

    private static ImageGalleryAdapter.ViewHolder item(Activity gallery, int id, int position) {
        return (ImageGalleryAdapter.ViewHolder) list(gallery, id).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void eachTabListsItsScansAndTappingOneSearchesItAgain() throws Exception {
        // The first scan runs online and lands in recent; the second, run offline, lands in not
        // sent.
        scanThenGallery(ScanTest.catalogue("concert_poster.jpg"), true);
        Activity gallery = scanThenGallery(ScanTest.catalogue("menu_card.jpg"), false);
        assertEquals(1, list(gallery, R.id.listOfRecent).getAdapter().getItemCount());
        assertEquals(1, list(gallery, R.id.listOfNoSent).getAdapter().getItemCount());
        assertEquals(0, list(gallery, R.id.listOfFavorites).getAdapter().getItemCount());

        // Tapping a not-sent scan sends it again; the wait ends once it has moved to recent.
        item(gallery, R.id.listOfNoSent, 0).image.performClick();
        ScanTest.waitFor(() -> ONprintEnrichedImage.getNoSent().isEmpty() && ONprintEnrichedImage.getRecent().size() == 2);
        assertTrue(ONprintEnrichedImage.getRecent().stream().anyMatch(i -> "Today's menu".equals(i.getTitle())));
        assertEquals(2, list(gallery, R.id.listOfRecent).getAdapter().getItemCount());
        assertEquals(0, list(gallery, R.id.listOfNoSent).getAdapter().getItemCount());

        // Finds the concert's row by title rather than assuming its position among the two recent
        // scans.
        int concert = ONprintEnrichedImage.getRecent().stream().map(ONprintEnrichedImage::getTitle).collect(Collectors.toList()).indexOf("Summer concert");
        item(gallery, R.id.listOfRecent, concert).image.performClick();
        // The result opens as a DisplayActionView in the activity content, through the framework
        // fragment manager rather than the support one.
        ScanTest.waitFor(() -> gallery.getFragmentManager().findFragmentById(android.R.id.content) instanceof DisplayActionView);

        // The first back press closes the result and keeps the gallery; the second goes back to
        // the camera screen.
        gallery.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(gallery.getFragmentManager().findFragmentById(android.R.id.content) instanceof DisplayActionView);
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertEquals(CameraView.class.getName(), StartTest.next(gallery).getComponent().getClassName());
    }

    @Test
    public void aResultWithoutActionsLeavesEveryTabClickable() throws Exception {
        scanThenGallery(ScanTest.catalogue("concert_poster.jpg"), true);
        Activity gallery = scanThenGallery(ScanTest.plain(), false);
        // Starring the recent concert gives the favourites tab a row too, so all three tabs have a
        // row 0.
        item(gallery, R.id.listOfRecent, 0).icFavorite.performClick();
        List<ImageGalleryAdapter.ViewHolder> items = new ArrayList<>();
        for (int id : new int[]{R.id.listOfRecent, R.id.listOfFavorites, R.id.listOfNoSent})
            items.add(item(gallery, id, 0));
        // Treats every support fragment of the gallery as a tab listening for search results, and
        // tells each that a search finished with an empty result.
        for (Fragment tab : ((AppCompatActivity) gallery).getSupportFragmentManager().getFragments())
            ((IImageMenuListener) tab).searchImageCompleted(new ONprintEnrichedImage());
        // The rows read before the empty result must still accept taps.
        for (ImageGalleryAdapter.ViewHolder holder : items)
            assertTrue(holder.image.isClickable());
    }

    @Test
    public void starMovesAScanIntoFavoritesAndEditModeDeletesIt() throws Exception {
        Activity gallery = scanThenGallery(ScanTest.catalogue("concert_poster.jpg"), true);
        String picture = ONprintEnrichedImage.getRecent().get(0).getPathONprintImageFile();
        // The starred scan shows in favourites as well as in recent.
        item(gallery, R.id.listOfRecent, 0).icFavorite.performClick();
        assertEquals(1, list(gallery, R.id.listOfFavorites).getAdapter().getItemCount());

        // The toolbar star text switches the gallery into edit mode, where each row shows its
        // delete icon.
        gallery.findViewById(R.id.toolbar_star_text).performClick();
        ImageGalleryAdapter.ViewHolder holder = item(gallery, R.id.listOfRecent, 0);
        assertEquals(View.VISIBLE, holder.icDelete.getVisibility());
        // Deleting removes the scan from the store, its picture file, and its rows in both tabs.
        holder.icDelete.performClick();
        assertTrue(ONprintEnrichedImage.getRecent().isEmpty());
        assertFalse(new File(picture).exists());
        assertEquals(0, list(gallery, R.id.listOfRecent).getAdapter().getItemCount());
        assertEquals(0, list(gallery, R.id.listOfFavorites).getAdapter().getItemCount());
        gallery.findViewById(R.id.toolbar_star_text).performClick();
    }

    @Test
    public void aNotSentScanStaysWhileOfflineAndIsDroppedWhenTheServerDoesNotKnowIt() throws Exception {
        Activity gallery = scanThenGallery(ScanTest.plain(), false);
        String picture = ONprintEnrichedImage.getNoSent().get(0).getPathONprintImageFile();
        online(false);
        // Clears toasts from the offline scan, so the check below sees only a toast shown by the
        // tap.
        ShadowToast.reset();
        item(gallery, R.id.listOfNoSent, 0).image.performClick();
        assertEquals(gallery.getString(R.string.not_have_connection_internet), ScanTest.toast());
        assertEquals(1, ONprintEnrichedImage.getNoSent().size());

        online(true);
        // With the picture file moved away, the resend ends in unknown_error; the file is then
        // moved back for the next try.
        File moved = new File(picture + ".moved");
        assertTrue(new File(picture).renameTo(moved));
        item(gallery, R.id.listOfNoSent, 0).image.performClick();
        ScanTest.waitFor(() -> gallery.getString(R.string.unknown_error).equals(ScanTest.toast()));
        assertTrue(moved.renameTo(new File(picture)));

        // Now the service answers that it doesn't know the picture: not_enriched is shown, and the
        // scan and its file are removed.
        item(gallery, R.id.listOfNoSent, 0).image.performClick();
        ScanTest.waitFor(() -> gallery.getString(R.string.not_enriched).equals(ScanTest.toast()));
        assertTrue(ONprintEnrichedImage.getNoSent().isEmpty());
        assertFalse(new File(picture).exists());
        assertEquals(0, list(gallery, R.id.listOfNoSent).getAdapter().getItemCount());
    }
}
