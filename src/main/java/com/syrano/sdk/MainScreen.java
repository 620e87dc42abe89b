package com.syrano.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.syrano.ws.ONprint;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Classe qui permet de lancer l'appli d'OnPrint avec la liste des permissions dont il a besoin.
 *
 */
public class MainScreen extends AppCompatActivity {

    /** Liste des permissions dont la SDK aura besoin */
    final String perms[] = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA
    };

    /** Pop-up qui va, si besoin est, être demandée à l'utilisateur */
    private AlertDialog alertDialog;

    /* la largeur de l'écran */
    public static int width;

    /*classe d'activité qui a appelé la SDK*/
    public static Class root_activity = null;

    /*booléen indiquant que la SDK ou cette activité vient d'être lancée et remettant à false quand c'est le cas */
    private static boolean first_start = false;

    /*
     Fait tout ce qu'une activité doit faire à son lancement :
       - recuppere la largeur de l'écran
       - set le layout à utiliser
       - affiche le splashscreen
    */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        get_screen_width();

        // Static fields outlive this instance, so a non-null root_activity means the SDK was
        // already entered and this instance skips init, splash and camera launch.
        if (root_activity == null) {
            ONprint.init(this, getString(R.string.onprint_api_key));

            if (SDKLayouts.is_splash_screen_on())
                this.launch_splash_screen();
            this.launchCameraView();

        }
    }


    /**
     * permet de quitter la SDK dans le cas ou l'utilisateur vient
     * d'y rentrer et a appuyé sur "retour" sur la caméra.
     * On evite aussi ainsi un crash en cas de pressage sur retour pour que celui-ci
     * retourne à la boutique depuis laquelle l'utilisateur à lancé la SDK
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // first_start is set just before the system permission prompt, so the resume that follows
        // the prompt is consumed here and does not count as a return from the camera.
        if (MainScreen.first_start) {
            MainScreen.first_start = false;
        }
        else {
            // A recorded caller means the user came back from the camera to this screen, so the
            // SDK is left and control goes back to the host screen.
            if (MainScreen.root_activity != null) {
                MainScreen.root_activity = null;
                super.onBackPressed();
                finish();
            }
            else {
                try {
                    // A caller that did not ask for a result is not known, so root_activity stays
                    // null and the next resume tries again.
                    if (this.getCallingActivity() != null)
                        MainScreen.root_activity = Class.forName(this.getCallingActivity().getClassName());
                } catch (Exception e) {
                    Log.e(":OP:MainScreen: ", e.getMessage());
                    e.fillInStackTrace();
                }
            }
        }
    }

    
    /*** Permet d'afficher le splashscreen  d'OnPrint puisque MainScreen joue le rôle de launcher mais cache le splashscreen de la boutique hôte*/
    private void launch_splash_screen()
    {
        // The theme is applied before the splash layout is inflated.
        this.setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.splash_screen);
        ImageView logo = null;
        try {
            logo = findViewById(R.id.logo_splashscreen);
        } catch (Exception e) {
            return;
        }
        ImageView logo_deco = findViewById(R.id.deco_splashsreen);
        // Both delays are 800 ms, so the decoration appears just as the logo animation starts.
        new Handler().postDelayed (
                () -> logo_deco.setVisibility(View.VISIBLE)
        , 800);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_and_fade_out);
        animation.setStartOffset(800);
        logo.setAnimation(animation);
    }

    /**
     * Lance la caméra
     */
    private void launchCameraView()
    {
        this.launchRequestPermissions();
    }


    /** Permet de lancer le tutoriel de la SDK sauf si celui-ci a déjà été vu  */
    private void goToTutorialView()
    {
        Intent cameraIntent;
        if (SDKPref.needToLaunchTutorial(getApplicationContext()) && (SDKLayouts.is_first_start_tuto_on()))
        {
            cameraIntent = new Intent(MainScreen.this, TutorialView.class);
            // This flag is set only on the tutorial path.
            CameraView.first_start = true;
        }
        else
            cameraIntent = new Intent(MainScreen.this, CameraView.class);

        Handler handler =  new Handler();
        // With the splash on, the next screen starts after 2000 ms so the splash stays visible.
        // This screen is finished first, so back does not return to the splash.
        if (SDKLayouts.is_splash_screen_on()) {
            Intent finalCameraIntent = cameraIntent;
            handler.postDelayed(() -> {
                this.finish();
                startActivity(finalCameraIntent);
            }, 2000);
        }
        else
            startActivity(cameraIntent);
    }


    /**
     * Lance la fenêtre demandant à l'utilisateur de donner les permissions dont la SDK a besoin.
     * Si l'utilisateur les a déjà données, il passe directement au tutoriel.
     */
    public void launchRequestPermissions(){
        if(this.haveAllPermissions())
            this.goToTutorialView();
        else {
            // This must be set before the request, because the prompt pauses and resumes this
            // activity.
            MainScreen.first_start = true;
            ActivityCompat.requestPermissions(this, perms, 100);
        }
    }


    /**
     * Fenêtre d'alerte qui demande des permissions à l'utilisateur et lance celles-ci d'accord.
     * Utilisée seulement si l'utilisateur a dit non à la fenêtre normale.
     */
    private void alert(String title, String msg)
    {
        // Only one dialog is shown at a time, so repeated denials do not stack dialogs.
        if (this.alertDialog != null)
            return;

        this.alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                // Only the two buttons close it, so the field is always cleared or the app quits.
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.ok), (dialog, which) -> {
                    // The field is cleared so a later denial can show the dialog again.
                    this.alertDialog = null;
                    if (this.haveAllPermissions()){
                        this.goToTutorialView();
                    }else {
                        this.launchRequestPermissions();
                    }
                })
                .setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                    this.finish();
                    // Cancelling ends the whole process, not only this screen.
                    System.exit(0);
                })
                .create();

        this.alertDialog.show();
    }


    /**
     * Relance la demande de permissions au retour d'une activité lancée avec le code 200.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            this.launchRequestPermissions();
        }
    }

    /**
     * Fonction qui regarde si l'utilisateur a permis les permissions à l'application.
     *  Si oui : Lance le tutoriel
     *  Sinon : Affiche une fenêtre d'alerte demandant de nouveau les permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResults)
    {
        // Code 100 is the one sent by launchRequestPermissions. Code 200 is handled the same way.
        if ((requestcode == 100) || (requestcode == 200)) {
            int i;
            for (i = 0; i < grantResults.length; ++i)
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    break;

            // The choice uses the live permission state, not grantResults.
            if (this.haveAllPermissions())
                this.goToTutorialView();
            else
                this.alert(this.getString(R.string.permission_text), this.getString(R.string.all_permission_granted));
        } else
            super.onRequestPermissionsResult(requestcode, permissions, grantResults);
    }


    /**
     * Permet de regarder si l'utilisateur a accepté toutes les permissions demandées.
     */
    private boolean haveAllPermissions()
    {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(perms));
        boolean toReturn = true;
        // The loop stops at the first missing permission. An empty list would return true.
        for (Iterator<String> i = arrayList.iterator(); i.hasNext() && toReturn;)
            if (!(checkIfAlreadyhavePermission(i.next())))
                toReturn = false;
        return (toReturn);
    }


    /**
     * Fonction qui regarde si une permission a déjà été donnée en particulier.
     */
    private boolean checkIfAlreadyhavePermission(String code)
    {
        return ContextCompat.checkSelfPermission(this, code)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Donne la largeur de l'écran de l'utilisateur en pixels.
     */
    public void get_screen_width(){
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // width is static, so every instance overwrites the same value.
        this.width = size.x;
    }
}
