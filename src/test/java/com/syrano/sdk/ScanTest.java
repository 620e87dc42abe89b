/*
 * Drives the camera screen end to end under Robolectric. Each test starts the app through
 * StartTest.start, feeds the camera a prepared JPEG through the FrameCamera shadow, and presses
 * the shutter. It then polls with waitFor until the action screen, the stored scan lists or a
 * toast shows the outcome. A WebService is started on a local port before each test and stopped
 * after it, with ONprintParam.WS_URL pointed at it. Failure cases repoint WS_URL at a refused port
 * or at answerCutShort. FrameCamera.frame is shared static state and must be set before the
 * shutter is pressed.
 */
package com.syrano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrano.sdk.view.camera.CameraView;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.webservice.WebService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.FrameCamera.class)
public class ScanTest {
    /** The device's camera, seeing the frame that the test shows it. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * Static so that scan can set it before the activity exists; each takePicture hands back
         * whichever frame was set last.
         */
        static byte[] frame;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, synchronously and with a null Camera, so the app
            // receives the frame as soon as the shutter is pressed; the shutter and raw callbacks
            // are ignored.
            jpeg.onPictureTaken(frame, null);
        }
    }

    private WebService service;

    @Before
    public void startWebService() throws Exception {
        service = new WebService(0);
        // Runs before every test, so a WS_URL that an earlier test repointed is set back to this
        // test's service.
        ONprintParam.WS_URL = service.url();
    }

    @After
    public void stopWebService() {
        service.stop();
    }

    public static byte[] catalogue(String name) throws Exception {
        // Looks the name up next to the WebService class on the test classpath; a missing resource
        // gives null, and readAllBytes then throws NullPointerException.
        try (InputStream in = WebService.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** A JPEG of the picture with a QR code of the text drawn at (x, y), or a QR code alone on white. */
    static byte[] withQrCode(byte[] picture, String text, int x, int y, int size) throws Exception {
        // The matrix is requested at size by size pixels, so the loops below can copy it cell for
        // cell onto the bitmap.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // With no picture, a 400 by 400 canvas is made; a decoded picture is copied into a mutable
        // ARGB_8888 bitmap because setPixel needs one. The code must fit inside: x=100, y=100,
        // size=200 covers pixels 100 to 299 of 400.
        Bitmap bitmap = picture == null ? Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
                : BitmapFactory.decodeByteArray(picture, 0, picture.length).copy(Bitmap.Config.ARGB_8888, true);
        if (picture == null)
            bitmap.eraseColor(0xffffffff);
        // i walks columns and j walks rows, matching BitMatrix.get(x, y). Each cell becomes black
        // or white and overwrites whatever the picture had there.
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++)
                bitmap.setPixel(x + i, y + j, code.get(i, j) ? 0xff000000 : 0xffffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoded as JPEG because FrameCamera delivers its bytes through the JPEG callback.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about ten seconds. Each round runs pending
        // main-looper tasks so that results posted back to the main thread get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // instead of returning silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the app to its camera screen and presses the shutter on the frame. */
    static CameraView scan(byte[] frame) throws Exception {
        // The first start may end on the tutorial, which StartTest expects on the first run only;
        // the second start's intent builds the camera screen.
        StartTest.start();
        FrameCamera.frame = frame;
        CameraView camera = Robolectric.buildActivity(CameraView.class, StartTest.start()).setup().get();
        // The click leads to takePicture, which FrameCamera answers with the frame; callers then
        // poll the returned activity.
        camera.findViewById(R.id.bt_camera).performClick();
        return camera;
    }

    static android.app.Fragment actionScreen(CameraView camera) {
        // The action screen is whatever fragment occupies R.id.container, and it is null until a
        // result has been shown.
        return camera.getFragmentManager().findFragmentById(R.id.container);
    }

    static String toast() {
        // Reads the text from the toast's custom view by R.id.toast_text; it is null when no toast
        // has been shown since the last reset.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void cataloguePictureEndsInTheActionScreenAndRecent() throws Exception {
        CameraView camera = scan(catalogue("concert_poster.jpg"));
        // The result arrives after the click, so the test waits for the fragment rather than
        // asserting at once.
        waitFor(() -> actionScreen(camera) != null);
        android.view.View screen = actionScreen(camera).getView();
        assertEquals("Summer concert", ((TextView) screen.findViewById(R.id.image_title)).getText().toString());
        assertEquals(9, ((RecyclerView) screen.findViewById(R.id.action_list)).getAdapter().getItemCount());
        List<ONprintEnrichedImage> recent = ONprintEnrichedImage.getRecent();
        assertEquals(1, recent.size());
        assertEquals("concert-2027", recent.get(0).getONprintImageId());
        // The picture file path is filled in later than the entry itself, so it gets its own wait
        // before the file's existence is checked.
        waitFor(() -> ONprintEnrichedImage.getRecent().get(0).getPathONprintImageFile() != null);
        assertTrue(new File(ONprintEnrichedImage.getRecent().get(0).getPathONprintImageFile()).exists());
        assertTrue(CameraView.session_flashs > 0);
    }

    @Test
    public void qrCodeAloneGivesAUrlButtonAndWithACataloguePictureBothMerge() throws Exception {
        // A white 400-pixel canvas with a 200-pixel code at (100, 100), so the code is the only
        // thing to recognise.
        CameraView camera = scan(withQrCode(null, "https://example.org/summer", 100, 100, 200));
        waitFor(() -> actionScreen(camera) != null);
        ONprintEnrichedImage alone = ONprintEnrichedImage.getRecent().get(0);
        assertEquals("https://example.org/summer", alone.getTitle());
        assertEquals("QRCODE", alone.getSource());
        assertEquals("url", alone.getActions().get(0).getType());
        assertEquals("https://example.org/summer", alone.getActions().get(0).getContent().getUrl());

        // The catalogue picture with a 120-pixel code drawn at its top edge, x=200. The test
        // expects the newest entry, at index 0, to merge both sources.
        CameraView again = scan(withQrCode(catalogue("concert_poster.jpg"), "https://example.org/merged", 200, 0, 120));
        waitFor(() -> ONprintEnrichedImage.getRecent().size() == 2);
        ONprintEnrichedImage merged = ONprintEnrichedImage.getRecent().get(0);
        assertEquals("Summer concert", merged.getTitle());
        assertEquals("WEBSERVICE_AND_QRCODE", merged.getSource());
        assertEquals(11, merged.getActions().size());
    }

    @Test
    public void nothingFoundOfflineAndServerFailureEachTellTheUser() throws Exception {
        // Session counters are static and can carry over from earlier scans, so they are read
        // first and compared as differences.
        int notEnriched = CameraView.session_not_enriched, failed = CameraView.session_failed;
        // A flat grey picture with no code, which the test expects to be reported as not enriched.
        scan(plain());
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> context.getString(R.string.not_enriched).equals(toast()));
        assertEquals(notEnriched + 1, CameraView.session_not_enriched);

        // Port 1 on localhost is expected to refuse the connection, and the wait looks for a toast
        // that names localhost.
        ONprintParam.WS_URL = "http://localhost:1/";
        scan(catalogue("concert_poster.jpg"));
        waitFor(() -> toast() != null && toast().contains("localhost"));
        assertTrue(CameraView.session_failed > failed);

        ONprintParam.WS_URL = "http://localhost:" + answerCutShort() + "/";
        // Cleared so that the previous failure's toast can't satisfy the next wait.
        ShadowToast.reset();
        scan(catalogue("concert_poster.jpg"));
        // The reply from answerCutShort promises 100 bytes and sends one, so the expected toast
        // carries the end-of-stream message.
        waitFor(() -> "unexpected end of stream".equals(toast()));

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the assertions below expect the scan to be kept in the not-sent
        // list with its picture file and nothing added to recent.
        shadowOf(network).setActiveNetworkInfo(null);
        scan(catalogue("concert_poster.jpg"));
        waitFor(() -> context.getString(R.string.not_have_connection_internet).equals(toast()));
        List<ONprintEnrichedImage> noSent = ONprintEnrichedImage.getNoSent();
        assertEquals(1, noSent.size());
        assertNotNull(noSent.get(0).getPathONprintImageFile());
        assertTrue(ONprintEnrichedImage.getRecent().isEmpty());

        // Offline again, and the picture can't be saved: a plain file stands where its folder was.
        File files = context.getFilesDir();
        // The files are removed first because File.delete fails on a non-empty directory.
        for (File file : files.listFiles())
            file.delete();
        // Both steps must succeed, or the test stops here instead of timing out later on the toast
        // wait.
        assertTrue(files.delete() && files.createNewFile());
        scan(catalogue("concert_poster.jpg"));
        waitFor(() -> context.getString(R.string.unknown_error).equals(toast()));
    }

    /** Answers one request with a body cut short, as a dropped connection leaves it; returns its port. */
    private static int answerCutShort() throws Exception {
        // Port 0 picks a free loopback port with a backlog of 1. The socket is already listening
        // when the port is returned, so the app's connection queues even before the thread reaches
        // accept.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Closing both sockets at the end of the block is what cuts the response short; errors
            // are swallowed because the test only watches the app's toast.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder head = new StringBuilder();
                // Reads the request head byte by byte until the blank line. Each byte is appended
                // in the update step, and end of stream (-1) also stops the loop.
                for (int b = 0; b >= 0 && !head.toString().endsWith("\r\n\r\n"); head.append((char) b))
                    b = in.read();
                Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                // Drains the request body by its Content-Length, or reads nothing if there is
                // none, so the client has finished sending before the reply is written.
                in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
                // Declares 100 bytes of body but writes a single brace before the socket closes.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes(StandardCharsets.US_ASCII));
            } catch (Exception ignored) {
            }
        }).start();
        return server.getLocalPort();
    }

    static byte[] plain() {
        // A flat grey 300 by 300 JPEG with no edges and no code, used as a picture with nothing to
        // find.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
