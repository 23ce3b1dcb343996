// Stand-in for AndroidX's ActivityCompat (androidx.core.app.ActivityCompat): a small working
// replacement over android.app.Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
