package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns a "data:image/...;base64,..." URI, as stored in placesMarkers.placesicon, into a Bitmap.
 */
public class DataUriDecoder {

    public static Bitmap decodeDataUri(String dataUri) {
        // Decodes everything after the first comma; with no comma, indexOf gives -1 and the whole
        // string is decoded.
        byte[] bytes = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT);
        // Returns null when the bytes are not an image BitmapFactory can read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
