/*
 * All state is static: mSerialPortTools and status persist across calls until ClosePrinter or a
 * test resets them.
 */
package android.printer;

import android.graphics.Bitmap;

/**
 * Stand-in for the terminal's printer SDK, a device on a serial port. It never opens the port:
 * it writes to standard output what the printer would put on paper.
 */
public class PrintTools
{
	/** Non-null while the port is open. */
	public static Object mSerialPortTools;

	/** What CheckPrinterStatus returns: 0, ready, unless a test sets another. */
	public static int status = 0;

	public static boolean OpenPrinter(String port, int baudrate)
	{
		mSerialPortTools = port;
		return true;
	}

	public static void ClosePrinter()
	{
		mSerialPortTools = null;
	}

	public static int CheckPrinterStatus()
	{
		return status;
	}

	public static void InitPrinter()
	{
	}

	public static void OutCnGbk()
	{
	}

	public static void SetLangPage(byte page)
	{
	}

	public static void PrintCodePage(String text, byte page)
	{
		System.out.println(text);
	}

	public static void PrintFeed(int lines)
	{
		for (int i = 0; i < lines; i++)
		{
			System.out.println();
		}
	}

	public static void PrintImage(Bitmap bitmap)
	{
		System.out.println("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
	}
}
