/*
 * Checks, through JUnit 3 tests, what several util classes return: StringUtils size and period
 * text, ChainedList and LimitedList bookkeeping, DateUtils calendar boundaries, the JeffSort
 * algorithms and ImageUtils reading an image from a jar. Each test builds its own data, and the
 * nested Entry supplies the link storage ChainedList needs from every element.
 */
package org.privozo.util;

import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * The rules of the util library that FileLister's jobs rest on.
 */
public class LibraryRulesTest extends TestCase
{
	public LibraryRulesTest(String sTestName)
	{
		super(sTestName);
	}

	public void testFormatSize()
	{
		Assert.assertEquals("1023 Bytes", StringUtils.formatSize(1023));
		// 9000 / 1024 = 8.7890625 shows as 8.789, and 1572864 / 1048576 = 1.5 shows that trailing
		// zeros are dropped.
		Assert.assertEquals("8.789 KB", StringUtils.formatSize(9000));
		Assert.assertEquals("1.5 MB", StringUtils.formatSize(1572864));
		// 1125899906842624 is 1024^5, one PB; PB is the top unit, so 2048 PB stays in PB with a
		// thousands separator instead of moving up.
		Assert.assertEquals("2 PB", StringUtils.formatSize(2L * 1125899906842624L));
		Assert.assertEquals("2,048 PB", StringUtils.formatSize(2048L * 1125899906842624L));
	}

	public void testFormatPeriod()
	{
		// Input is in milliseconds and the seconds always carry three decimals, so 120 prints as
		// 0.120sec.
		Assert.assertEquals("1.005sec", StringUtils.formatPeriod(1005));
		Assert.assertEquals("2.045sec", StringUtils.formatPeriod(2045));
		Assert.assertEquals("0.120sec", StringUtils.formatPeriod(120));
		// 86400000 + 7200000 + 180000 + 4005 ms is 1 day, 2 hours, 3 minutes and 4.005 seconds.
		Assert.assertEquals("1d 2h 3min 4.005sec", StringUtils.formatPeriod(86400000L + 7200000L + 180000L + 4005L));
		// Zero hours and minutes are left out, but zero seconds are still printed.
		Assert.assertEquals("1d 0.000sec", StringUtils.formatPeriod(86400000L));
		// The array replaces the labels for day, hour, minute and second in that order; 86401000
		// ms is one day and one second.
		Assert.assertEquals("1T 1.000s", StringUtils.formatPeriod(86401000L, new String[]{"T", "S", "M", "s"}));
	}

	public void testChainedListIsFirstInFirstOut()
	{
		// add appends at the tail and remove takes from the head, so first, second and third come
		// back in the order they went in.
		ChainedList list = new ChainedList(new Entry("first"));
		list.add(new Entry("second"));
		list.add(new Entry("third"));
		Assert.assertEquals(3, list.getEntryCount());
		Assert.assertEquals("first", list.remove().toString());
		Assert.assertEquals("second", list.remove().toString());
		Assert.assertEquals("third", list.remove().toString());
		Assert.assertTrue(list.isEmpty());
		// An empty list answers remove with null rather than throwing, and it stays usable for
		// later adds.
		Assert.assertNull(list.remove());
		list.add(new Entry("again"));
		Assert.assertEquals("again", list.getFirstElement().toString());
		Assert.assertEquals("again", list.remove().toString());
		try
		{
			new ChainedList(null);
			Assert.fail("null first entry");
		}
		catch(NullPointerException npe)
		{
		}
	}

	public void testLimitedListWindow()
	{
		// Capacity 3 with indices counted from 200: two adds cover 200 and 201, so of the three
		// probes only 201 is in the list.
		LimitedList list = new LimitedList(3, 200);
		list.add("a");
		list.add("b");
		Assert.assertFalse(list.isFull());
		Assert.assertTrue(list.isInList(201));
		Assert.assertFalse(list.isInList(202));
		Assert.assertFalse(list.isInList(199));
		// get reads by list position, so the inserted c sits at 0, while getEndIndex counts
		// absolutely: 200 + 3 = 203.
		list.add(0, "c");
		Assert.assertTrue(list.isFull());
		Assert.assertEquals(203, list.getEndIndex());
		Assert.assertEquals("c", list.get(0));
		try
		{
			// A full list throws rather than dropping an element.
			list.add("d");
			Assert.fail("added to a full list");
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
		}
		Assert.assertTrue(new LimitedList(0).isFull());
	}

	public void testDateUtils()
	{
		Calendar cal = new GregorianCalendar();
		// The result is midnight on the given weekday, less than seven days away from now.
		cal.setTime(DateUtils.getBeginningOfWeek(Calendar.WEDNESDAY));
		Assert.assertEquals(Calendar.WEDNESDAY, cal.get(Calendar.DAY_OF_WEEK));
		Assert.assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
		Assert.assertTrue(System.currentTimeMillis() - cal.getTimeInMillis() < 7 * 86400000L);
		// 42 is no Calendar weekday, and a Monday comes back instead.
		cal.setTime(DateUtils.getBeginningOfWeek(42));
		Assert.assertEquals(Calendar.MONDAY, cal.get(Calendar.DAY_OF_WEEK));
		// The format is yyyyMMddHHmmss; GregorianCalendar month 0 is January, which gives
		// 20070123001500.
		Assert.assertEquals("20070123001500", DateUtils.getDateTimeString(new GregorianCalendar(2007, 0, 23, 0, 15, 0).getTime()));
		Assert.assertEquals("20041231235959", DateUtils.getDateTimeString(DateUtils.getEndOfYear(2004)));
		Assert.assertEquals("20040101000000", DateUtils.getDateTimeString(DateUtils.getBeginningOfYear(2004)));
		Date first = DateUtils.getBeginningOfMonth();
		cal.setTime(first);
		Assert.assertEquals(1, cal.get(Calendar.DAY_OF_MONTH));
		// The beginning of the month is always day 1, so isFirstDayOfMonth must be true exactly
		// when today is the 1st.
		Assert.assertEquals(cal.get(Calendar.DAY_OF_MONTH) == new GregorianCalendar().get(Calendar.DAY_OF_MONTH), DateUtils.isFirstDayOfMonth());
	}

