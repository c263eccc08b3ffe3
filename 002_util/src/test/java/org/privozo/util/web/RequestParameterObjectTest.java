/*
 * Feeds RequestParameterObject a request built as a dynamic proxy over a table of parameter
 * arrays, and checks the values it hands back. These are the first of several values, the full
 * array, an empty string for a parameter with no values, and null for an unknown name.
 */
package org.privozo.util.web;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import junit.framework.Assert;
import junit.framework.TestCase;

public class RequestParameterObjectTest extends TestCase
{
	public RequestParameterObjectTest(String sTestName)
	{
		super(sTestName);
	}

	public void testCopiesParameters()
	{
		final Hashtable values = new Hashtable();
		values.put("one", new String[]{"1"});
		values.put("many", new String[]{"a", "b"});
		values.put("empty", new String[0]);
		// a request as the servlet container hands it in, answering the parameter calls only
		HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[]{HttpServletRequest.class}, new InvocationHandler() {
				// getParameterNames lists the table's keys; any other call returns the array
				// stored under its first argument, or null for an unknown name.
				public Object invoke(Object proxy, Method method, Object[] args) {
					if(method.getName().equals("getParameterNames"))
						return Collections.enumeration(values.keySet());
					return values.get(args[0]);
				}
			});
		RequestParameterObject params = new RequestParameterObject(request);
		Assert.assertEquals("1", params.getParameter("one"));
		Assert.assertEquals("a", params.getParameter("many"));
		Assert.assertEquals(2, params.getParameterValues("many").length);
		Assert.assertEquals("", params.getParameter("empty"));
		Assert.assertNull(params.getParameter("missing"));
	}
}
