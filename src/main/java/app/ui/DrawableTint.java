package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintInfo;

/**
 * Applies a TintInfo to a drawable, as appcompat does in a member that it keeps to itself.
 */
public final class DrawableTint {
    private DrawableTint() {
    }

    /**
     * The colour the tint list gives for state, in the tint mode (SRC_IN when none is set); with
     * neither set, any colour filter is cleared.
     */
    public static void apply(Drawable drawable, TintInfo tint, int[] state) {
        if (!tint.mHasTintList && !tint.mHasTintMode) {
            drawable.clearColorFilter();
            return;
        }
        ColorStateList tintList = tint.mHasTintList ? tint.mTintList : null;
        PorterDuff.Mode tintMode = tint.mHasTintMode ? tint.mTintMode : PorterDuff.Mode.SRC_IN;
        drawable.setColorFilter(tintList == null || tintMode == null ? null
                : new PorterDuffColorFilter(tintList.getColorForState(state, Color.TRANSPARENT), tintMode));
    }
}
