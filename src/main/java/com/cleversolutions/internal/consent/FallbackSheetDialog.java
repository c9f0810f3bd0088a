package com.cleversolutions.internal.consent;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A plain bottom sheet for when Material Components are missing: the content sits at the bottom of
 * the screen, full width.
 */
class FallbackSheetDialog extends Dialog {
    /**
     * Slides the sheet out when it is dismissed.
     */
    boolean dismissWithAnimation;
    private final Behavior behavior = new Behavior();

    FallbackSheetDialog(Context context) {
        super(context);
    }

    Behavior getBehavior() {
        return behavior;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Set in onStart, so dismissWithAnimation must be set before the dialog is shown.
        if (dismissWithAnimation && window != null)
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    final class Behavior {
        /**
         * This sheet is never dragged.
         */
        void setDraggable(boolean draggable) {
        }

        void setState(int state) {
            Window window = getWindow();
            // Uses Material's state constant; every state other than expanded is ignored.
            if (state == BottomSheetBehavior.STATE_EXPANDED && window != null) {
                window.setGravity(Gravity.BOTTOM);
                // Full width and as tall as the content, docked at the bottom of the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
