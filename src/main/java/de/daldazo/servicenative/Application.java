/*
 * Startup hook that registers the app-wide activity lifecycle callbacks, then runs
 * TranslatorParser.parse once before any activity is created.
 */
package de.daldazo.servicenative;

import de.daldazo.servicenative.translator.TranslatorParser;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ApplicationCallbacks());

        TranslatorParser.parse(this);
    }
}