	public void testJeffSortWholeArrays()
	{
		// The sorts order descending; the duplicate 9 and the negative values cover ties and sign.
		Integer[] expected = {new Integer(42), new Integer(17), new Integer(9), new Integer(9), new Integer(5),
			new Integer(3), new Integer(2), new Integer(1), new Integer(0), new Integer(-4), new Integer(-8)};
		Integer[] input = {new Integer(3), new Integer(9), new Integer(-4), new Integer(17), new Integer(0),
			new Integer(42), new Integer(1), new Integer(9), new Integer(-8), new Integer(5), new Integer(2)};
		// A fresh clone for each algorithm keeps any of them from starting on already sorted data;
		// all but quickSort take inclusive bounds, hence a.length - 1.
		Integer[] a = (Integer[])input.clone();
		JeffSort.quickSort(a);
		Assert.assertTrue(Arrays.equals(expected, a));
		a = (Integer[])input.clone();
		JeffSort.mergeSort(a, 0, a.length - 1);
		Assert.assertTrue(Arrays.equals(expected, a));
		a = (Integer[])input.clone();
		JeffSort.shellSort(a, 0, a.length - 1);
		Assert.assertTrue(Arrays.equals(expected, a));
		a = (Integer[])input.clone();
		JeffSort.selectionSort(a, 0, a.length - 1);
		Assert.assertTrue(Arrays.equals(expected, a));
		a = (Integer[])input.clone();
		JeffSort.insertSort(a, 0, a.length - 1);
		Assert.assertTrue(Arrays.equals(expected, a));
		a = (Integer[])input.clone();
		JeffSort.bubbleSort(a, 0, a.length - 1);
		Assert.assertTrue(Arrays.equals(expected, a));
	}

	public void testJeffSortSubranges()
	{
		// With inclusive bounds, sorting 2..5 turns 3, 4, 5, 6 into 6, 5, 4, 3, and 6..7 turns 7,
		// 8 into 8, 7; positions 0 and 1 are not touched.
		Integer[] expected = {new Integer(1), new Integer(2), new Integer(6), new Integer(5),
			new Integer(4), new Integer(3), new Integer(8), new Integer(7)};
		Integer[] input = {new Integer(1), new Integer(2), new Integer(3), new Integer(4),
			new Integer(5), new Integer(6), new Integer(7), new Integer(8)};
		Integer[] a = (Integer[])input.clone();
		JeffSort.shellSort(a, 2, 5);
		JeffSort.shellSort(a, 6, 7);
		Assert.assertEquals(Arrays.asList(expected), Arrays.asList(a));
		a = (Integer[])input.clone();
		JeffSort.selectionSort(a, 2, 5);
		JeffSort.selectionSort(a, 6, 7);
		Assert.assertEquals(Arrays.asList(expected), Arrays.asList(a));
		a = (Integer[])input.clone();
		JeffSort.insertSort(a, 2, 5);
		JeffSort.insertSort(a, 6, 7);
		Assert.assertEquals(Arrays.asList(expected), Arrays.asList(a));
	}

	public void testImageFromJar() throws Exception
	{
		// noise does not pack, so the jar entry is large and is read in several pieces
		BufferedImage noise = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				noise.setRGB(x, y, random.nextInt());
		File jar = File.createTempFile("images", ".jar");
		jar.deleteOnExit();
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
		// The entry lies under the package path of the class passed below, and the bare name
		// noise.png is looked up there.
		jos.putNextEntry(new ZipEntry("org/privozo/util/noise.png"));
		ImageIO.write(noise, "png", jos);
		jos.close();

		ImageIcon icon = new ImageIcon(ImageUtils.getImageFromFileOrFromJar(LibraryRulesTest.class, jar.getPath(), "noise.png"));
		// COMPLETE means the image data loaded without error; a name absent from the jar then
		// gives null, not an exception.
		Assert.assertEquals(MediaTracker.COMPLETE, icon.getImageLoadStatus());
		Assert.assertEquals(300, icon.getIconWidth());
		Assert.assertNull(ImageUtils.getImageFromFileOrFromJar(LibraryRulesTest.class, jar.getPath(), "missing.png"));
	}

	/**
	 * Holds only the link that ChainedList sets; toString gives the name so the assertions can
	 * tell entries apart.
	 */
	private static class Entry implements Chainable
	{
		private Chainable next;
		private String sName;

		Entry(String sName)
		{
			this.sName = sName;
		}

		public void setNextEntry(Chainable next)
		{
			this.next = next;
		}

		public Chainable getNextEntry()
		{
			return next;
		}

		public String toString()
		{
			return sName;
		}
	}
}
