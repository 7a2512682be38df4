/*
 * Boots a Robolectric app by broadcasting BOOT_COMPLETED and checks which services ServiceStarter
 * starts, in order, and whether it launches F-Droid or creates the EEPROM file, depending on the
 * device model, an installed F-Droid and a nonfisc folder.
 */
package ru.quaralix.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

/** Start-up at boot, reached through the BOOT_COMPLETED broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idling the main looper lets the boot receiver run; the started-service queue is then drained
	 * in start order.
	 */
	private List<String> boot()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
		{
			started.add(i.getComponent().getShortClassName());
		}
		return started;
	}

	private void installFdroid()
	{
		// Installs the package with a MAIN/LAUNCHER activity so a launch intent for it can
		// resolve.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "org.fdroid.fdroid";
		pm.installPackage(info);
		ComponentName main = new ComponentName("org.fdroid.fdroid", "org.fdroid.fdroid.views.main.MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Expected start order; index 2 is the fiscal core, which the nonfisc folder swaps out.
	 */
	private static final List<String> FISCAL = Arrays.asList("ru.quaralix.common.AppBusService",
			"ru.quaralix.common.FrPrintService", "ru.quaralix.common.FrCoreService", "ru.quaralix.common.FrMqttService",
			"ru.quaralix.common.FrHttpService", "ru.quaralix.common.CashboxCoreService");

	@Test
	public void bootStartsTheServicesWithTheFiscalCore()
	{
		assertEquals(FISCAL, boot());
	}

	@Test
	public void nonfiscFolderSwitchesTheCoreService()
	{
		new File(Environment.getExternalStorageDirectory(), "quaralix/cashboxdata/nonfisc").mkdirs();
		List<String> expected = new ArrayList<>(FISCAL);
		expected.set(2, "ru.quaralix.common.NonFiscalFrCoreService");
		assertEquals(expected, boot());
	}

	@Test
	public void listedModelLaunchesFdroidWithItsExtras()
	{
		ShadowBuild.setModel("Neva-01-F-MTS");
		installFdroid();
		boot();
		Intent fdroid = shadowOf(app).getNextStartedActivity();
		assertEquals("org.fdroid.fdroid", fdroid.getComponent().getPackageName());
		assertTrue(fdroid.getBooleanExtra("extraTab", false));
		assertTrue(fdroid.getBooleanExtra("onSystemStart", false));
		// assertEquals on the whole flag set means NEW_TASK is the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fdroid.getFlags());
		// This listed model does not create the EEPROM file; among the tested models only
		// MHR-01-F-3 does.
		assertFalse(eeprom().exists());
	}

	@Test
	public void unlistedModelLaunchesNothing()
	{
		// Same F-Droid install as the listed case, so only the model name keeps the launch from
		// happening.
		ShadowBuild.setModel("meshera-04-f");
		installFdroid();
		boot();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void listedModelWithoutFdroidLaunchesNothingAndStartsTheServices()
	{
		ShadowBuild.setModel("meshera-02-f");
		// A missing F-Droid blocks only the launch; all six services still start.
		assertEquals(FISCAL, boot());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void mhr01f3CreatesTheMissingEepromEmulation()
	{
		ShadowBuild.setModel("MHR-01-F-3");
		boot();
		assertTrue(eeprom().isFile());
		// The file is created empty, with length 0.
		assertEquals(0, eeprom().length());
	}

	private static File eeprom()
	{
		return new File(Environment.getExternalStorageDirectory(), "quaralix/cashboxdata/eeprom");
	}
}
