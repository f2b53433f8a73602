// Stand-in for Google Play services maps (play-services-maps is not served): what the stand-in GoogleMap "draws": each shape owns one child view of the map
// fragment's view (tag = the shape); hiding a shape hides the view, removing it detaches the view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

abstract class MapShape {

    final View view;

    MapShape(View view, boolean visible) {
        this.view = view;
        view.setTag(this);
        show(visible);
    }

    final void show(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    final void detach() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
