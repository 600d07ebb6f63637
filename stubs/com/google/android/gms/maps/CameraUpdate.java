// Stand-in for Google Maps' CameraUpdate (Google Play services can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, double widthDp, double heightDp);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
