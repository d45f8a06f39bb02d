package com.runqian.report4.usermodel;

/**
 * 替身：宿主报表引擎（RunQian report4）的单元格超链接
 */
public interface INormalCell {

	String getHyperlink();

	void setHyperlink(String hyperlink);

	String getHyperlinkWindow();

	void setHyperlinkWindow(String window);
}
