package com.app.tbmukt.component;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window, which gets its touches from
 * MapWrapperLayout. A press that goes down and up inside the view is a click and calls
 * onClickConfirmed; while pressed the view shows the pressed background, when one is given.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        boolean inside = 0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight();
        if (!inside) {
            endPress();
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPress();
                break;
            case MotionEvent.ACTION_UP:
                if (endPress()) {
                    // No marker is handed to this listener, so the callback gets none.
                    onClickConfirmed(view, null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
            default:
                break;
        }
        // Claiming the down keeps the rest of the gesture coming to this view.
        return true;
    }

    private void startPress() {
        pressed = true;
        if (bgDrawablePressed != null) {
            view.setBackground(bgDrawablePressed);
        }
    }

    /**
     * Ends a press; returns whether there was one.
     */
    private boolean endPress() {
        if (!pressed) {
            return false;
        }
        pressed = false;
        if (bgDrawableNormal != null) {
            view.setBackground(bgDrawableNormal);
        }
        return true;
    }

    /**
     * Called when the view was clicked.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
