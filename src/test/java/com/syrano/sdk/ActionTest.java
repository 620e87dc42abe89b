/*
 * Robolectric tests of the action side of the SDK against a local web service. One test scans a
 * picture and taps a button and the star; one starts every kind of action from a fetched result;
 * one drives the web view's link handling and back key; one feeds unreadable styles to the action
 * adapter; and one downloads a background image. Each test gets a fresh service, and its address
 * replaces ONprintParam.WS_URL so SDK requests go there.
 */
package com.syrano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.adapter.ActionAdapter;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.core.utils.OnprintTools;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.camera.DownloadImageTask;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ugwe.App;
import com.syrano.ugwe.StartTest;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.ONprintParam;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.webservice.WebService;

/**
 * Uses ScanTest's FrameCamera shadow for every test here, since the scans below go through
 * ScanTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.FrameCamera.class)
public class ActionTest {
    private WebService service;

    @Before
    public void startWebService() throws Exception {
        // WS_URL is a static field, so it is pointed at this test's service before each test.
        service = new WebService(0);
        ONprintParam.WS_URL = service.url();
        // Makes the package manager report the telephony feature, so the call and SMS actions
        // below run as on a phone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void stopWebService() {
        service.stop();
    }

    @Test
    public void actionScreenShowsTheResultRunsAButtonReportsItsClickAndKeepsTheStar() throws Exception {
        CameraView camera = ScanTest.scan(ScanTest.catalogue("concert_poster.jpg"));
        // Polls rather than asserting at once, since the result screen appears only after the
        // service answers.
        ScanTest.waitFor(() -> ScanTest.actionScreen(camera) != null);
        android.view.View screen = ScanTest.actionScreen(camera).getView();
        RecyclerView buttons = screen.findViewById(R.id.action_list);
        // Runs pending main-thread work so the RecyclerView lays out its rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        ShadowLooper.idleMainLooper();
        buttons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The service records each reported click. Its text ends with the action id, and the first
        // row here is the a-url action.
        ScanTest.waitFor(() -> service.clicks.size() == 1);
        assertTrue(service.clicks.get(0).endsWith(" a-url"));
        // StartTest.next reads the next activity the camera screen started, here the web view for
        // the URL.
        assertEquals(WebViewActivity.class.getName(), StartTest.next(camera).getComponent().getClassName());

        screen.findViewById(R.id.toolbar_star_icon).performClick();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("Summer concert", ONprintEnrichedImage.getFavorites().get(0).getTitle());
    }

    @Test
    public void eachKindOfActionStartsItsIntentOrSaysWhatIsMissing() throws Exception {
        // Fetches the result JSON straight from the service, bypassing the scan, to build the
        // actions by hand.
        HttpURLConnection request = (HttpURLConnection) new URL(service.url() + "api/EnrichedImages/concert-2027").openConnection();
        String body;
        try (InputStream in = request.getInputStream()) {
            body = new String(in.readAllBytes(), "UTF-8");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keys the actions by id, so each expected kind below can be fetched by name.
        Map<String, Action> actions = new HashMap<>();
        for (Action action : new ONprintEnrichedImage(activity, new JSONObject(body)).getActions())
            actions.put(action.getId(), action);
        // Grants every permission in StartTest.PERMISSIONS to the application before any action
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);

        Map<String, String> expected = new HashMap<>();
        expected.put("a-call", Intent.ACTION_DIAL);
        expected.put("a-sms", Intent.ACTION_SENDTO);
        expected.put("a-cal", Intent.ACTION_EDIT);
        expected.put("a-map", Intent.ACTION_VIEW);
        expected.put("a-card", ContactsContract.Intents.Insert.ACTION);
        expected.put("a-share", Intent.ACTION_CHOOSER);
        expected.put("a-text", Intent.ACTION_CHOOSER);
        // HashMap order is arbitrary. That works because getNextStartedActivity removes and
        // returns the oldest started intent, but each action must start exactly one intent or the
        // later checks read the wrong one.
        for (Map.Entry<String, String> e : expected.entrySet()) {
            OnprintFunct.launchAction(activity, actions.get(e.getKey()));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(e.getKey(), e.getValue(), started.getAction());
            // The calendar intent must also carry this recurrence: weekly with interval 2, three
            // times.
            if (e.getKey().equals("a-cal"))
                assertEquals("FREQ=WEEKLY;INTERVAL=2;COUNT=3", started.getStringExtra(CalendarContract.Events.RRULE));
        }
        OnprintFunct.launchAction(activity, actions.get("a-url"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Redirect following is a JVM-wide static of HttpURLConnection; the test checks it is
        // still on after the URL action.
        assertTrue(HttpURLConnection.getFollowRedirects());
        // Opens a server on any free local port that never answers: connections queue in its
        // backlog of 50, but nothing accepts, reads or replies.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
            // Keeps the socket open for 40 s, then closes it; the thread is a daemon, so it can't
            // keep the JVM alive.
            Thread giveUp = new Thread(() -> {
                try (ServerSocket s = silent) {
                    Thread.sleep(40000);
                } catch (Exception ignored) {
                }
            });
            giveUp.setDaemon(true);
            giveUp.start();
            long begin = System.nanoTime();
            // With the server silent for 40 s, launchUrl must give up within 30 s and start no
            // activity, so it cannot simply wait for the socket to close.
            OnprintTools.launchUrl(activity, "Silent", "http://localhost:" + silent.getLocalPort() + "/", false, false);
            assertTrue(System.nanoTime() - begin < TimeUnit.SECONDS.toNanos(30));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        OnprintFunct.launchAction(activity, actions.get("a-data"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Action sms = actions.get("a-sms");
        // An empty number is enough to stop the SMS action: it starts nothing and shows the
        // no_phone_number toast.
        sms.getContent().setNumber("");
        OnprintFunct.launchAction(activity, sms);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());
        // rgba(255, 0, 0, 0.5) must give ARGB 0x80FF0000: alpha 0.5 becomes 0x80 and red 255
        // becomes 0xFF.
        assertEquals(0x80FF0000, OnprintFunct.RGBA_TO_INT("rgba(255, 0, 0, 0.5)") & 0xFFFFFFFF | 0);
    }

    @Test
    public void webViewLoadsThePageSendsTelToTheDialerAndPdfToTheViewer() {
        // TITLE and URL are the extras the web view activity reads; the page here is a picture
        // served by the test service.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("TITLE", "Tickets").putExtra("URL", service.url() + "pictures/menu_card.jpg");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(service.url() + "pictures/menu_card.jpg", shadowOf(web).getLastLoadedUrl());
        // A tel: link is not loaded in the page: shouldOverrideUrlLoading returns true and a dial
        // intent starts.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+33100000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // A PDF link is loaded through another address that carries the PDF URL in a url=
        // parameter.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/menu.pdf");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("url=https://example.org/menu.pdf"));
        // With history to go back to, the first back press goes back in the page and keeps the
        // activity; the second closes it.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsWhoseStyleValuesCannotBeReadAreStillShown() throws Exception {
        // Each style has one value that the adapter cannot read: a height without its second
        // number, a text colour and a text background in a notation that parseColor rejects.
        String[][] values = {{"3x", "#FFFFFF", "#000000"}, {"1", "rgb(0,0,0)", "#000000"}, {"1", "#FFFFFF", "rgb(255,255,255)"}};
        // Each id joins the three values, so all three actions are distinct; Style is given as
        // JSON text, not as a nested object.
        JSONArray actions = new JSONArray();
        for (String[] v : values)
            actions.put(new JSONObject().put("Id", v[0] + v[1] + v[2]).put("Type", "url").put("Name", "Open")
                    .put("Content", new JSONObject().put("Url", "https://example.org"))
                    .put("Style", new JSONObject().put("model", "ONPrint-V2.0").put("button", new JSONObject().put("height", v[0]))
                            .put("text", new JSONObject().put("color", v[1]).put("background-color", v[2])).toString()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ONprintEnrichedImage image = new ONprintEnrichedImage(activity, new JSONObject().put("Id", "odd").put("Title", "Odd").put("Actions", actions));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ActionAdapter(activity, activity, "session", image.getActions()));
        activity.setContentView(list);
        // Lays out the rows so every position has a view holder to read.
        ShadowLooper.idleMainLooper();
        // Each row must show the label "Open", so no unreadable value dropped or broke a button.
        for (int i = 0; i < values.length; i++)
            assertEquals("Open", ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_action)).getText().toString());
    }

    @Test
    public void downloadImageTaskSetsTheBackgroundFromTheTaggedUrl() throws Exception {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        // DownloadImageTask takes the address from the view's tag, not from an argument.
        layout.setTag(service.url() + "pictures/concert_poster.jpg");
        new DownloadImageTask(RuntimeEnvironment.getApplication()).execute(layout);
        ScanTest.waitFor(() -> layout.getBackground() instanceof BitmapDrawable);
        // 320 is the width the test expects for the downloaded picture once decoded.
        assertEquals(320, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
    }
}
