/*
 * Tests the stored scan lists of ONprintEnrichedImage. Entries are added with addNew and read back
 * through getRecent, getNoSent, getFavorites and getAll. restart reruns App.onCreate, so every
 * assertion after it reads what was persisted rather than what is in memory. The scan helper
 * builds an unsaved entry whose sent flag decides which list it is expected in.
 */
package com.syrano.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrano.sdk.presenter.DisplayActionPresenter;
import com.syrano.ugwe.App;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.SDKPref;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private static ONprintEnrichedImage scan(String title, String documentId, boolean sent) {
        ONprintEnrichedImage image = new ONprintEnrichedImage();
        image.setTitle(title);
        image.setDocumentId(documentId);
        image.setSent(sent);
        image.setDateOfScan("2026-12-17 10:00:00.000");
        return image;
    }

    private static List<String> titles(List<ONprintEnrichedImage> images) {
        List<String> titles = new ArrayList<>();
        for (ONprintEnrichedImage image : images)
            titles.add(image.getTitle());
        return titles;
    }

    /** As after a restart: the app starts again and the database is read from its file. */
    private static void restart() {
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void scansAreStoredListedAndKeptAcrossARestart() {
        ONprintEnrichedImage poster = scan("Poster", "doc-1", true);
        ONprintEnrichedImage.addNew(poster);
        ONprintEnrichedImage.addNew(scan("Offline", null, false));
        // Changed after addNew and before the restart; the assertion below expects the stored
        // title, so the database keeps its own copy.
        poster.setTitle("changed outside the database");
        restart();

        assertEquals(List.of("Poster"), titles(ONprintEnrichedImage.getRecent()));
        assertEquals(List.of("Offline"), titles(ONprintEnrichedImage.getNoSent()));
        assertTrue(ONprintEnrichedImage.getFavorites().isEmpty());

        // The presenter is built with a null view, and only its favourite setter is used.
        new DisplayActionPresenter(null).setImageFavorite(ONprintEnrichedImage.getRecent().get(0), true);
        restart();
        assertEquals(List.of("Poster"), titles(ONprintEnrichedImage.getFavorites()));
        assertEquals(List.of("Poster"), titles(ONprintEnrichedImage.getRecent()));
        // Both entries remain, the sent one and the unsent one.
        assertEquals(2, ONprintEnrichedImage.getAll().size());
    }

    @Test
    public void deleteChoosesByDocumentIdElseByLocalId() {
        for (String title : new String[]{"A", "B", "C"})
            ONprintEnrichedImage.addNew(scan(title, "doc-" + title, true));
        // Entries without a documentId can be found only by their local id.
        ONprintEnrichedImage.addNew(scan("X", null, false));
        ONprintEnrichedImage.addNew(scan("Y", null, false));

        // A fresh object carrying only documentId doc-B removes B, while a document id that nobody
        // has removes nothing.
        ONprintEnrichedImage.delete(scan("ignored", "doc-B", true));
        List<ONprintEnrichedImage> noSent = ONprintEnrichedImage.getNoSent();
        // Y is read back from storage so that it carries the local id it was given when added.
        ONprintEnrichedImage y = noSent.get(titles(noSent).indexOf("Y"));
        ONprintEnrichedImage.delete(y);
        ONprintEnrichedImage.delete(scan("unknown", "doc-Z", true));
        restart();

        // Expects insertion order to survive the deletes and the restart.
        assertEquals(List.of("A", "C", "X"), titles(ONprintEnrichedImage.getAll()));
    }

    @Test
    public void scanPrefsWithoutAQualityStoreTheDefaultQuality() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The constructor runs only for its effect on the stored image quality. The JSON's
        // ScanPrefs has no quality field, and the test expects 70.
        new ONprintEnrichedImage(context, new JSONObject("{\"Id\":\"a\",\"Title\":\"A\",\"ScanPrefs\":{\"BlackAndWhite\":false}}"));
        assertEquals(70, SDKPref.getImageQuality(context));
    }
}
