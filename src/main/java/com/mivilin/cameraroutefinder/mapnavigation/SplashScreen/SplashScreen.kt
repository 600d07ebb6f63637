package com.mivilin.cameraroutefinder.mapnavigation.SplashScreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.mivilin.cameraroutefinder.mapnavigation.Main.HomeScreenActivity
import com.mivilin.cameraroutefinder.mapnavigation.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * Splash screen that shows the app version, resets route and navigation settings, then asks for
 * permissions before opening the home screen.
 */
class SplashScreen : LocalizationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val textView = findViewById<View>(R.id.vpnu_powered_title) as TextView
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName
        // The version text is the version string resource followed directly by versionName, with
        // no separator added here.
        textView.text = getString(R.string.version) + version

        /* Route drawing state */
        val pref = getSharedPreferences("Route_Draw", Context.MODE_PRIVATE)
        // Every launch resets route_status to false, so no route drawing carries over from a
        // previous run.
        var editor = pref.edit()
        editor.putBoolean("route_status", false) //false= No Route, true= Route drawing
        editor.apply()

        /* Navigation default mode*/
        getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("mode", "low_speed").commit();

        // After 3000 ms the permission check runs; the home screen opens only if every listed
        // permission is granted, otherwise this screen stays open and says why.
        Handler().postDelayed({
            Dexter.withActivity(this@SplashScreen)
                .withPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        // Continue the request without showing a custom rationale
                        token.continuePermissionRequest()
                    }

                    // Any denial, permanent or not, leaves the user on this screen with a message
                    // that says why.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            val myIntent = Intent(this@SplashScreen, HomeScreenActivity::class.java)
                            this@SplashScreen.startActivity(myIntent)
                            // Finishing removes the splash from the back stack, so Back from the
                            // home screen does not return here.
                            finish()
                        }
                        else
                            Toast.makeText(this@SplashScreen, R.string.needspermission, Toast.LENGTH_LONG).show()
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                        }
                    }
                }).withErrorListener(IgnoringPermissionErrorListener.ignoringErrorListener).onSameThread().check()
        }, 3000)

    }
}
