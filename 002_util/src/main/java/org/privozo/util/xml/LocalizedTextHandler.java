/*
 * Parses an XML file through XMLDataHandler without the catalog resolver and pairs it with a
 * Locale used for formatting dates. A null locale, whether passed at construction or to
 * changeLocale, falls back to the JVM default, so getLocale never returns null.
 */
package org.privozo.util.xml;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

public class LocalizedTextHandler extends XMLDataHandler
{
	private Locale locale;
	
	public LocalizedTextHandler(Locale locale, String sFileName, boolean bIsValidating) throws IOException, SAXException
	{
		super(sFileName, bIsValidating, false);
		changeLocale(locale);
	}
	
	public LocalizedTextHandler(Locale locale, String sFileName) throws IOException, SAXException
	{
		this(locale, sFileName, false);
	}

	public LocalizedTextHandler(Locale locale, File file, boolean bIsValidating) throws IOException, SAXException
	{
		super(file, bIsValidating, false);
		changeLocale(locale);
	}

	public LocalizedTextHandler(Locale locale, File file) throws IOException, SAXException
	{
		this(locale, file, false);
	}
	
	public Locale getLocale()
	{
		return locale;
	}
	
	public String getLanguage()
	{
		return getLocale().getLanguage();
	}

	/**
	 * Each call builds a fresh DateFormat for the current locale, so a changeLocale takes effect
	 * on the next call.
	 */
	public String formatDate(Date date)
	{
		return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale()).format(date);
	}
	
	/**
	 * Date in MEDIUM style, time in SHORT style.
	 */
	public String formatDateTime(Date date)
	{
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getLocale()).format(date);
	}
	
	public void changeLocale(Locale newLocale)
	{
		locale = newLocale == null ? Locale.getDefault() : newLocale;
	}
}
