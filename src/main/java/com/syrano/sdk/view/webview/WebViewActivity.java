package com.syrano.sdk.view.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.core.utils.OnprintTools;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.ws.tools.Log;

import java.net.URISyntaxException;

public class WebViewActivity extends AppCompatActivity {
    public static final String KEY_URL = "URL";
    public static final String KEY_TITLE = "TITLE";
    /**
     * Intent extra keys read in onCreate; a missing KEY_ANONYMOUS extra counts as false.
     */
    public static final String KEY_ANONYMOUS = "ANONYMOUS";
    private final String TAG = "WebViewActivity";
    private String url;
    private boolean isAnonymous;
    private String title;
    /**
     * Navigation counter: shouldOverrideUrlLoading adds one per link it sees and each back press
     * takes one away, and the WebView only steps back while the value stays at or above zero. It
     * is static, so onCreate resets it to 0.
     */
    private static int history;

    LinearLayout toolbarBackArea;
    AppCompatImageView toolbarStarIcon;
    View toolbarBackground;
    CustomTextview toolbarTitle;
    /**
     * URL the activity was opened with; onBackPressed leaves the activity once the current page
     * matches it.
     */
    private static String first_url;
    WebView webView;
    /**
     * Holds this activity for the anonymous listeners below, which pass it to toasts and
     * OnprintTools.
     */
    WebViewActivity me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        // The layout comes from SDKLayouts and must contain every view id looked up below.
        int layout = SDKLayouts.get_web_layout();
        setContentView(layout);

        toolbarBackArea = findViewById(R.id.toolbar_back_area);
        toolbarStarIcon = findViewById(R.id.toolbar_star_icon);
        toolbarBackground = findViewById(R.id.toolbar_background);
        toolbarTitle = findViewById(R.id.toolbar_title);
        webView = findViewById(R.id.webview);
        history = 0;

        toolbarStarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starred();
            }
        });

        toolbarBackArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing old_url makes the next link count as a new page in
                // shouldOverrideUrlLoading.
                old_url = "";
                icBackClicked();
            }
        });


        final Bundle bundle = getIntent().getExtras();
        // Without extras the activity keeps a blank WebView and an unset toolbar, since everything
        // below is skipped.
        if (bundle == null) {
            Log.i(TAG, "onCreate: URL is null");
            return;
        }
        title = getIntent().getStringExtra(KEY_TITLE);
        toolbarTitle.setSingleLine(true);
        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);

        url = getIntent().getStringExtra(KEY_URL);
        isAnonymous = getIntent().getBooleanExtra(KEY_ANONYMOUS, false);

        setToolbar();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);

        Log.i(TAG, "onCreate: " + url);
        // Both statics start at the opening URL, so a first link to a sub-path of it is left to
        // the WebView.
        old_url = first_url = url;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {

                Log.i(TAG, "shouldOverrideUrlLoading: NEW= " + url + "shouldOverrideUrlLoading: OLD=" + old_url);
                // The page holding the link is reloaded and the dialer opened; returning true
                // keeps the WebView from loading the tel: URL itself.
                if (url.startsWith("tel:")) {
                    OnprintTools.delayed_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    webView.loadUrl(old_url);
                    startActivity(OnprintTools.delayed_intent);
                    return true;
                }
                else if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            view.stopLoading();
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            // Load the fallback URL in the WebView
                            view.loadUrl(fallbackUrl);
                            Log.i(TAG, "intent: loadUrl");
                            return true;
                        }
                    }
                    catch (URISyntaxException e) {
                        CustomToast.showToast(me, "Can't resolve this URL");
                        view.goBack();
                        Log.e(TAG, "Can't resolve intent://" + e.getMessage());
                        return false;
                    }
                }

                else if (old_url.equals("") || !url.contains(old_url) || old_url.equals(url) && url.endsWith(".pdf")) {
                    Log.i(TAG, "NEW URL: " + url);
                    old_url = url;
                    history++;
                    if (url.endsWith(".pdf")) {
                        webView.getSettings().setBuiltInZoomControls(true);
                        url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                        webView.loadUrl(url);
                    }
                    else
                        webView.loadUrl(url);
                    return true;
                }
                // Links inside the current path are counted and left for the WebView to load
                // (false).
                history++;
                return false;
            }
        });

        // affichage du pdf dans la webview
        if (url.endsWith(".pdf")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Colours and titles the toolbar; anonymous users get the menu icon made INVISIBLE, which
     * keeps its space in the layout, while others get the menu icon that opens starred().
     */
    private void setToolbar() {
        /* HEADER COLOR */
        this.toolbarBackground.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        this.toolbarBackground.setAlpha(1f);

        /* SET TITLE */
        this.toolbarTitle.setText(title);

        this.toolbarBackArea.setVisibility(View.VISIBLE);

        /* FAVORITE BUTTON */
        if (isAnonymous)
            this.toolbarStarIcon.setVisibility(View.INVISIBLE);
        else {
            this.toolbarStarIcon.setImageResource(R.drawable.ic_menu);
        }
    }

    /**
     * Both menu actions use the url field, which holds the opening URL, because the client's url
     * parameter shadows it rather than updating it.
     */
    public void starred() {
        PopupMenu popup = new PopupMenu(this, toolbarStarIcon);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_webview, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_open_browser) {
                    OnprintTools.launchUrl(me, title, url, false, false);
                    return true;
                }
                if (itemId == R.id.menu_share) {
                    OnprintTools.share(me, title, url);
                }
                // Any other menu item is also reported as handled.
                return true;
            }
        });
        popup.show();
    }

    public void icBackClicked() {
        onBackPressed();
    }

    @Override
    public void onPause() {
        // pauseTimers pauses timers for every WebView in the process, so onResume resumes them in
        // mirror order.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden, emptied and destroyed before the reference is dropped, and
        // CameraView.about_on is reset for the camera screen.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        CameraView.about_on = false;
        super.onDestroy();
    }

    /**
     * Used when backing out of the about page: opens CameraView and finishes this activity.
     */
    private void goToCameraView() {
        Intent intent = new Intent(this, CameraView.class);
        startActivity(intent);
        finish();
    }

    /**
     * Last URL loaded through the override path; an empty value makes the next link count as new.
     */
    static String old_url = ""; // tricheries avec le retour arrière :D
    private String get_normalized_url(String url) {
        if (url == null) {
            Log.e(TAG, "get_normalized_url error: url is null");
            return null;
        }
        int indexOfFirstDot = url.indexOf('.', url.lastIndexOf("://"));
        int indexOfLastSlash = url.lastIndexOf("/");
        if (indexOfFirstDot < 0 || indexOfLastSlash < 0 || indexOfFirstDot > indexOfLastSlash) {
            // ici, cela nous indique que l'url n'est pas une url classique
            Log.e(TAG, "get_normalized_url error: " + url);
            return null;
        }
        return url.substring(indexOfFirstDot, indexOfLastSlash);
    }

    @Override
    public void onBackPressed() {
        // The counter drops before the check, so with history 1 one back press still steps back
        // and the next one leaves.
        history--;
        String currentUrl = webView.getUrl();
        old_url = "";
        String normalizedCurrentUrl = null;
        boolean isIntent = false;
        if (currentUrl != null) {
            normalizedCurrentUrl = get_normalized_url(currentUrl);
            isIntent = currentUrl.startsWith("intent://");
        }
        if (history >= 0 && !isIntent && normalizedCurrentUrl != null
                && !normalizedCurrentUrl.equals(first_url)
                && !normalizedCurrentUrl.equals(get_normalized_url(first_url))) {
            if (title.equals(getString(R.string.about)))
                goToCameraView();
            else
                webView.goBack();
        }
        else
            super.onBackPressed();
    }
}
