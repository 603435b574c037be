/*
 * Panel that shows the logo drawable at full size, using center crop to fill the area while
 * keeping its aspect ratio and trimming the overflow.
 */
package com.misarel.happyfish.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misarel.happyfish.R;

public class SplashActivityView extends ActivityView {


    private ImageView view;

    @Override
    void init(Context context) {
        view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(R.drawable.logo);
    }

    @Override
    View getView() {
        return view;
    }

    /**
     * switchView looks panels up by this string.
     */
    @Override
    String getName() {
        return "Splash";
    }
}
