/*
 * Works on a temporary setup.xml that setUp writes fresh before each test. One test reads elements
 * and attributes through XMLDataHandler, writes a change back, and checks that reload reports when
 * the file changed. The other checks LocalizedTextHandler's language, German date format, SAX
 * validation switch and locale fallback.
 */
package org.privozo.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.TestCase;

public class XMLDataHandlerTest extends TestCase
{
	private File file;

	public XMLDataHandlerTest(String sTestName)
	{
		super(sTestName);
	}

	protected void setUp() throws Exception
	{
		file = new File(Files.createTempDirectory("xmlhandler").toFile(), "setup.xml");
		write("<setup><!-- c --><item value=\"old\">first text</item><other/></setup>");
	}

	public void testWriteAndReload() throws Exception
	{
		XMLDataHandler handler = new XMLDataHandler(file);
		Assert.assertEquals("first text", XMLDataHandler.getFirstTextString(handler.getUniqueElement("item")));
		Assert.assertEquals("old", XMLDataHandler.getAttributeValue(handler.getUniqueElement("item"), "value"));
		// The comment node does not appear among the first-level names.
		Assert.assertEquals("item,other", String.join(",", XMLDataHandler.getNodeNames(handler.getFirstLevelNodes(), true)));
		Assert.assertNull(handler.getUniqueElement("missing"));

		handler.getUniqueElement("item").setAttribute("value", "new");
		handler.write();
		// write stores the changed attribute, as a second handler opened from the path sees.
		Assert.assertEquals("new", new XMLDataHandler(file.getPath()).getUniqueElement("item").getAttribute("value"));

		// After write, the first reload returns true, and a second one, with nothing changed,
		// returns false.
		Assert.assertTrue("first reload reads the file", handler.reload());
		Assert.assertFalse(handler.reload());
		write("<setup><item value=\"changed\"/></setup>");
		// Moving the modification time on by 2 seconds makes the change visible even where file
		// times are coarse and the rewrite falls in the same tick.
		file.setLastModified(file.lastModified() + 2000);
		Assert.assertTrue(handler.reload());
		Assert.assertEquals("changed", handler.getUniqueElement("item").getAttribute("value"));
	}

	public void testLocalizedTextHandler() throws Exception
	{
		LocalizedTextHandler handler = new LocalizedTextHandler(Locale.GERMANY, file);
		Assert.assertEquals("de", handler.getLanguage());
		// German dates read dd.MM.yyyy, so 23 January 2007 prints as 23.01.2007.
		Assert.assertEquals("23.01.2007", handler.formatDate(new GregorianCalendar(2007, 0, 23).getTime()));
		Assert.assertFalse(handler.getFeature("http://xml.org/sax/features/validation"));
		// Only true as the third constructor argument turns on SAX validation; the two-argument
		// form leaves it off.
		handler = new LocalizedTextHandler(Locale.GERMANY, file.getPath(), true);
		Assert.assertTrue(handler.getFeature("http://xml.org/sax/features/validation"));
		// A null locale falls back to the system default.
		handler.changeLocale(null);
		Assert.assertEquals(Locale.getDefault(), handler.getLocale());
	}

	private void write(String sXML) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(sXML.getBytes("UTF-8"));
		fos.close();
	}
}
