// Stand-in for the Android support library's android.support.v4.content.ContextCompat (not served
// here): only getDrawable, handing on to Context.getDrawable.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    /**
     * Needs API 21 here, unlike the library.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
