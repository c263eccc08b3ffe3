<%@ page contentType="text/html; charset=UTF-8" import="org.privozo.filelister.*" %><%
	FileListerConfig flc = FileListerFactory.getFileListerConfig(request);
	if (flc == null) {
		FileListerFactory.redirectToAppRoot(response);
		return;
	}
%><html>
<head><title>FileLister - Building the zip archive</title>
<meta http-equiv="refresh" content="<%= flc.getMetaRefreshContent() %>">
</head>
<body>
<h2>FileLister - Building the zip archive</h2>
<div style="width:400px; border:1px solid #000"><div style="width:<%= flc.getProgressBarWidth() %>; background:#36c">&nbsp;</div></div>
<p><%= flc.getZipProgressPercentage() %><br>
<%= flc.getZipFilesDone() %><br>
<%= flc.getZipArchiveSize() %><br>
<%= flc.getZipCurrentlyAdding() %><br>
<%= flc.getZipTimeElapsed() %></p>
<pre><%= flc.getZipWarnings() %></pre>
<p>The download starts by itself when the archive is ready.
<a href="<%= flc.getViewerServletURL() %>">Back to the results</a> (cancels the archive)</p>
</body>
</html>
