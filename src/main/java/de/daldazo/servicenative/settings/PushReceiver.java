/*
 * On each push broadcast, reads the com.parse.Data string and passes it to JSONObjectHelper, then
 * starts four services in a fixed order: Apiv2SyncService, TipsListUpdateService,
 * ServiceListUpdateService and DealerUpdateService. The payload does not change which services
 * run.
 */
package de.daldazo.servicenative.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.services.Apiv2SyncService;
import de.daldazo.servicenative.services.DealerUpdateService;
import de.daldazo.servicenative.services.ServiceListUpdateService;
import de.daldazo.servicenative.services.TipsListUpdateService;

/**
 * Receives the push notification messages of the application. As soon as a notification is received, the 
 * update services are started.
 *
 */
public class PushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context,Intent intent)
	{
		String jsonStringData=intent.getExtras().getString("com.parse.Data");
		JSONObjectHelper.create(jsonStringData);
		// Each service gets a new explicit intent with no extras, so none of the payload reaches
		// the services.
		Intent serviceIntent = new Intent(context, Apiv2SyncService.class);
		context.startService(serviceIntent);
		serviceIntent = new Intent(context, TipsListUpdateService.class);
		context.startService(serviceIntent);
		serviceIntent = new Intent(context, ServiceListUpdateService.class);
		context.startService(serviceIntent);
		serviceIntent = new Intent(context, DealerUpdateService.class);
		context.startService(serviceIntent);
		Log.e("", "Service Start");
	}
}
