/*
 * Wraps ContextCompat.getColor, returning a colour resource as a packed ARGB int.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Reads a colour resource.
 */
public class ColorHelper {
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
