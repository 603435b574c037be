/*
 * Builds a white full-screen container, adds it to the given parent, and fills it with one hidden
 * instance of each listed panel class, keyed by that panel's name. switchView hides the current
 * panel, shows the named one and records it as current. The container swallows touches and, while
 * focused, offers the back key to the current panel. Panels are created by reflection, so each
 * needs an accessible no-argument constructor.
 */
package com.misarel.happyfish.views;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misarel.happyfish.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityViewManager
{
    private Map<String, ActivityView> map;
    private LayoutContainer container;
    private ActivityView currentActivityView;

    public ActivityViewManager( Context context, ViewGroup parent)
    {
        container = new LayoutContainer(this,context);
        parent.addView(container);
        Class[] classes = {
                ContactUsActivityView.class
                ,SplashActivityView.class
        };

        // If a panel fails to construct or init, the exception is logged and the remaining classes
        // are skipped. Panels added before the failure stay in the map and the container.
        try{
            map = new HashMap<String, ActivityView>(classes.length);
            for(Class aclass : classes){
                ActivityView view = (ActivityView)aclass.newInstance();
                view.init(context);
                view.setVisibility(View.INVISIBLE);
                // A duplicate name would replace the earlier map entry, while both views stay in
                // the container.
                map.put(view.getName(),view);
                container.addView(view.getView());
            }
        }catch (Exception e){
            LogUtils.e("Unable to init ActivityViewManager",e);
        }
    }

    public List<ActivityView> getAllViews(){
        return new ArrayList<ActivityView>(map.values());
    }

    public String getCurrentActivityViewName()
    {
        if(currentActivityView != null)
        {
            return currentActivityView.getName();
        }
        return null;
    }

    public ActivityView getCurrentActivityView()
    {
        return currentActivityView;
    }

    /**
     * Asking for the current name only refocuses. For an unknown name the old panel is hidden, but
     * currentActivityView still points to it.
     */
    public void switchView(String name)
    {
        if(currentActivityView != null)
        {
            if(currentActivityView.getName().equals(name))
            {
                container.requestFocus();
                return;
            }else{
                currentActivityView.setVisibility(View.INVISIBLE);
            }
        }

        ActivityView view = map.get(name);
        if(view!=null){
            view.setVisibility(View.VISIBLE);
            currentActivityView = view;
            // Focus lets the container receive key events, which is what makes the back-key
            // routing below work.
            container.requestFocus();
        }
    }

    /**
     * Only the current panel is hidden and it stays recorded as current. A later switchView to
     * that same name just refocuses and does not make it visible again.
     */
    public void hideAllViews(){
        if(currentActivityView != null)
        {
            currentActivityView.setVisibility(View.INVISIBLE);
        }
    }

    static class LayoutContainer extends FrameLayout
    {
        ActivityViewManager manager;
        public LayoutContainer(ActivityViewManager manager, Context context){
            super(context);
            this.manager = manager;
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setBackgroundColor(Color.WHITE);
            // swallow touches so they don't reach views underneath
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // Focus in touch mode is needed for onKeyDown to reach this container after touch
            // input.
            setFocusableInTouchMode(true);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the back key is offered to the panel. If the panel returns false or no panel is
            // current, the FrameLayout default handling applies.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ActivityView activityView = manager.getCurrentActivityView();
                if(activityView != null){
                    return activityView.onKeyDown(keyCode, event);
                }
            }
            return super.onKeyDown(keyCode, event);
        }
    }


}
