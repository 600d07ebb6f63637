package com.mivilin.cameraroutefinder.mapnavigation;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

import java.util.List;

/**
 * The camera device as Android runs it: a capture session asked for without a handler reports on
 * the calling thread's looper (Robolectric's needs a handler).
 */
@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
public class DeviceCamera extends ShadowCameraDeviceImpl {

    /**
     * A capture session asked for without a handler reports on a handler for the calling thread's
     * looper; a given handler is passed on unchanged. The caller's thread must have a looper.
     */
    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        super.createCaptureSession(outputs, callback, handler == null ? new Handler(Looper.myLooper()) : handler);
    }
}
