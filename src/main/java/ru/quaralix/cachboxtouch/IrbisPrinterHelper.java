/*
 * Wraps a serial-port printer driver in static calls and builds barcode images as a packed
 * one-bit-per-pixel byte array. initPrinter opens the port, checks its status and sets the
 * language page, and stopPrinter closes it again. getPrinterStatus reports 0 while the driver's
 * port object is still null. Text and image jobs both block the caller for PRINT_TIMEOUT
 * milliseconds after sending.
 */
package ru.quaralix.cachboxtouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.printer.PrintTools;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ru.quaralix.common.GhLogger;

public class IrbisPrinterHelper
{
	/**
	 * Pause in milliseconds after each text or image job; Thread.sleep blocks the calling thread
	 * for this long.
	 */
	private static int PRINT_TIMEOUT = 140;

	private static String targerStr = "";
	
	/**
	 * Writes a JPEG at quality 85 into the ghpic folder on external storage, named by cnt; any
	 * failure is only logged, so printing continues without the copy.
	 */
	private static void saveBitmap(Bitmap bmp, int cnt)
	{
		try
		{
			String targetDir = Environment.getExternalStorageDirectory().toString();
			File file = new File(targetDir + "/ghpic/", "gh_qr_test" + cnt + ".jpg");
			try (OutputStream fOut = new FileOutputStream(file))
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
			}
		}
		catch (Exception e)
		{
			Log.v("GH_TOZED", e.toString());
			return;
		}
	}

	/**
	 * format_ indexes BarcodeFormat.values() before the try, so an out-of-range value throws to
	 * the caller. width_ and height_ are hints to ZXing, and the header records the matrix's
	 * actual size.
	 */
	public static byte[] createQrCode(String targetStr, int width_, int height_, int format_)
	{
		BarcodeFormat barcodeFormat = BarcodeFormat.values()[format_];
		try
		{
			int width = width_;
			int height = height_;
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(targetStr, barcodeFormat, width, height);
			width = bitMatrix.getWidth();
			height = bitMatrix.getHeight();
			Log.v("GH_TOZED_TAGET_SIZE", String.format("%dx%d", width, height));
			int rowByteSize = 0;
			// Round each row up to whole bytes: width 21 is 2 full bytes plus 5 bits, so 3 bytes
			// per row.
			if (width % 8 == 0)
			{
				rowByteSize = (width / 8);
			}
			else
			{
				rowByteSize = (width / 8 + 1);
			}
			// 8-byte header (width, height) followed by 1-bit-per-pixel rows, MSB first
			byte[] arr = new byte[rowByteSize * height + 8];
			Arrays.fill(arr, (byte) 0);
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					if (bitMatrix.get(x, y))
					{
						// Skip the 8 header bytes: with 3-byte rows, x=10, y=1 lands in byte
						// 1*3+8+1=12 with mask 128>>2=0x20.
						int idx = y * rowByteSize + 8 + x / 8;
						arr[idx] |= 128 >> (x % 8);
					}
				}
			}
			// ByteBuffer writes big-endian, so width 21 becomes bytes 00 00 00 15.
			byte[] wbytes = ByteBuffer.allocate(4).putInt(width).array();
			byte[] hbytes = ByteBuffer.allocate(4).putInt(height).array();
			arr[0] = wbytes[0];
			arr[1] = wbytes[1];
			arr[2] = wbytes[2];
			arr[3] = wbytes[3];
			arr[4] = hbytes[0];
			arr[5] = hbytes[1];
			arr[6] = hbytes[2];
			arr[7] = hbytes[3];
			return arr;
		}
		catch (Exception e)
		{
			// On an encode failure the result is only a zeroed header, which reads as a 0x0 image.
			byte[] arr = new byte[8];
			Arrays.fill(arr, (byte) 0);
			GhLogger.addLogString("irb","QR create error: "+e.toString());
			return arr;
		}
	}

	/**
	 * Returns 0 on success and -1 if any driver call or the sleep throws. The language page is set
	 * again before each string, and one line is fed after it.
	 */
	public static int printString(String targetStr_)
	{
		int rtr = 0;		
		GhLogger.addLogString("irb","PRINT_STRING_REQUESTED");		
		targerStr = targetStr_;
		try
		{						
			PrintTools.SetLangPage((byte) 0x0d);
			PrintTools.PrintCodePage(targetStr_, (byte) 0x0d);	
			PrintTools.PrintFeed(1);	
			Thread.sleep(PRINT_TIMEOUT);	
		}
		catch (Exception pex)
		{
			GhLogger.addLogString("irb","PRINT_STRING_EXCEPTION: "+pex.toString());	
			rtr = -1;
		}
		return rtr;
	}

	/**
	 * Feeds 8 lines; any exception is swallowed.
	 */
	public static void printFeed()
	{
		try
		{
			PrintTools.PrintFeed(8);			
		}
		catch (Exception esm)
		{
		}
	}

	public static void initPrinter(Context ctx)
	{
		try
		{
			GhLogger.addLogString("irb","INIT_PRINTER_REQUESTED");				
			// Fixed serial device at 115200 baud.
			boolean printerOpened = PrintTools.OpenPrinter("/dev/ttyS4",115200);
			if (printerOpened)
			{
				// Status values -3, -1 and -2 each close the port again. Only other values
				// initialise the printer and select the same language page that printString uses.
				int mPrinterStatus = PrintTools.CheckPrinterStatus();
				if (-3 == mPrinterStatus)
				{
					Log.i("lxm", "打印机未上电");
					PrintTools.ClosePrinter();
				}
				else if (-1 == mPrinterStatus)
				{
					Log.i("lxm", "打印机缺纸");
					PrintTools.ClosePrinter();
				}
				else if (-2 == mPrinterStatus)
				{
					Log.i("lxm", "打印机过温");
					PrintTools.ClosePrinter();
				}
				else
				{
					PrintTools.InitPrinter();
					PrintTools.OutCnGbk();
					Log.d("wsq", "currentLocale.getLanguage =====ru ");
					PrintTools.SetLangPage((byte) 0x0d);
				}
			}
		}
		catch (Exception epp)
		{
		}
	}

	public static void stopPrinter()
	{
		GhLogger.addLogString("irb","STOP_PRINTER_REQUESTED");				
		// Closes only when the driver holds a port object.
		if (PrintTools.mSerialPortTools != null)
		{
			PrintTools.ClosePrinter();
		}
	}

	public static String getPrinterVersion(String any)
	{
		GhLogger.addLogString("ma","PRINTER_VERSION_REQUESTED");				
		return "IRBIS_PRINTER";
	}

	public static int getPrinterStatus()
	{
		// This value is kept if CheckPrinterStatus throws, so callers then get 0x11.
		int rtr = 0x11;
		try
		{
			if (PrintTools.mSerialPortTools == null)
			{
				GhLogger.addLogString("irb","PRINTER_STATUS_EXEPTION: Принтер еще не открыт");
				return 0;
			}
			rtr = PrintTools.CheckPrinterStatus();
		}
		catch (Exception eps)
		{
			GhLogger.addLogString("irb","PRINTER_STATUS_EXEPTION: "+eps.toString());
		}
		GhLogger.addLogString("irb","PRINTER_STATUS_REQUESTED: "+String.format("%d", rtr));				
		return rtr;
	}

	/**
	 * BitmapFactory expects encoded image bytes such as PNG or JPEG. walkSize is only logged. The
	 * status line calls the driver before printing, and a JPEG copy is saved before PrintImage.
	 */
	public static void printBitMap(Context ctx, byte[] bitmapArray, int walkSize)
	{
		GhLogger.addLogString("irb","PRINT_BITMAP_REQUESTED: "+String.format("%d", walkSize));	
		GhLogger.addLogString("irb","PRINT_STATUS_ON_BITMAP_REQUESTED: "+String.format("%d", getPrinterStatus()));
		try
		{
			GhLogger.addLogString("irb","PRINT_BITMAP_SENDING");	
			Bitmap targetBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			saveBitmap(targetBitmap, 0);
			PrintTools.PrintImage(targetBitmap);
			Thread.sleep(PRINT_TIMEOUT);			
		}
		catch (Exception es)
		{
			GhLogger.addLogString("irb","PRINT_STATUS_FINISH_SLEEP_EXEPTION: "+es.toString());
		}
		GhLogger.addLogString("irb","PRINT_BITMAP_FINISHING");	
	}
}
