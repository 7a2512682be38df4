/*
 * Runs one boot and print session by hand: it lists the started services and activities, then
 * opens the printer, prints the text, feeds and closes it.
 */
package ru.quaralix.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import ru.quaralix.cachboxtouch.IrbisPrinterHelper;

/**
 * Runs the app in its host: boots a device of model -Dmodel, then does the native core's part,
 * printing -Dtext. mvn -B test -Dtest=Start -Dmodel=mhr-01-f-3 -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		// Routes android.util.Log, and so GhLogger lines, to the console next to the printed
		// paper.
		ShadowLog.stream = System.out;
		ShadowBuild.setModel(System.getProperty("model", "mhr-01-f-3"));
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Without idling the main looper the boot receiver would not have run and nothing would be
		// listed.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
		{
			System.out.println("started service " + i.getComponent().getClassName());
		}
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
		{
			System.out.println("started activity " + i.getComponent().getClassName());
		}
		// The port is opened before printing and stopped last so it is closed again.
		IrbisPrinterHelper.initPrinter(app);
		IrbisPrinterHelper.printString(System.getProperty("text", "Hello"));
		IrbisPrinterHelper.printFeed();
		IrbisPrinterHelper.stopPrinter();
	}
}
