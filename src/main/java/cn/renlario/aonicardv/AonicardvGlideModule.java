/*
 * Registers the app's Glide module and turns off manifest parsing, so Glide ignores modules
 * declared in the manifest.
 */
package cn.renlario.aonicardv;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp.
 */
@GlideModule
public final class AonicardvGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
