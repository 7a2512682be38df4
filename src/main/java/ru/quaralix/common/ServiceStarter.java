/*
 * Starts the app's background services when a broadcast arrives. For a fixed list of device models
 * it first opens the launcher activity of a named package in a new task, and for one model it also
 * calls MainActivity.checkEepromEmul. It then starts the bus and print services. The fiscal or
 * non-fiscal core service is chosen by whether a folder exists on external storage. Last, it
 * starts the MQTT, HTTP and cashbox core services.
 */
package ru.quaralix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ServiceStarter extends BroadcastReceiver
{
	public static String getSdCardPath()
	{
		return Environment.getExternalStorageDirectory().toString();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		GhLogger.addLogString("sss","sstarter: I LIVE");
        
        // Comparing in lower case makes the match ignore the case Build.MODEL reports.
        String devModel = Build.MODEL.toLowerCase();
        boolean needInitFdroidClient = false;
        
        // Only this one model also triggers the EEPROM call further down.
        boolean needCheckEeprom = devModel.equals("mhr-01-f-3");
        
        if(devModel.equals("mhr-01-f-3"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("meshera-03-f"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("meshera-02-f"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("meshera-02-f-mts"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("meshera-02-f-ltb"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("mhr-01-f-2"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("neva-01-f"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("neva-01-f-mts"))
        {
        	needInitFdroidClient = true;
        }
        else if(devModel.equals("neva-01-f-ltb"))
        {
        	needInitFdroidClient = true;
        }
       	if(needInitFdroidClient)
       	{
       		// getLaunchIntentForPackage returns null when the package is not installed or has no
       		// launcher activity, and then nothing is opened.
       		Intent fdroidMainIntent=context.getPackageManager().getLaunchIntentForPackage("org.fdroid.fdroid");
            if (fdroidMainIntent != null)
            {        		
            	fdroidMainIntent.putExtra("extraTab", true);
            	fdroidMainIntent.putExtra("onSystemStart", true);
            	// A receiver's context has no activity task, so starting an activity from it needs
            	// FLAG_ACTIVITY_NEW_TASK.
            	fdroidMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(fdroidMainIntent);
            }
       	}
       	if(needCheckEeprom)
       	{
       		MainActivity.checkEepromEmul("");
       	}
        // Each service intent names its class explicitly, so the action string only labels it.
        Intent appBusService = new Intent("ru.quaralix.common.AppBusService");
        appBusService.setClass( context, AppBusService.class );
        context.startService( appBusService );
      
        Intent frPrintService = new Intent("ru.quaralix.common.FrPrintService");
        frPrintService.setClass( context, FrPrintService.class );
        context.startService( frPrintService );
        
        
        // The mere presence of this directory selects the non-fiscal core, and exactly one of the
        // two core services is started per broadcast.
        String corePath = getSdCardPath()+"/quaralix/cashboxdata/nonfisc";
		File corePathFile = new File(corePath);
		if(corePathFile.exists())
		{
			Intent frCoreServiceNonfiscal = new Intent("ru.quaralix.common.NonFiscalFrCoreService");
			frCoreServiceNonfiscal.setClass( context, NonFiscalFrCoreService.class );
			context.startService( frCoreServiceNonfiscal );
			GhLogger.log("ma","START_NONFISCAL");
		}
		else
		{
			Intent frCoreService = new Intent("ru.quaralix.common.FrCoreService");
			frCoreService.setClass( context, FrCoreService.class );
			context.startService( frCoreService );
			GhLogger.log("ma","START_FISCAL");
		}
        
        Intent frMqttService = new Intent("ru.quaralix.common.FrMqttService");
        frMqttService.setClass( context, FrMqttService.class );
        context.startService( frMqttService );
        
        Intent frHttpService = new Intent("ru.quaralix.common.FrHttpService");
        frHttpService.setClass( context, FrHttpService.class );
        context.startService( frHttpService );
        
        Intent cashBoxCoreService = new Intent("ru.quaralix.common.CashboxCoreService");
        cashBoxCoreService.setClass( context, CashboxCoreService.class );
        context.startService( cashBoxCoreService );   		
	}
}
