/*
 * Activity whose static helper makes sure the EEPROM emulation file exists, logging whether it was
 * found, created or failed.
 */
package ru.quaralix.common;

import android.app.Activity;

import java.io.File;

/**
 * The launcher activity; at boot ServiceStarter has it check the EEPROM emulation file.
 */
public class MainActivity extends Activity
{
	/**
	 * Creates the EEPROM emulation file, empty and with its folders, when it is missing. The
	 * argument is unused.
	 */
	public static void checkEepromEmul(String any)
	{
		File eeprom = new File(ServiceStarter.getSdCardPath() + "/quaralix/cashboxdata/eeprom");
		if (eeprom.exists())
		{
			GhLogger.addLogString("ma", "EEPROM_EMUL_FOUND");
			return;
		}
		try
		{
			// createNewFile throws when the folder is missing, so the folders come first; any
			// failure is only logged, never thrown.
			eeprom.getParentFile().mkdirs();
			eeprom.createNewFile();
			GhLogger.addLogString("ma", "EEPROM_EMUL_CREATED");
		}
		catch (Exception e)
		{
			GhLogger.addLogString("ma", "EEPROM_EMUL_EXCEPTION: " + e.toString());
		}
	}
}
