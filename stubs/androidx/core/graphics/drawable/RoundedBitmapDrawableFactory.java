// Stand-in for androidx.core's RoundedBitmapDrawableFactory (not on Maven Central).
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class RoundedBitmapDrawableFactory {
    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(bitmap);
    }
}
