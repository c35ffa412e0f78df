/* Stand-in for Play Core's missing-splits check (com.google.android.play.core.missingsplits), which
 * no registry here serves: this build is one whole APK, so no split is ever missing. */
package com.google.android.play.core.missingsplits;

import android.content.Context;

public class MissingSplitsManagerFactory {
    public static MissingSplitsManager create(Context context) {
        return new MissingSplitsManager() {
            @Override
            public boolean disableAppIfMissingRequiredSplits() {
                return false;
            }
        };
    }
}
