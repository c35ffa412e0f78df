/*
 * Wraps a base context in a copy of its configuration that uses the chosen locale.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Gives a screen a context in the app's chosen language.
 */
public class LanguageUtil {

    public static Context attachBaseContext(Context base, String languageCode) {
        // With no code set, the system language stays in use.
        if (StringUtils.isEmptyOrNull(languageCode)) {
            return base;
        }
        Locale locale = new Locale(languageCode);
        // Copying the configuration leaves the base context's own configuration unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.locale = locale;
        }
        return base.createConfigurationContext(config);
    }
}
