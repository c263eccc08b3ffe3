<%@ page contentType="text/html; charset=UTF-8" import="org.privozo.filelister.*" %><%
	FileListerConfig flc = FileListerFactory.getFileListerConfig(request);
	if (flc == null) {
		FileListerFactory.redirectToAppRoot(response);
		return;
	}
	DefineSearchParameters dsp = flc.getDefineSearchParameters();
%><html>
<head><title>FileLister - Define Search</title></head>
<body>
<h2>FileLister - <%= flc.isAdvancedSearch() ? "Advanced" : "Simple" %> Search</h2>
<form name="definesearch" method="post" action="<%= flc.getRequestURL(false) %>">
<input type="hidden" name="definesearch" value="true">
<input type="hidden" name="timestamp" value="<%= System.currentTimeMillis() %>">
<input type="hidden" name="search" value="<%= flc.getSearchType() %>">
<table>
<tr><td>Search for</td><td><input type="text" name="searchwhat" size="40" value="<%= dsp.getSearchString() %>"></td></tr>
<tr><td>List</td><td>
<input type="radio" name="searchwhere" value="both"<%= dsp.isListingAllTypes() ? " checked" : "" %>>files and folders
<input type="radio" name="searchwhere" value="files"<%= dsp.isListingFilesOnly() ? " checked" : "" %>>files
<input type="radio" name="searchwhere" value="directories"<%= dsp.isListingDirectoriesOnly() ? " checked" : "" %>>folders
</td></tr>
<tr><td>Search in</td><td>
<input type="radio" name="searchmode" value="archive"<%= flc.isArchiveMode() ? " checked" : "" %>>archive (the index)
<input type="radio" name="searchmode" value="directory"<%= flc.isArchiveMode() ? "" : " checked" %>>directory (rescanned)
</td></tr>
<tr><td>Directory</td><td><input type="text" name="directory" size="40" value="<%= flc.getSearchDirectory() %>"></td></tr>
<% if (flc.isAdvancedSearch()) { %>
<tr><td>Options</td><td>
<input type="checkbox" name="useregexp" value="true"<%= dsp.isUsingRegExp() ? " checked" : "" %>>regular expression
(<a href="<%= flc.getRegExpHelpLink() %>" target="_blank">help</a>)
<input type="checkbox" name="casesensitive" value="true"<%= dsp.isCaseSensitiveSearch() ? " checked" : "" %>>case-sensitive
<input type="checkbox" name="exactmatch" value="true"<%= dsp.isExactMatch() ? " checked" : "" %>>exact match
</td></tr>
<tr><td>Size from</td><td><input type="text" name="size_min" size="8" value="<%= dsp.getMinimumSizeOutput() %>">
<select name="size_min_multiplier"><%= dsp.getMinimumMultiplierOutput() %></select>
to <input type="text" name="size_max" size="8" value="<%= dsp.getMaximumSizeOutput() %>">
<select name="size_max_multiplier"><%= dsp.getMaximumMultiplierOutput() %></select></td></tr>
<tr><td>Modified from</td><td><input type="text" name="startingdate" size="10" value="<%= dsp.getStartingDateOutput() %>">
to <input type="text" name="endingdate" size="10" value="<%= dsp.getEndingDateOutput() %>"> (MM/DD/YY)</td></tr>
<tr><td>Sort by</td><td>
<% for (int i = 1; i <= 5; i++) { %><select name="sort<%= i %>"><%= flc.getSortOrderOutput(i) %></select>
<% } %></td></tr>
<% } %>
</table>
<input type="submit" value="Search">
<button type="submit" name="mode" value="<%= JSPMethods.getModeDescriptor(flc) %>" formaction="<%= flc.getRequestURL(true) %>"><%= JSPMethods.getModeDescriptor(flc) %> search</button>
</form>
<p><small><%= flc.getVersion() %></small></p>
</body>
</html>
