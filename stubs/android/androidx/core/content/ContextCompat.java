/*
 * Replacement for androidx.core's ContextCompat, which is served only as an AAR that Maven can't
 * compile against. Only the member that the SDK calls.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * Asks the context whether this process holds the permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
