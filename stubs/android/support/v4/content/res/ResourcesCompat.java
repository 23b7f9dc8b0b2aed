// Stand-in for the Android support library's android.support.v4.content.res.ResourcesCompat (not
// served here): only getDrawable, handing on to Resources.getDrawable with the theme.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    /**
     * Needs API 21 here, unlike the library.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
