// Stand-in for Facebook Audience Network's banner AdView (the ad service can't be had here): an
// empty view that never loads an ad, so it takes no room.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
