/*
 * Base for full-screen panels. Subclasses build their view in init and supply it with a name.
 * Visibility changes go through getView.
 */
package com.misarel.happyfish.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public abstract class ActivityView
{
    abstract void init(Context context);

    abstract View getView();

    abstract String getName();

    public void setVisibility(int visibility)
    {
        getView().setVisibility(visibility);
    }

    /**
     * The default returns false, so the key stays unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }
}
