// Stand-in for the Android support library's android.support.percent.PercentRelativeLayout (not
// served here): a plain RelativeLayout that layouts can inflate; it reads no percent attributes.
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
