/*
 * Declares a service used only by starting it: onBind returns null, so binding yields nothing.
 */
package ru.quaralix.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ServiceStarter at boot; its work is done by the app's native core.
 */
public class FrMqttService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
