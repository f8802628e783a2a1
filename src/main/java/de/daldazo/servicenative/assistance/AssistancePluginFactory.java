/*
 * Builds the assistance plugin named by a string resource through reflection, using its
 * constructor that takes a Context. Any failure (an unknown class name, a class that isn't an
 * AssistancePlugin, no such constructor) is caught and yields a DefaultAssistancePlugin instead.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;

import de.daldazo.servicenative.R;

public class AssistancePluginFactory {

    public static AssistancePlugin getInstance(Context context) {
        final String plugin = context.getResources().getString(R.string.assistance_plugin_class);

        AssistancePlugin instance;
        try {
            instance = (AssistancePlugin) Class.forName(plugin).getDeclaredConstructor(Context.class).newInstance(context);
        } catch (Throwable t) {
            instance = new DefaultAssistancePlugin(context);
        }

        return instance;
    }

}
