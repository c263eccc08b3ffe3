<%@ page contentType="text/html; charset=UTF-8" import="org.privozo.filelister.*,java.text.DateFormat,java.util.Date" %><%
	FileListerConfig flc = FileListerFactory.getFileListerConfig(request);
	if (flc == null) {
		FileListerFactory.redirectToAppRoot(response);
		return;
	}
	if (flc.getFileLister() == null) {
		response.sendRedirect(flc.getInitialSiteURL());
		return;
	}
	String[] sColumns = {"type", "name", "directory", "size", "lastmodified"};
	String[] sHeaders = {"Type", "Name", "Location", "Size", "Last modified"};
	FileListerEntry[] entries = flc.getFileLister().getVisibleFileListerEntries();
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
%><html>
<head><title>FileLister - <%= JSPMethods.getSiteTitle(flc) %></title>
<script type="text/javascript">
function collectSelection(navForm) {
	var selected = [];
	var boxes = document.getElementsByName("download");
	for (var i = 0; i < boxes.length; i++)
		if (boxes[i].checked) selected.push(boxes[i].value);
	navForm.selectedforzip.value = selected.join(",");
	return true;
}
</script>
</head>
<body>
<h2>FileLister - <%= JSPMethods.getSiteTitle(flc) %></h2>
<p><%= flc.getConfigDescriptor() %></p>
<p>Indexed: <%= flc.getIndexTime() %></p>
<jsp:include page="<%= flc.getOptionBarURL() %>" />
<form name="navigation" method="post" action="<%= flc.getRequestURL(false) %>" onsubmit="return collectSelection(this)">
<input type="hidden" name="selectedforzip" value="">
Site <input type="text" name="jumptosite" size="4" value="<%= flc.getCurrentSiteNumber() %>"> of <%= flc.getTotalSiteCount() %>,
<select name="resultscount">
<% int[] iCounts = {10, 25, 50, flc.getBufferSize()};
   for (int i = 0; i < iCounts.length; i++) { %><option value="<%= iCounts[i] %>"<%= iCounts[i] == flc.getResultsPerSite() ? " selected" : "" %>><%= iCounts[i] %></option>
<% } %></select> results per site
<input type="submit" name="go" value="Go">
<input type="submit" name="navfirst" value="|&lt;">
<input type="submit" name="navprevious" value="&lt;">
<input type="submit" name="navnext" value="&gt;">
<input type="submit" name="navlast" value="&gt;|">
</form>
<form name="results" method="post" action="<%= JSPMethods.getActionTag(flc) %>">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>&nbsp;</th>
<% for (int i = 0; i < sColumns.length; i++) { %><th><a href="<%= JSPMethods.getColumnLink(flc, sColumns[i]) %>"><%= sHeaders[i] %></a><%
	if (flc.getSortPriority(sColumns[i]) > 0) { %> <%= flc.getSortPriority(sColumns[i]) %><img src="<%= JSPMethods.getImageSrc(flc.getSortDirection(sColumns[i])) %>" alt="<%= flc.getSortDirection(sColumns[i]) %>"><% } %></th>
<% } %></tr>
<% for (int i = 0; i < entries.length; i++) {
	FileListerEntry fle = entries[i];
	String sNameLink = JSPMethods.getNameColumnLink(fle, flc);
	String sDirectoryLink = JSPMethods.getDirectoryColumnLink(fle, flc);
%><tr>
<td><input type="checkbox" name="download" value="<%= flc.getStartIndex() + i %>"<%= fle.isSelectedForZip() ? " checked" : "" %>></td>
<td><%= fle.isDirectory() ? "Folder" : "File" %></td>
<td><%= sNameLink.length() > 0 ? "<a href=\"" + sNameLink + "\">" + fle.getName() + "</a>" : fle.getName() %></td>
<td><%= sDirectoryLink.length() > 0 ? "<a href=\"" + sDirectoryLink + "\">" + flc.getDirectoryOutput(fle.getDirectory()) + "</a>" : flc.getDirectoryOutput(fle.getDirectory()) %></td>
<td align="right"><%= JSPMethods.formatSize(fle.getSize(), fle.isDirectory()) %></td>
<td><%= df.format(new Date(fle.getLastModified())) %></td>
</tr>
<% } %></table>
<% if (flc.isAllowedToZip()) { %><p><input type="submit" value="Download the ticked entries as zip"></p><% } %>
</form>
</body>
</html>
