// Stand-in for the AMap maps SDK (MapView): a plain FrameLayout that owns the stand-in AMap and holds its info window; no rendering.
package com.amap.api.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        super(context);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map counts as loaded once it is on screen.
        post(new Runnable() {
            @Override
            public void run() {
                map.loaded();
            }
        });
    }
}
