package com.runqian.report4.usermodel;

/**
 * 替身：宿主报表引擎（RunQian report4）的一张小网格报表，示例页面向其单元格填入超链接
 */
public class GridReport implements IReport {
	private Cell[][] cells;

	public GridReport(int rowCount, int colCount) {
		cells = new Cell[rowCount][colCount];
		for (Cell[] row : cells) {
			for (int j = 0; j < row.length; j++) {
				row[j] = new Cell();
			}
		}
	}

	public int getRowCount() {
		return cells.length;
	}

	public short getColCount() {
		return (short) cells[0].length;
	}

	public INormalCell getCell(int row, short col) {
		return cells[row - 1][col - 1];
	}

	/** 单元格 */
	public static class Cell implements INormalCell {
		private String hyperlink;
		private String hyperlinkWindow;

		public String getHyperlink() {
			return hyperlink;
		}

		public void setHyperlink(String hyperlink) {
			this.hyperlink = hyperlink;
		}

		public String getHyperlinkWindow() {
			return hyperlinkWindow;
		}

		public void setHyperlinkWindow(String window) {
			this.hyperlinkWindow = window;
		}
	}
}
