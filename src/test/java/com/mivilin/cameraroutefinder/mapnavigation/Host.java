package com.mivilin.cameraroutefinder.mapnavigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * What Android does around the app under test: grants permissions, starts the activity an
 * intent names, answers the permission prompt, finds views by their text.
 */
public class Host {

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the permission prompt that was asked for and denies every permission in it. */
    public static void denyPrompt(Activity from) throws ClassNotFoundException {
        Activity prompt = startNext(from);
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        ((androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback) prompt)
                .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The first visible view below root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
