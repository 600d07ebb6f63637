/*
 * Runs the app's first screen: it sets English as the default language, shows the app version and
 * resets two stored preferences each time it is created. Start asks for storage and location
 * permissions through Dexter, and only an all-granted result opens HomeScreenActivity and closes
 * this screen. The language button shows a popup built once in setupLanguageDialog, and a picked
 * item's title is mapped to a language code passed to the LocalizationActivity parent's
 * setLanguage.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.ads.AdsHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import ui.popup.action.ActionPopup;
import ui.popup.action.PopupItem;

import java.util.List;
import java.util.Locale;

public class LandingActivity extends LocalizationActivity {

    /**
     * Assigned in setupLanguageDialog with ids 1 to 8, but the click handler matches items by
     * title, so the ids play no part in picking a language.
     */
    PopupItem languageEnglish;
    PopupItem languageArabic;
    PopupItem languageFrench;
    PopupItem languageSpanish;
    PopupItem languageGerman;
    PopupItem languagePortuguese;
    PopupItem languageHindi;
    PopupItem languageUrdu;

    /**
     * Built once by setupLanguageDialog, which onCreate calls before wiring the language button,
     * so the button's handler finds it set.
     */
    private ActionPopup languageDialog;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        // Set before super.onCreate, where the LocalizationActivity parent applies its language,
        // so English is used until the user picks another.
        setDefaultLanguage(Locale.ENGLISH);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        AdsHelper.initialize(LandingActivity.this, getResources().getString(R.string.test_inetrstitial));
        TextView maintitle=findViewById(R.id.maintitle);
        TextView subtitle=findViewById(R.id.subtitle);
        versionText=findViewById(R.id.version);
        startButton=findViewById(R.id.btn_start_app);
        // toUpperCase() with no argument follows the device's default locale, so the label's
        // casing follows that locale's rules.
        startButton.setText(getResources().getText(R.string.Start).toString().toUpperCase());

        try {

            // Looks up this app's own package; if it fails, the version label keeps its layout
            // text. With a versionName of "2.1" the label reads "V (2.1)".
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("V ("+pInfo.versionName+")");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Runs on every creation of this screen, so route_status starts false in each session
        // whatever was stored before.
        SharedPreferences.Editor editor1 = getSharedPreferences("Route_Draw", Context.MODE_PRIVATE).edit();
        editor1.putBoolean("route_status", false);
        editor1.apply();



        // mode is forced back to "low_speed" on every launch; commit() writes synchronously,
        // unlike the apply() above.
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mode", "low_speed");
        editor.commit();


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap runs a fresh request; the home screen is opened only from the request's
                // callback, not from here.
                requestPermissions();

            }
        });


        setupLanguageDialog();
        findViewById(R.id.btn_lang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                languageDialog.setPopupColor(ContextCompat.getColor(LandingActivity.this,R.color.White));
                languageDialog.show(view);
            }
        });


    }

    /**
     * Assigned in onCreate before any listener that uses them can run.
     */
    TextView startButton,versionText;

    /**
     * Only an all-granted report opens the home screen. If anything is denied the user is told so,
     * stays here and can tap Start again to re-run the request.
     */
    private void requestPermissions() {

        // onSameThread delivers the callbacks below on the thread that called check(), here the
        // main thread, which the view and activity calls in the listener need.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET
                        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

                // Continues straight to the system permission dialog without showing a rationale.
                permissionToken.continuePermissionRequest();

            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

                if (multiplePermissionsReport.areAllPermissionsGranted())
                {
                    // Disabling Start keeps a second tap from launching another home screen before
                    // finish() takes effect, and finish() removes this screen so Back does not
                    // return to it.
                    startButton.setEnabled(false);
                    Intent intent= new Intent(LandingActivity.this, HomeScreenActivity.class);
                    startActivity(intent);

                    finish();
                }
                else
                {
                    // The user is told why Start did not go on, and can tap it again.
                    Toast.makeText(LandingActivity.this, R.string.needspermission, Toast.LENGTH_LONG).show();
                }

                multiplePermissionsReport.isAnyPermissionPermanentlyDenied();

            }


        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError dexterError) {

            }
        }).onSameThread().check();

    }

    private void setupLanguageDialog()
    {
        languageDialog = new ActionPopup(this,1);

        languageDialog.setPopupColor(ContextCompat.getColor(this,R.color.White));
        languageEnglish = new PopupItem(1,"English");
        languageArabic = new PopupItem(2,"العربية");
        languageUrdu = new PopupItem(3,"اردو");
        languageSpanish = new PopupItem(4,"Español");
        languagePortuguese = new PopupItem(5,"Português");
        languageGerman = new PopupItem(6,"Deutsche");
        languageHindi = new PopupItem(7,"हिंदी");
        languageFrench = new PopupItem(8,"français");


        languageDialog.setPopupColorRes(R.color.colorPrimary);
        languageDialog.setDividerEnabled( true);
        languageDialog.setTextColorRes( R.color.White);
        languageDialog.setDividerColorRes(R.color.colorPrimary);

        languageDialog.addItems(languageEnglish,
                        languageArabic,languageUrdu,languageHindi,
                        languageSpanish,
                        languagePortuguese,
                        languageGerman,
                        languageFrench

        );

        // These later calls run after the colour settings above and override them, so the final
        // popup is white with black text.
        languageDialog.setDividerEnabled(true);
        languageDialog.setPopupColorRes(R.color.White);
        languageDialog.setPopupColor(Color.WHITE);
        languageDialog.setTextColor(Color.BLACK);
        languageDialog.setOnItemClickListener(new ActionPopup.OnItemClickListener() {
            @Override
            public void onItemClick(PopupItem language) {
                // The title is compared against the same literals used to build the items above;
                // for example "Español" gives "es". A title matching no branch leaves the language
                // unchanged.
                String selected = language.getTitle();

                if(selected=="English")
                {
                    setLanguage("en");
                }
                else if(selected=="العربية")
                {
                    setLanguage("ar");
                }
                else if(selected=="اردو")
                {
                    setLanguage("ur");
                }
                else if(selected=="Español")
                {
                    setLanguage("es");
                }
                else if(selected=="français")
                {
                    setLanguage("fr");
                }
                else if(selected=="Português")
                {
                    setLanguage("pt");
                }
                else if(selected=="Deutsche")
                {
                    setLanguage("de");
                }
                else if(selected=="हिंदी")
                {
                    setLanguage("hi");
                }
            }
        });


    }
}
