/*
 * Builds the consent dialog as a non-cancelable bottom sheet that shows cas_consent_layout, starts
 * fully expanded and cannot be dragged. create first tries the Material Components
 * BottomSheetDialog through createMaterial. Any Throwable from that path makes it build
 * FallbackSheetDialog with the same settings instead.
 */
package com.cleversolutions.internal.consent;

import android.app.Dialog;
import android.content.Context;

import com.cleversolutions.ads.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class DialogFactory {
    static Dialog create(Context context) {
        try {
            return DialogFactory.createMaterial(context);
        } catch (Throwable throwable) {
            // Material Components unavailable: use the bundled bottom sheet instead
            FallbackSheetDialog sheetDialog = new FallbackSheetDialog(context);
            sheetDialog.setCancelable(false);
            sheetDialog.dismissWithAnimation = true;
            sheetDialog.setContentView(R.layout.cas_consent_layout);
            sheetDialog.getBehavior().setDraggable(false);
            sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            return sheetDialog;
        }
    }

    private static Dialog createMaterial(Context context) {
        try {
            // Probes for the Material class first, so a missing dependency fails here with
            // ClassNotFoundException before any Material type is constructed.
            Class.forName("com.google.android.material.bottomsheet.BottomSheetDialog");
            BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
            sheetDialog.setCancelable(false);
            sheetDialog.setDismissWithAnimation(true);
            sheetDialog.setContentView(R.layout.cas_consent_layout);
            sheetDialog.getBehavior().setDraggable(false);
            sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            return sheetDialog;
        } catch (Throwable throwable) {
            // Rethrows the original throwable unwrapped, even the checked ClassNotFoundException,
            // so create's catch receives it without a declared throws clause.
            throw DialogFactory.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so t is thrown unchanged; the RuntimeException return
     * type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
