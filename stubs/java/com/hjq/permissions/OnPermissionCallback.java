/* Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the result callback. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never true when at least one of them is denied for good (no rationale to show any more)
     */
    void onDenied(List<String> permissions, boolean never);
}
