// Stand-in for the Android support library's android.support.v4.util.ArrayMap (not served here):
// a HashMap. The served asymmetricgridview 2.0.1 builds one with the no-argument constructor and
// uses it only through java.util.Map.
package android.support.v4.util;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {

    public ArrayMap() {
        super();
    }
}
