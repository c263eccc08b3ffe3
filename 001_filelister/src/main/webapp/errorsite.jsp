<%@ page contentType="text/html; charset=UTF-8" import="org.privozo.filelister.*" %><%
	FileListerConfig flc = FileListerFactory.getFileListerConfig(request);
	if (flc == null) {
		FileListerFactory.redirectToAppRoot(response);
		return;
	}
	FileListerException fle = flc.getFileListerException();
	flc.setFileListerException(null);
%><html>
<head><title>FileLister - Error</title></head>
<body>
<h2>FileLister - Error</h2>
<% if (fle != null) { %><p><%= fle.getMessage() %></p>
<% if (fle.getRootCause() != null) { %><p>Cause: <%= fle.getRootCause() %></p><% } %>
<% } %>
<p><a href="<%= flc.getViewerServletURL() %>">Back to the results</a> |
<a href="<%= flc.getRequestURL(true) %>">New search</a></p>
</body>
</html>
