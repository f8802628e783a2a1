/*
 * Keeps a static registry of service classes, each with the extras to start it with. When a
 * connectivity broadcast arrives and the active network is connected or connecting, it starts
 * every registered service and then empties the registry and disables this receiver component.
 * addService fills the registry ahead of time. onReceive walks its keys and handleService builds
 * and starts one Intent per entry. release runs in a finally block, so the registry is cleared and
 * the receiver disabled even if starting a service throws.
 */
package de.daldazo.servicenative.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityChangedReceiver extends BroadcastReceiver
{

	public static final String WAITING = "Waiting";

	/* service classes and the intent extras to start them with */
	private static JSONObject services = new JSONObject();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and
		// isConnectedOrConnecting also counts a connection still being set up.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		// names() is null for an empty JSONObject. The else branch also runs when offline, and in
		// that case release is skipped, so the registry and the enabled receiver stay as they are
		// until a connected broadcast.
		if (isConnected && services.names() != null) 
		{
			try 
			{
				for (int i = 0; i < services.names().length(); i++) 
				{
					String key = services.names().optString(i);
					handleService(context, key);
				}
			}
			catch (Exception e)
			{
				Log.e("", e.getMessage(), e);
			}
			finally
			{
				// Clearing and disabling even after an exception stops a failing entry from being
				// retried on every later connectivity change.
				release(context);	
			}
		}
		else
		{
			Log.e("", "services.names() == null");
		}
		
	}

	private void handleService(Context context, String service)
	{
		JSONObject jo = services.optJSONObject(service); 
		if(jo != null && jo.names() != null)
		{
			Class<?> cls = null;
			try
			{
				// Fetches the Class stored by addService. A missing entry raises JSONException and
				// a non-Class value raises ClassCastException, and both are only logged.
				cls = (Class<?>) jo.get("cls");
				Intent updateServiceIntent = new Intent(context, cls);

				for(int i=0; i<jo.names().length(); i++)
				{
					String name = jo.names().optString(i);
					// Skips "cls" so only the extras reach the intent. Each value goes in as a
					// string via optString, so an int 5 arrives as "5".
					if(name != null && !name.equals("cls"))
					{
						updateServiceIntent.putExtra(name, jo.optString(name));
					}
				}
				context.startService(updateServiceIntent);
			}
			catch (JSONException e) 
			{
				Log.e("handleService"+cls, ""+e);
			}
			catch (ClassCastException e) 
			{
				Log.e("handleService"+cls, ""+e);
			}
			
		}
		else
		{
			Log.e(service+" handleService", "jo == null || jo.names() == null");
		}
	}

	/**
	 * Clears the pending services and disables this receiver.
	 * 
	 * @param context
	 */
	private void release(Context context)
	{
		// Replaces the whole registry, dropping every pending entry, not just the ones started.
		services = new JSONObject();

		PackageManager pm = context.getPackageManager();
		ComponentName connectivityReceiver = new ComponentName(context, ConnectivityChangedReceiver.class);
		// Once disabled, the component gets no broadcasts until it is enabled again. DONT_KILL_APP
		// keeps the app process alive through the change.
		pm.setComponentEnabledSetting(connectivityReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}



	/************************************************************************
	 **
	 ** static
	 **
	 ************************************************************************/

	public synchronized static void addService(Class<?> cls, JSONObject jo) throws JSONException
	{
		// Writes "cls" into the caller's own object. Because the key is the class name, a second
		// call for the same class replaces the first entry.
		jo.put("cls", cls);
		services.put(cls.getName(), jo);
	}


	public synchronized static JSONObject getService(String serviceClass)
	{
		return services.optJSONObject(serviceClass);
	}


}
