/*
 * Shows a live back-camera preview and, when the capture button is pressed, estimates where the
 * phone's line of sight meets the ground. A rotation-vector sensor keeps the fields azimuth and
 * bearing current, turning the compass image and scrolling the angle bar, while GPS updates fill a
 * ten-slot altitude ring buffer and lastLocation. On capture, requestElevations lays 401 points
 * out along the inverted azimuth and fetches their terrain heights in one Google Elevation API
 * call through Volley. findDestination then compares each height with a sight line sloped by the
 * adjusted bearing, and the first point where terrain rises above the line goes with the list to a
 * RouteFragment; otherwise an info dialog asks for another try. The camera opens only once the
 * TextureView's surface exists, closes in onPause and reopens in onResume, and the effects list
 * writes its settings into the shared preview request builder.
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;


import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.ApiKeys;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import dialogs.styled.base.InfoDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Implements SensorEventListener for the rotation vector and LocationListener for GPS fixes; both
 * are registered in onCreate and removed in onDestroy, not in onPause.
 */
public class CameraRouteFinder extends LocalizationActivity implements SensorEventListener, LocationListener {
    private static final String TAG = "AndroidCameraApi";
    /**
     * Latest heading from the rotation vector in degrees, within -180 to 180 as atan2 returns; the
     * capture click replaces it once with its inverted value, and the next sensor event overwrites
     * that.
     */
    public double azimuth;
    /**
     * Second sensor angle in degrees, within -180 to 180; the capture click subtracts 90 and
     * passes the result to requestElevations as the tilt, so a reading of 120 becomes a pitch of
     * 30.
     */
    public double bearing;
    public Button takePictureButton;
    public LocationManager locationManager;
    /**
     * Sampled route from the latest request: index 0 is the user's position, followed by points
     * along the heading; findDestination fills in line altitudes and the same list is handed to
     * RouteFragment.
     */
    public List<RoutePoint> elevationPoints;
    public EffectsAdapter effectAdapter;
    /**
     * Maps each display rotation constant to a degree value; filled once in the static block
     * below.
     */
    private static final SparseIntArray ORIENTATION_MAP = new SparseIntArray();
    private String cameraId;
    protected CameraDevice cameraDevice;
    RequestQueue requestQueue;
    /**
     * Set in createCameraPreview together with previewRequestBuilder; the update methods and
     * applyCaptureSetting dereference both, so a configured session must exist before they are
     * called.
     */
    protected CameraCaptureSession captureSession;
    protected CaptureRequest.Builder previewRequestBuilder;
    private Size previewSize;
    private ImageReader imageReader;
    /**
     * Looper of the background thread, created in onResume and cleared in onPause; the repeating
     * preview requests are submitted with this handler.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    CameraCharacteristics cameraCharacteristics;
    /**
     * Start coordinates taken from the launching intent's lat and long extras, 0 when absent, and
     * handed unchanged to RouteFragment.
     */
    double startLatitude = 0;
    double startLongitude = 0;
    Sensor rotationSensor;
    SensorManager sensorManager;
    ImageView compassImage;
    RecyclerView effectsList;
    RecyclerView angleBar;
    TextView elevationText;
    /**
     * Values 360 down to -359 shown by the angle bar; a value v sits at index 360 - v.
     */
    List<Integer> angleList;
    SmoothLayoutManager angleLayoutManager;
    AngleAdapter angleAdapter;
    ProgressBar progressBar;


    static {
        // mapping proper rotation
        ORIENTATION_MAP.append(Surface.ROTATION_0, 90);
        ORIENTATION_MAP.append(Surface.ROTATION_90, 0);
        ORIENTATION_MAP.append(Surface.ROTATION_180, 270);
        ORIENTATION_MAP.append(Surface.ROTATION_270, 180);

    }

    /**
     * Builds 720 descending whole-degree values, 360 first and -359 last, so index 360 holds 0,
     * which is where onCreate first scrolls the bar.
     */
    private List<Integer> angleList() {
        List<Integer> angleList = new ArrayList<>();
        for (int i = 360; i > -360; i--) {
            angleList.add(i);
        }
        return angleList;
    }

    private TextureView cameraTexture;

    /**
     * Opens the camera only once the preview surface exists, because createCameraPreview needs the
     * SurfaceTexture to size and target.
     */
    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells the TextureView not to release the SurfaceTexture itself, per
            // the TextureView contract, leaving its release to the app.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };



    /**
     * Callbacks arrive on the looper of the thread that called openCamera, because that call
     * passes no handler.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.e(TAG, "onOpened");
            //This is called when the camera is open
            cameraDevice = camera;
            // The preview can only be built after the device exists, since createCameraPreview
            // creates both the request and the session from cameraDevice.
            createCameraPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {

            // The camera handed in is closed: the field is still null if onOpened never ran.
            camera.close();
            // Clearing the field lets onConfigured and closeCamera see that no device is open.
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int i) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Spacing between sampled points in km; with 400 steps the farthest sample lies 39.9 km from
     * the start.
     */
    double elevationIndexSpace = 0.1; //in km
    /**
     * Next slot recordAltitude writes, cycling 0 to 9.
     */
    int elevationIndex = 0;
    /**
     * Ring buffer of the last ten GPS altitudes; a slot still at 0 counts as empty in
     * averageElevation.
     */
    double[] elevations = new double[10];



