<%@ page contentType="text/html; charset=UTF-8" import="org.privozo.filelister.*" %><%
	FileListerConfig flc = FileListerFactory.getFileListerConfig(request);
	if (flc == null) {
		FileListerFactory.redirectToAppRoot(response);
		return;
	}
	FileListerException fle = flc.getFileListerException();
	if (fle != null) {
		flc.setFileListerException(null);
%><html>
<head><title>FileLister - Error</title></head>
<body>
<h2>FileLister - Error</h2>
<p><%= fle.getMessage() %></p>
<p><a href="<%= flc.getRequestURL(true) %>&search=searchagain">Back to the search form</a></p>
</body>
</html>
<%
		return;
	}
	flc.doBackButtonInBrowserCheck(request);
	FileListerFactory.processSearch(request, response);
	// a failed search is stored and the browser is sent back here to show it
	if (flc.getFileListerException() != null)
		return;
%><jsp:include page="viewresults.jsp" />
