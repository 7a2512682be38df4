/*
 * Drives IrbisPrinterHelper against the PrintTools stub, which writes its paper to standard
 * output; setUp captures that output and resets the stub, and each test checks the captured text,
 * the stub's port field or the returned raster.
 */
package ru.quaralix.cachboxtouch;

import static org.junit.Assert.*;

import android.os.Environment;
import android.printer.PrintTools;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The printer calls, made as the native core makes them. */
@RunWith(RobolectricTestRunner.class)
public class IrbisPrinterHelperTest
{
	private final ByteArrayOutputStream paper = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void setUp()
	{
		// The stub's fields are static and outlive each test, so they are reset here to a closed
		// port and a ready status.
		PrintTools.mSerialPortTools = null;
		PrintTools.status = 0;
		stdout = System.out;
		System.setOut(new PrintStream(paper, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(stdout);
	}

	@Test
	public void printerSessionOpensReportsStatusAndStops()
	{
		// 5 is not among the fault statuses -3, -1 and -2, so the port stays open after
		// initPrinter.
		PrintTools.status = 5;
		IrbisPrinterHelper.initPrinter(RuntimeEnvironment.getApplication());
		assertEquals("/dev/ttyS4", PrintTools.mSerialPortTools);
		assertEquals(5, IrbisPrinterHelper.getPrinterStatus());
		IrbisPrinterHelper.stopPrinter();
		assertNull(PrintTools.mSerialPortTools);
		// The version is a fixed name whatever the argument, and it is read after the port is
		// closed.
		assertEquals("IRBIS_PRINTER", IrbisPrinterHelper.getPrinterVersion("any"));
	}

	@Test
	public void printerFaultStatusesCloseThePortAgain()
	{
		for (int fault : new int[] {-3, -1, -2})
		{
			PrintTools.status = fault;
			IrbisPrinterHelper.initPrinter(RuntimeEnvironment.getApplication());
			assertNull("status " + fault, PrintTools.mSerialPortTools);
		}
	}

	@Test
	public void statusIsZeroBeforeThePortIsOpened()
	{
		// The stub holds -1, yet with the port never opened the helper returns 0.
		PrintTools.status = -1;
		assertEquals(0, IrbisPrinterHelper.getPrinterStatus());
	}

	@Test
	public void printStringPrintsTheTextAndFeeds()
	{
		IrbisPrinterHelper.initPrinter(RuntimeEnvironment.getApplication());
		IrbisPrinterHelper.printString("Итого: 100.00");
		IrbisPrinterHelper.printFeed();
		// One line of text then nine empty lines, so printFeed feeds 9; carriage returns are
		// dropped so the check holds on any line separator.
		assertEquals("Итого: 100.00\n" + "\n".repeat(9), paper.toString().replace("\r", ""));
	}

	@Test
	public void qrRasterHoldsTheMatrixBitsMsbFirst() throws Exception
	{
		byte[] raster = IrbisPrinterHelper.createQrCode("hello", 21, 21, BarcodeFormat.QR_CODE.ordinal());
		BitMatrix matrix = new MultiFormatWriter().encode("hello", BarcodeFormat.QR_CODE, 21, 21);
		int width = matrix.getWidth();
		// Rows are padded to whole bytes: a width of 29 gives (29+7)/8 = 4 bytes, and the last 3
		// bits of each row must be clear.
		int rowBytes = (width + 7) / 8;
		// ByteBuffer reads big-endian, so the header is width then height as two 4-byte ints.
		ByteBuffer header = ByteBuffer.wrap(raster);
		assertEquals(width, header.getInt());
		assertEquals(matrix.getHeight(), header.getInt());
		assertEquals(8 + rowBytes * matrix.getHeight(), raster.length);
		for (int y = 0; y < matrix.getHeight(); y++)
		{
			for (int x = 0; x < rowBytes * 8; x++)
			{
				boolean set = (raster[8 + y * rowBytes + x / 8] & (128 >> (x % 8))) != 0;
				assertEquals(x + "," + y, x < width && matrix.get(x, y), set);
			}
		}
	}

	@Test
	public void qrEncodeErrorGivesTheZeroHeader()
	{
		// Encoding empty text fails, and the helper then returns just the header with width and
		// height 0.
		assertArrayEquals(new byte[8], IrbisPrinterHelper.createQrCode("", 21, 21, BarcodeFormat.QR_CODE.ordinal()));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void qrFormatOutOfRangeThrows()
	{
		// The format is an index into BarcodeFormat.values(); one past the end reaches that lookup
		// and throws.
		IrbisPrinterHelper.createQrCode("hello", 21, 21, BarcodeFormat.values().length);
	}

	@Test
	public void printBitMapPrintsTheImageAndWritesAJpegCopy() throws Exception
	{
		// The JPEG copy is expected in ghpic under external storage as gh_qr_test0.jpg, so the
		// folder is made first.
		File ghpic = new File(Environment.getExternalStorageDirectory(), "ghpic");
		ghpic.mkdirs();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		IrbisPrinterHelper.initPrinter(RuntimeEnvironment.getApplication());
		IrbisPrinterHelper.printBitMap(RuntimeEnvironment.getApplication(), png.toByteArray(), 16);
		assertTrue(paper.toString().contains("[image 16x8]"));
		BufferedImage copy = ImageIO.read(new File(ghpic, "gh_qr_test0.jpg"));
		assertEquals(16, copy.getWidth());
		assertEquals(8, copy.getHeight());
	}

	@Test
	public void printBitMapStillPrintsWithoutTheGhpicFolder() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		IrbisPrinterHelper.printBitMap(RuntimeEnvironment.getApplication(), png.toByteArray(), 4);
		assertTrue(paper.toString().contains("[image 4x2]"));
	}
}
