package org.privozo.util.web;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Encapsulates a Hashtable that allows for access to HTTP values
 * by name. However in almost all cases, you'll just need to use the
 * getParameter method and <b>NO</b> overwrite it ;-) You can just instantiate
 * this object like a ServletRequest:
 * 	RequestParameterObject params = new RequestParameterObject(HttpServletRequest request)
 */
public class RequestParameterObject extends Hashtable
{
	public RequestParameterObject(	HttpServletRequest request	)
	{
		// read in all of the raw parameters into the hashtable
		for(	Enumeration enumKeys = request.getParameterNames();
				enumKeys.hasMoreElements();	)
		{
			String sNextKey = (String)enumKeys.nextElement();
			String[] sValues = request.getParameterValues(sNextKey);
			if(sValues == null)
			{
				sValues = new String [0];
			}
			put(sNextKey, sValues);
		}
	}

	public String	getParameter(String sParameterName)
	{
		// retrieve the value
		String sValues[] = getParameterValues(sParameterName);
		return(sValues != null) ? (sValues.length == 0) ? "" : sValues[ 0 ] : null;
	}

	public String[]		getParameterValues(String sParameterName)
	{
		return (String[]) get(sParameterName);
	}
}
