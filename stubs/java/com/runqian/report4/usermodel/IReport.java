package com.runqian.report4.usermodel;

/**
 * 替身：宿主报表引擎（RunQian report4）的报表，行列从1开始
 */
public interface IReport {

	int getRowCount();

	short getColCount();

	INormalCell getCell(int row, short col);
}
