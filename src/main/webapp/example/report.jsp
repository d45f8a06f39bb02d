<%-- 示例：代替门户的报表页面，用报表引擎替身GridReport生成小报表，经ReportLinkUtils.modifyLink处理后列出其超链接 --%>
<%@ page contentType="text/html;charset=UTF-8" import="com.runqian.report4.usermodel.*,com.ixrotor.security.util.ReportLinkUtils" %>
<html>
<body>
<%
	GridReport report = new GridReport(2, 2);
	report.getCell(1, (short) 1).setHyperlink("gezEntry.url?patternID=1001&username=admin&reportName=sales.raq");
	report.getCell(1, (short) 1).setHyperlinkWindow("_blank");
	report.getCell(1, (short) 2).setHyperlink("javascript:alert(1)");
	report.getCell(1, (short) 2).setHyperlinkWindow("_self");
	report.getCell(2, (short) 2).setHyperlink("child.jsp?from=report");
	report.getCell(2, (short) 2).setHyperlinkWindow("_self");
	ReportLinkUtils.modifyLink(report);
	for (int i = 1; i <= report.getRowCount(); i++) {
		for (short j = 1; j <= report.getColCount(); j++) {
			INormalCell cell = report.getCell(i, j);
			if (cell.getHyperlink() != null) {
%>
	<a href="<%= cell.getHyperlink() %>" target="<%= cell.getHyperlinkWindow() %>">单元格(<%= i %>,<%= j %>)</a><br />
<%
			}
		}
	}
%>
</body>
</html>
