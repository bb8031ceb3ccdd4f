// Small replacement for the support library's ContextCompat (served only as an AAR):
// the one member the app calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
