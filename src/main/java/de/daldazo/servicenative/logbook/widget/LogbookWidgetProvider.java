/*
 * Forwards widget updates to LogbookService: onReceive remembers the broadcast intent while the
 * base class dispatches it, and onUpdate starts the service with the update-only flag copied from
 * that intent, true when the extra is absent.
 */
package de.daldazo.servicenative.logbook.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.service.LogbookService;

public class LogbookWidgetProvider extends AppWidgetProvider implements
        LogbookConstants {

    // The intent currently being handled, so onUpdate can read its extras
    private Intent mLastIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before super.onReceive because that call runs onUpdate directly, which reads this
        // field; it is cleared again afterwards.
        mLastIntent = intent;
        super.onReceive(context, intent);
        mLastIntent = null;
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager am, int[] ids) {
        Intent i = new Intent(ctx, LogbookService.class);
        i.putExtra(KEY_WIDGET_UPDATE_ONLY,
                mLastIntent.getBooleanExtra(KEY_WIDGET_UPDATE_ONLY, true));
        ctx.startService(i);
    }
}