    /**
     * Scans the sampled points in distance order and returns the location of the first one whose
     * terrain altitude exceeds the altitude of the sight line at that distance. Returns null when
     * no point qualifies. Every point's line altitude is stored through setLineAltitude, and
     * matchedIndex is reset to 0 and then set to the hit index.
     */
    private LatLng findDestination(double tiltDegree, double azimuth, Location loc, List<RoutePoint> elevationPoints) {
        Log.d("reqlog", "enter into destination");

        // Starts at 0 rather than -1, so after a miss matchedIndex holds 0.
        matchedIndex = 0;
        boolean destinationFound =false;
        LatLng targetLatitudeLongitude = null;
        int position = 0;
        // The sight line starts at the mean of the buffered GPS altitudes rather than at the
        // single fix.
        double final_altitude = averageElevation();

        // With no GPS update recorded, averageElevation divides 0 by 0 and gives NaN, so until an
        // update arrives this branch supplies the fix's own altitude as the start.
        if(final_altitude == 0 || Double.isNaN(final_altitude) || Double.isInfinite(final_altitude)){
            final_altitude = loc.getAltitude();
        }

        // Shows the start altitude chosen above beside the API height at index 0, the user's own
        // position; averageElevation cleared this text just before.
        elevationText.setText("GPS Elevation:        "+ String.format("%.2f", final_altitude) + "m" +"\n" + "Google Api Elevation: "+ String.format("%.2f", elevationPoints.get(0).getAltitude()) + "m" );


        Log.d("elevations", "final altitude " +final_altitude);
        // Every point gets its line altitude, even after a hit, because the loop does not stop at
        // the first crossing; the destinationFound flag keeps later crossings from replacing it.
        for(int i=0 ; i < elevationPoints.size(); i++){
            double final_elevation = estimateElevation(final_altitude,tiltDegree, elevationPoints.get(i).getDistance());
            elevationPoints.get(i).setLineAltitude(final_elevation);
            Log.d("reqlog", elevationPoints.get(i).getAltitude() + "  "+ final_elevation);

            // Example: start altitude 200 m, pitch 10: at 1.0 km the line is 200 + 0.1763 * 1000 =
            // 376.3 m, so terrain of 400 m there matches. At distance 0 the line equals the start
            // altitude, so a start point whose API height exceeds it matches at index 0.
            if(!destinationFound && elevationPoints.get(i).getAltitude()  > final_elevation) {
                position = i;
                matchedIndex = i;
                Log.d("reqlog", "position match  " + position + " "+elevationPoints.get(i).getLocation());
                destinationFound = true;
            }
        }

        // position is only meaningful once the flag is set, so both conditions guard the lookup.
        if(elevationPoints.size() >0 && destinationFound ){
            targetLatitudeLongitude = elevationPoints.get(position).getLocation();
            // Here retreiving latitude and longitude for destination.
        }




        return targetLatitudeLongitude;
    }

    /**
     * Averages only the non-zero slots of the ring buffer. Example: readings 100, 110 and 120 with
     * seven empty slots give 330 / 3 = 110 m; an altitude of exactly 0 is also treated as empty,
     * and ten empty slots give 0 / 0 = NaN.
     */
    private double averageElevation() {

        double avg_elevation = 0;
        double sum = 0;
        int zeros =0;

        // Clears the elevation label; findDestination writes it again right after calling this.
        elevationText.setText("");
        for(int i = 0 ; i <10 ; i++){
            Log.d("elevations","elv"+i+" "+elevations[i]);
            sum += elevations[i];

            if(elevations[i] == 0){
                zeros++;
            }

         }

        // The divisor counts filled slots; with none filled the double division yields NaN rather
        // than throwing.
        avg_elevation = sum/(10-zeros);
        return avg_elevation;
    }

