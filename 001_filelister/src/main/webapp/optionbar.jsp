<%@ page contentType="text/html; charset=UTF-8" import="org.privozo.filelister.*" %><%
	FileListerConfig flc = FileListerFactory.getFileListerConfig(request);
	if (flc != null) {
%><p>
<a href="<%= flc.getRequestURL(true) %>">New search</a> |
<a href="<%= flc.getRequestURL(true) %>&search=withinresults">Search within results</a> |
<a href="<%= flc.getRequestURL(true) %>&search=searchagain">Search again</a>
<% if (flc.isAllowedToZip()) { %> |
<a href="<%= flc.getDownloadURL() %>&zipmode=selectall">Select all</a> |
<a href="<%= flc.getDownloadURL() %>&zipmode=deselectall">Deselect all</a>
<% } %>
</p>
<% } %>
