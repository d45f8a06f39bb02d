/*
 * Parses the XML file at the given path into a JDOM Document with a default SAXBuilder. Parse and
 * I/O errors reach the caller unchanged.
 */
package com.ixrotor.show.utils;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * XML工具类
 */
public class XMLUtils {

	/**
	 * 读取XML文件
	 * @param path 文件路径
	 * @return XML文档
	 */
	public static Document getDoc(String path) throws JDOMException, IOException {
		return new SAXBuilder().build(new File(path));
	}
}
