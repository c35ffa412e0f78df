/* Stand-in for Play Core's missing-splits check (com.google.android.play.core.missingsplits), which no registry here serves. */
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {
    /** True when required splits are missing and the app was disabled. */
    boolean disableAppIfMissingRequiredSplits();
}