    /**
     * Replaces the content of the frame container with a RouteFragment built from the sampled
     * list, the hit, both angles, the hit index and the intent's start coordinates; adding it to
     * the back stack lets onBackPressed pop it.
     */
    private void showDestination(LatLng destLatLng, double tiltDegree, double azimuth, int position) {
        Log.d("onDestinationFound", destLatLng.toString());
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        RouteFragment routeFragment = new RouteFragment(CameraRouteFinder.this,elevationPoints,destLatLng,azimuth,tiltDegree,position,startLatitude,startLongitude);
        transaction.replace(R.id.frame, routeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openCamera() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            Log.e(TAG, "is camera open");
            try {
                // Always takes the first id the manager lists and the first SurfaceTexture output
                // size, with no check of lens direction or aspect ratio.
                cameraId = cameraManager.getCameraIdList()[0];
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // This size becomes the SurfaceTexture's buffer size in createCameraPreview.
                previewSize = streamConfigurationMap.getOutputSizes(SurfaceTexture.class)[0];
                // Check runtime permissions

                // The camera needs its own permission; the others are asked for only when none of
                // them is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    //Reqest runtime permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    // Returns without opening; the answer comes back to onRequestPermissionsResult
                    // under request code 200, where a denied camera finishes the activity.
                    return;
                }
                // No handler is passed, so cameraStateCallback runs on this thread's looper, the
                // main thread when called from onResume or the surface listener.
                cameraManager.openCamera(cameraId, cameraStateCallback, null);
            } catch (CameraAccessException e) {
                // A CameraAccessException is only logged; the preview stays empty until the next
                // onResume calls openCamera again.
                e.printStackTrace();

            }
            Log.e(TAG, "openCamera X");
        }
    }

    /**
     * onResume calls this before opening the camera, so backgroundHandler exists by the time a
     * session is configured.
     */
    protected void startBackgroundThread(){
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets already queued messages run, and join blocks the caller until the thread
     * ends; backgroundThread is dereferenced without a check, so startBackgroundThread must have
     * run first.
     */
    protected  void stopBackgroundThread(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds high-quality chromatic aberration correction to the shared preview builder and
     * resubmits it as the repeating request; settings already on the builder, such as the control
     * mode, stay in effect.
     */
    protected void updateAberrationPreview() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == cameraDevice) {
                Log.e(TAG, "updatePreview error, return");
            }
            previewRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE, CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
            try {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the control mode to auto on the same builder and restarts the repeating preview;
     * applyCaptureSetting later overrides this mode.
     */
    protected void updateAutoPreview() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == cameraDevice) {
                Log.e(TAG, "updatePreview error, return");
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            try {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the system details page for this package so the user can grant permissions that were
     * permanently denied.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);

    }
    /**
     * Asks for storage, location, camera and internet together through Dexter; when any is refused
     * for good it offers the settings page, and when all are granted nothing more happens here.
     */
    private void requestPermissions(){
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                if (report.areAllPermissionsGranted()) {
                    // proceed with app
                } else if (report.isAnyPermissionPermanentlyDenied()) {
                    showPermissionDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continuing the token shows the system prompt again instead of explaining first.
                permissionToken.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {

            }
        }).check();
    }

    /**
     * Angle in degrees the compass image was last animated to, used as the start of the next
     * animation.
     */
    double compassRotation = 0;

    void showHelpDialog(){
        SpannableString string = new SpannableString(getResources().getString(R.string.cameraroutefinder_help));
        Drawable d = getResources().getDrawable(R.drawable.ic_plus_help);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The help text must contain the four-character marker @111, which this span replaces with
        // the drawable on screen; if the marker is missing, indexOf returns -1 and setSpan
        // receives a negative start.
        string.setSpan(span, string.toString().indexOf("@111"), string.toString().indexOf("@111")+ 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        InfoDialog dialog = new InfoDialog(this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setNotShowAgainOptionEnabled(11)
                .setNotShowAgainOptionChecked(false)
                .setTopTitle(getResources().getString(R.string.crf_title))
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
                .setMessage(string);
        dialog.show();
    }

    /**
     * Animates the compass from its previous angle to the new one over one second about its centre
     * and keeps the end pose; both angles are truncated to whole degrees, and each sensor event
     * starts a new animation from the stored angle.
     */
    private void rotateCompass(double rotationAngle){
        Animation an = new RotateAnimation((int)compassRotation, (int)rotationAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        compassRotation = rotationAngle;
        an.setDuration(1000);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        compassImage.startAnimation(an);
    }

    /**
     * Mirrors an angle and maps it into 0 to 359: 30 gives 330, -30 gives 390 % 360 = 30, 0 gives
     * 360 % 360 = 0, and 180 and -180 both give 180.
     */
    private double invertAzimuth(double azimuth){
        return (360.0 - azimuth) % 360;
    }

    /**
     * Makes the list visible when the slide-in starts so it is drawn during the animation; the
     * adapter's selectLast is called at the start and selectCurrent at the end.
     */
    private void showEffectsPanel(){
        Animation leftToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        leftToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
               effectAdapter.selectLast();
               effectsList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effectAdapter.selectCurrent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectsList.startAnimation(leftToRightAnimation);
    }
    /**
     * Hides the list only when the slide-out ends, so it stays on screen while it animates away.
     */
    private void hideEffectsPanel(){
        Animation leftToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        leftToRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effectsList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectsList.startAnimation(leftToRightAnimation);
    }



    /**
     * Looks up the angle bar row for the bearing minus 90 on a background thread, then scrolls on
     * the main thread. Example: bearing 120 gives 30, found at index 360 - 30 = 330; since bearing
     * lies within -180 to 180, the value lies within -270 to 90 and is always in the list.
     */
    private void scrollAngleBar(double newBearing){
        new AsyncTask<Void,Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return angleList.indexOf((int)(newBearing-90));
            }

            @Override
            protected void onPostExecute(final Integer position) {
                super.onPostExecute(position);
                angleBar.smoothScrollToPosition(position);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();

    }

    /**
     * Offers the app settings page after a permanent denial; Cancel only closes the dialog.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.NeedPermissions));
        builder.setMessage(getString(R.string.needspermission));
        builder.setPositiveButton(getString(R.string.GOTOSETTINGS), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Used when no location has been cached yet; without either location permission on Android 6
     * and later it shows a toast and restores the capture button instead of querying.
     */
    private void fetchLastLocation(double azimuth,double bearing){
        Log.d("mapsactivity","setMyLastLocation: excecute, and get last location");

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(CameraRouteFinder.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {

            Toast.makeText(this, "Permissions Required to use this feature", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            takePictureButton.setVisibility(View.VISIBLE);
            return;
        }

        // Registering against this activity removes the listener when the activity stops.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if(location!=null){
                    // Caching the fix lets later captures skip the fused lookup.
                    lastLocation = location;
                    requestElevations(azimuth,bearing, location);
                } else {
                    // No position to search from: the capture button comes back for another try.
                    progressBar.setVisibility(View.GONE);
                    takePictureButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The default language is set before the base class's onCreate so it is in place when that
        // runs.
        setDefaultLanguage(Locale.ENGLISH);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_routefinder);

        progressBar = findViewById(R.id.progressBar);

        startLatitude = getIntent().getDoubleExtra("lat",0);
        startLongitude = getIntent().getDoubleExtra("long",0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.crf_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        elevationText = (TextView) findViewById(R.id.txt_elevations);
        // Every slot starts at 0, the value averageElevation treats as empty, so the average
        // covers only readings taken by this instance.
        elevations[0] = 0;
        elevations[1] = 0;
        elevations[2] = 0;
        elevations[3] = 0;
        elevations[4] = 0;
        elevations[5] = 0;
        elevations[6] = 0;
        elevations[7] = 0;
        elevations[8] = 0;
        elevations[9] = 0;



        // request permissions
        requestPermissions();

        // effects
        effectsButton = (TextView) findViewById(R.id.btn_effects);
        // Toggles the effects panel according to its current visibility.
        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(effectsList.getVisibility() == View.VISIBLE){
                    hideEffectsPanel();
                } else {
                    showEffectsPanel();
                }

            }
        });
        // initialise effects list
        effectsList = (RecyclerView) findViewById(R.id.rv_effects);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(layoutManager);
        // The adapter is created only on Lollipop and later because its items hold camera2
        // CaptureRequest keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            effectAdapter = new EffectsAdapter(this, buildEffectList());
            effectsList.setAdapter(effectAdapter);
        }
        final TextView tv = (TextView) findViewById(R.id.textview);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationSensor != null) {
            // The listener is not unregistered in onPause, so the compass and angle bar keep
            // receiving events until onDestroy.
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Toast.makeText(getApplicationContext(),"Sensor for Step Counter Not Found",Toast.LENGTH_LONG).show();
        }
        compassImage = (ImageView) findViewById(R.id.img_compass);
        // setup camera view
        cameraTexture = (TextureView) findViewById(R.id.texture);
        // Java assert statements are normally disabled on Android, so these checks do not stop a
        // missing view.
        assert cameraTexture != null;
        cameraTexture.setSurfaceTextureListener(surfaceListener);
        takePictureButton = (Button) findViewById(R.id.btn_takepicture);
        assert takePictureButton != null;
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The elevation request needs the network, so nothing starts while offline.
                if (NetworkUtils.isOnline(CameraRouteFinder.this)){

                    takePictureButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Both fields are adjusted in place and the next sensor event overwrites them,
                    // so the adjustment applies to this request only. Example: an azimuth of 45
                    // becomes a direction of 315, and a bearing of 100 becomes a pitch of 10.
                    azimuth = invertAzimuth(azimuth);
                    bearing = bearing - 90; // 90 degree offset
                    Log.d("direction", "Azimuth " + azimuth);
                    // A location from GPS updates or from an earlier fused lookup is reused as is;
                    // the fused provider is asked only when none exists.
                    if(lastLocation == null){
                        fetchLastLocation(azimuth,bearing);
                    } else{
                        requestElevations(azimuth,bearing,lastLocation);
                    }
                }
                else Toast.makeText(getApplicationContext(),"Please connect with internet",Toast.LENGTH_SHORT).show();
            }
        });
        // setup angle bar
        angleBar = (RecyclerView) findViewById(R.id.rv_angle_bar);
        LinearLayoutManager angleLayout = new LinearLayoutManager(this);
        angleLayout.setOrientation(LinearLayoutManager.VERTICAL);
        angleLayoutManager = new SmoothLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        angleBar.setLayoutManager(angleLayoutManager);
        angleList = angleList();
        Log.d("AngleListSize",""+angleList.size());
        angleAdapter = new AngleAdapter(angleList);
        angleBar.setAdapter(angleAdapter);
        // Index 360 holds angle 0, so the bar starts centred on zero.
        angleBar.scrollToPosition(360);
        angleLayoutManager.setSpeedPerInch(100);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // The snap helper settles the bar so one row ends centred after a scroll or fling.
        snapHelper.attachToRecyclerView(angleBar);
        showHelpDialog();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // GPS updates need fine location, so they are skipped when either permission is denied.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||  (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // GPS fixes every 2000 ms with no minimum distance feed onLocationChanged and its altitude
        // buffer; this call comes last so the permission check's early return skips only it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 00.00f, this);
    }

    TextView effectsButton;

    /**
     * Widens each float to double; a null array gives null.
     */
    private double[] toDoubleArray(float [] old){
        if (old == null) {
            return null;
        }
        double [] n = new double[old.length];
        for (int i=0; i<old.length; i++) {
            n[i] =  old[i];
        }
        return n;
    }



    // Computes the point reached from the start location along the given bearing after the given distance in km.
    private LatLng destinationPoint(Location initialLocation, double bearing, double distanceM) {
        // Angular distance in radians: 0.1 km / 6371 km is about 0.0000157 rad, roughly 0.0009
        // degrees of arc.
        double deltaRad = distanceM / 6371; // divide by earth's radius in km
        double lat = toRadians(initialLocation.getLatitude());
        // Longitude stays in degrees because it is only added to the degree offset computed below.
        double lng = initialLocation.getLongitude();
        double theta = toRadians(bearing);


        Log.d("findActualLatLng","current lat "+lat+ "current lng "+ lng);
        Log.d("findActualLatLng","distance "+distanceM);
        Log.d("findActualLatLng","delta "+deltaRad);
        Log.d("findActualLatLng","bearing "+bearing);

        double a = Math.sin(lat);
        double b = Math.cos(deltaRad);
        double c = Math.cos(lat);
        double d = Math.sin(deltaRad);
        double e = Math.cos(theta);

        Log.d("findActualLatLng","a: "+a+"\nb: "+b+"\nc: "+c+"\nd: "+d+"\ne: "+e);

        // Sine of the new latitude by the spherical law of cosines, sin φ1 cos δ + cos φ1 sin δ
        // cos θ. Example: from the equator heading north (θ = 0) for 0.1 km this reduces to sin δ,
        // so the latitude becomes about 0.0009 degrees.
        double finalE = a*b + c*d*e;
        Log.d("findActualLatLng","finaly "+finalE);

        double final_lat = Math.toDegrees(Math.asin(finalE));

        Log.d("findActualLatLng","Math.asin " + final_lat);

        // East-west component; with θ = 0 its sine is 0, so atan2 gives 0 and the longitude is
        // unchanged.
        double val = Math.sin(theta) * Math.sin(deltaRad) * Math.cos(lat);
        double anotherVal = Math.cos(deltaRad) - Math.sin(lat) * Math.sin(toRadians(final_lat));

        // atan2 keeps the longitude change in the correct quadrant, and the change is added to the
        // start longitude in degrees.
        double final_lng = lng + Math.toDegrees(Math.atan2(val, anotherVal));


        return new LatLng(final_lat, final_lng);

    }

    /**
     * Computes the line altitude in metres as current altitude plus or minus tan(|pitch|) times
     * the distance, which is in km and so taken times 1000. For example, a pitch of 30 gives
     * 0.577 * 100 = 57.7 m added per 0.1 km.
     */
    private double estimateElevation(double currentElevation, double calculatedPitch, double distance){


        double elevation;

        // Pitch exactly 0 takes the else branch, where tan(0) = 0 leaves the line flat; a negative
        // pitch slopes it down, for example -10 at 2 km gives 2000 * 0.1763 = 352.7 m below the
        // start.
        if(calculatedPitch > 0){
            elevation = currentElevation + Math.tan(toRadians(Math.abs(calculatedPitch))) * distance * 1000;
        } else {
            elevation = currentElevation - Math.tan(toRadians(Math.abs(calculatedPitch))) * distance * 1000;
        }
        Log.d("findEstimatedElevation", "currentElevation "+currentElevation+ " elev_distance "+distance+" elev "+elevation+" pitch calculated "+calculatedPitch);
        return  elevation;
    }


    /**
     * Builds the sampled route and sends one elevation request; the method returns at once, and
     * the outcome arrives later through the Volley listeners, which drive findDestination and the
     * UI.
     */
    private List<RoutePoint> requestElevations(double direction, double pitch, Location loc)
    {
        elevationPoints = new ArrayList<>();
        String url;
        String routePath = String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude());
        // Index 0 is the user's position at distance 0; the loop's first step is also at distance
        // 0, so indices 0 and 1 hold the same location and 401 points go into the request.
        RoutePoint point = new RoutePoint();

        point.setLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
        point.setDistance(0);

        elevationPoints.add(point);

        Log.d("estemated ", "current lat "+loc.getLatitude()+ "current lng "+ loc.getLongitude());

        for (int i = 0; i < 400; i++) {
            RoutePoint p = new RoutePoint();
            LatLng latlng = destinationPoint(loc, direction, (elevationIndexSpace*i));

            Log.d("estemated ", latlng.toString());

            p.setLocation(latlng);
            p.setDistance((elevationIndexSpace*i));
            Log.d("estemated", "distance " + (elevationIndexSpace*i));
            // Each point is appended as lat,lng with pipes between points, the format of the
            // elevation endpoint's locations parameter.
            routePath = routePath + "|" + String.valueOf(latlng.latitude) + "," + String.valueOf(latlng.longitude);
            elevationPoints.add(p);
        }


        // The host is a setting (system property elevation.host), the real API by default.
        url = System.getProperty("elevation.host", "https://maps.googleapis.com") + "/maps/api/elevation/json?locations="
                + routePath + "&key="+ApiKeys.keyPrefix+ApiKeys.apiKeyPart1+ApiKeys.apiKeyPart2;

        Log.d("url", url);

        // Volley delivers both listeners on the main thread, which is why they touch views
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.v( "Response:%n %s", response.toString());
                            JSONArray resultArray = response.getJSONArray("results");

                            // Results are matched to points by position, relying on the response
                            // listing them in request order.
                            for(int i=0 ; i < resultArray.length(); i++){
                                JSONObject object = resultArray.getJSONObject(i);
                                double elevation = object.getDouble("elevation");
                                elevationPoints.get(i).setAltitude(elevation);
                            }

                            Log.d("elev_list size", ""+elevationPoints.size());

                            // Pitch goes first and direction second, the order findDestination
                            // declares.
                            LatLng destination = findDestination(pitch,direction,loc,elevationPoints);


                            if(destination == null){
                                takePictureButton.setVisibility(View.VISIBLE);
                                new InfoDialog(CameraRouteFinder.this, R.style.EditTextTintThemee)
                                        .setTopColorRes(R.color.colorPrimaryDark)
                                        .setIcon(R.drawable.ic_camera_navigation)
                                        .setTitle(R.string.destinationnotfound)
                                        .setTopTitleColor(getResources().getColor(R.color.black))
                                        .setMessageRes(R.string.tryfocusplace)
                                        .show();
                            } else  {
                                // The capture button stays hidden while the route is shown;
                                // onBackPressed restores it.
                                showDestination(destination,pitch,direction,matchedIndex);
                            }



                        } catch (Exception e){
                            e.printStackTrace();
                            // Any JSON or list lookup error lands here and brings the capture
                            // button back.
                            takePictureButton.setVisibility(View.VISIBLE);
                        }

                        // The progress bar is hidden after both success and parse failure. The
                        // capture button is made visible again when no destination is found or the
                        // response could not be read.
                        progressBar.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures restore the capture button so the user can try again.
                Log.e("Error: ", String.valueOf(error.getMessage()));
                progressBar.setVisibility(View.GONE);
                takePictureButton.setVisibility(View.VISIBLE);
            }
        });


        // The queue is created on first use and kept for later captures; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);



        // Always null; callers must rely on the callbacks, not on the return value.
        return null;
    }




    /**
     * After a capture it is attached to completes, the preview session is rebuilt from scratch.
     */
    CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            createCameraPreview();
        }
    };


    /**
     * Three lists are filled in parallel and joined by index, so entry i of names, keys and values
     * forms one item; an entry added to one list needs the same index in the other two. Items 0 to
     * 8 use CONTROL_EFFECT_MODE and items 9 to 19 use CONTROL_SCENE_MODE.
     */
    public List<EffectItem> buildEffectList(){
        List<EffectItem> effects = new ArrayList<EffectItem>();
        List<String> effectNames = new ArrayList<String>();

        effectNames.add(0, "Regular");
        effectNames.add(1, "AQUA");
        effectNames.add(2, "BLACKBOARD");
        effectNames.add(3, "MONO");
        effectNames.add(4, "NEGATIVE");
        effectNames.add(5, "POSTERIZE");
        effectNames.add(6, "SEPIA");
        effectNames.add(7, "SOLARIZE");
        effectNames.add(8, "WHITEBOARD");
        effectNames.add(9, "NIGHT");
        effectNames.add(10, "PARTY");
        effectNames.add(11, "SNOW");
        effectNames.add(12, "SPORTS");
        effectNames.add(13, "STEADYPHOTO");
        effectNames.add(14, "SUNSET");
        effectNames.add(15, "THEATRE");
        effectNames.add(16, "HDR");
        effectNames.add(17, "FIREWORKS");
        effectNames.add(18, "BEACH");
        effectNames.add(19, "CANDLELIGHT");



        List<CaptureRequest.Key<Integer>> effectKeys = new ArrayList<CaptureRequest.Key<Integer>>();

        effectKeys.add(0, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(1, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(2, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(3, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(4, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(5, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(6, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(7, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(8, CaptureRequest.CONTROL_EFFECT_MODE);
        effectKeys.add(9, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(10, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(11, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(12, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(13, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(14, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(15, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(16, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(17, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(18, CaptureRequest.CONTROL_SCENE_MODE);
        effectKeys.add(19, CaptureRequest.CONTROL_SCENE_MODE);


        List<Integer> effectValues = new ArrayList<Integer>();

        effectValues.add(0, CaptureRequest.CONTROL_EFFECT_MODE_OFF);//Regular
        effectValues.add(1, CaptureRequest.CONTROL_EFFECT_MODE_AQUA);//AQUA
        effectValues.add(2, CaptureRequest.CONTROL_EFFECT_MODE_BLACKBOARD);//BLACKBOARD
        effectValues.add(3, CaptureRequest.CONTROL_EFFECT_MODE_MONO);//MONO
        effectValues.add(4, CaptureRequest.CONTROL_EFFECT_MODE_NEGATIVE);//NEGATIVE
        effectValues.add(5, CaptureRequest.CONTROL_EFFECT_MODE_POSTERIZE);//POSTERIZE
        effectValues.add(6, CaptureRequest.CONTROL_EFFECT_MODE_SEPIA);//SEPIA
        effectValues.add(7, CaptureRequest.CONTROL_EFFECT_MODE_SOLARIZE);//SOLARIZE
        effectValues.add(8, CaptureRequest.CONTROL_EFFECT_MODE_WHITEBOARD);//WHITEBOARD
        effectValues.add(9, CaptureRequest.CONTROL_SCENE_MODE_NIGHT);//NIGHT
        effectValues.add(10, CaptureRequest.CONTROL_SCENE_MODE_PARTY);//PARTY
        effectValues.add(11, CaptureRequest.CONTROL_SCENE_MODE_SNOW);//SNOW
        effectValues.add(12, CaptureRequest.CONTROL_SCENE_MODE_SPORTS);//SPORTS
        effectValues.add(13, CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO);//STEADYPHOTO
        effectValues.add(14, CaptureRequest.CONTROL_SCENE_MODE_SUNSET);//SUNSET
        effectValues.add(15, CaptureRequest.CONTROL_SCENE_MODE_THEATRE);//THEATRE
        effectValues.add(16, CaptureRequest.CONTROL_SCENE_MODE_HDR);//HDR
        effectValues.add(17, CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS);//FIREWORKS
        effectValues.add(18, CaptureRequest.CONTROL_SCENE_MODE_BEACH);//BEACH
        effectValues.add(19, CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT);//CANDLELIGHT


        // The loop runs over the name list, so its size, 20, sets the number of items.
        for(int i = 0 ; i < effectNames.size() ; i++){
            EffectItem item = new EffectItem();

            item.setName(effectNames.get(i));
            item.setKey(effectKeys.get(i));
            item.setValue(effectValues.get(i));

            effects.add(item);
        }

        return effects;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves like Back, which pops a shown route before leaving.
        switch (item.getItemId()){
            case android.R.id.home:{
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and later requests set up: the sensor listener, GPS updates, the
        // Volley queue and the camera.
        super.onDestroy();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
        if (requestQueue != null) requestQueue.stop();
        closeCamera();
    }

    /**
     * Each resource is closed only if present and then nulled, so a second call does nothing.
     */
    private void closeCamera(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a route shown, Back removes it, clears the elevation label and brings the capture
        // button back; otherwise the activity handles Back normally.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            elevationText.setText("");
            takePictureButton.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        // onResume opens the camera again.
        closeCamera();
        // stopBackgroundThread blocks until the handler thread has ended.
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // The thread starts before the camera opens so backgroundHandler exists when onConfigured
        // sends the first repeating request.
        startBackgroundThread();
        if (cameraTexture.isAvailable()) {
            openCamera();
        } else {
            // If the surface is not ready yet, the listener opens the camera once it becomes
            // available.
            cameraTexture.setSurfaceTextureListener(surfaceListener);
        }
    }

    Location lastLocation = null;

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the cached location used by the next capture and adds its altitude to
        // the ring buffer.
        lastLocation = location;
        recordAltitude(location.getAltitude());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.d("accuracy",location.getVerticalAccuracyMeters()+ "m");
        }

        Log.d("altitude",location.getAltitude()+ "m");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 200 is the request from openCamera, whose first permission is CAMERA; only that
        // result is checked, and a denial ends the activity.
        if(requestCode == 200){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                Toast.makeText(this,"You can't use this app without granting permission", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        float rawRotationVector[] = event.values.clone();
        // Widened to double so the normalisation and trigonometry below run in double precision.
        double[] normalizedRotationVector = toDoubleArray(rawRotationVector);
        // Normalises the rotation vector to a unit quaternion before deriving angles. Android sends
        // x, y, z, w at 0 to 3, and the formulas below read them in that order as qw, qx, qy, qz;
        // if sq is zero every component becomes NaN and so do bearing and azimuth.
        double sq = Math.sqrt(normalizedRotationVector[0] * normalizedRotationVector[0]
                + normalizedRotationVector[1]
                * normalizedRotationVector[1] + normalizedRotationVector[2]
                * normalizedRotationVector[2] + normalizedRotationVector[3]
                * normalizedRotationVector[3]);

        // Example: raw components 0, 0, 0.6, 0.6 have norm 0.8485 and become 0, 0, 0.7071, 0.7071.
        normalizedRotationVector[0] /= sq;
        normalizedRotationVector[1] /= sq;
        normalizedRotationVector[2] /= sq;
        normalizedRotationVector[3] /= sq;

        double qw = normalizedRotationVector[0]; // Android's x component is on 0 index
        double qx = normalizedRotationVector[1]; // Android's y component is on 1 index
        double qy = normalizedRotationVector[2]; // Android's z component is on 2 index
        double qz = normalizedRotationVector[3]; // Android's scalar (w) component is on 3 index

        // yaw function
        bearing = Math.atan2(2.0 * (qw * qz + qx * qy), 1.0 - 2.0 * (qw * qw + qx * qx));
        // Converted to degrees, so bearing ranges from -180 to 180.
        bearing = Math.toDegrees(bearing);

        // The bar is scrolled on every sensor event using the unadjusted bearing.
        scrollAngleBar(bearing);


        double r13 = 2 * (qz * qx - qy * qw);
        double pitch = (Math.abs(r13)>=1 ? Math.copySign(Math.PI / 2.0, r13) : Math.asin(r13));


        // Same atan2 form using the products qw qx + qy qz; the result in degrees drives the
        // compass and, inverted, becomes the search direction.
        azimuth = Math.atan2(2.0 * (qw * qx + qy * qz), 1.0 - 2.0 * (qx * qx + qy * qy));
        azimuth = Math.toDegrees(azimuth);

        // The compass turns by the raw angle; only the capture click inverts it.
        rotateCompass(azimuth);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Writes each altitude into the current slot and advances the index, wrapping from 9 back to
     * 0, so the buffer holds the ten most recent readings. Example: the 12th reading lands in slot
     * 1, replacing the 2nd.
     */
    public void recordAltitude(double alt){
        switch(elevationIndex){
            case 0:
                elevations[0] = alt;
                elevationIndex = 1;
                break;
            case 1:
                elevations[1] = alt;
                elevationIndex = 2;
                break;
            case 2:
                elevations[2] = alt;
                elevationIndex = 3;
                break;
            case 3:
                elevations[3] = alt;
                elevationIndex = 4;
                break;
            case 4:
                elevations[4] = alt;
                elevationIndex = 5;
                break;
            case 5:
                elevations[5] = alt;
                elevationIndex = 6;
                break;
            case 6:
                elevations[6] = alt;
                elevationIndex = 7;
                break;
            case 7:
                elevations[7] = alt;
                elevationIndex = 8;
                break;
            case 8:
                elevations[8] = alt;
                elevationIndex = 9;
                break;
            case 9:
                elevations[9] = alt;
                elevationIndex = 0;
                break;
            // elevationIndex never leaves 0 to 9, so this branch is not reached.
            default:
                break;

        }

    }


    /**
     * Applies one item from the effects list to the live preview. A scene key switches the control
     * mode to scene mode and then sets the scene, leaving any earlier effect value on the builder;
     * an effect key first disables scenes and resubmits, then sets the effect. Example: choosing
     * SEPIA then NIGHT keeps the sepia effect mode in the builder while NIGHT is the scene.
     */
    public void applyCaptureSetting(CaptureRequest.Key<Integer> key, int value) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == cameraDevice) {
                Log.e(TAG, "updatePreview error, return");
            }
            // Keys are compared by reference against the constant, which matches because
            // buildEffectList stores that same constant.
            if (key == CaptureRequest.CONTROL_SCENE_MODE) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
            } else {
                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                previewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_DISABLED);
                try {
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            null, backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
            previewRequestBuilder.set(key, value);

            try {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                        null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            // Checks the value alone, not the key; for the Regular item it disables scenes again
            // after turning the effect off and sends the request a third time.
            if (value == CaptureRequest.CONTROL_EFFECT_MODE_OFF) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                previewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_DISABLED);
                try {
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            null, backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Index of the first point where terrain rises above the sight line; -1 only until the first
     * findDestination call, which sets it to 0 or to the hit.
     */
    int matchedIndex=-1;

    /**
     * Must run after cameraDevice is set and the TextureView's surface exists; onOpened calls it,
     * and it replaces both previewRequestBuilder and captureSession, which all the update methods
     * share.
     */
    protected void createCameraPreview() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                SurfaceTexture texture = cameraTexture.getSurfaceTexture();
                assert texture != null;
                // The buffer takes the camera's chosen output size, not the view's size.
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                Surface surface = new Surface(texture);
                previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewRequestBuilder.addTarget(surface);

                cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // The device may have been closed by onPause while the session was
                        // configuring; in that case the session is not kept.
                        if(null == cameraDevice){
                            return;
                        }
                        captureSession = session;
                        // The two updates run in this order on the same builder, so the final
                        // repeating request carries both auto mode and high-quality aberration
                        // correction.
                        updateAutoPreview();
                        updateAberrationPreview();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {

                    }
                }, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
