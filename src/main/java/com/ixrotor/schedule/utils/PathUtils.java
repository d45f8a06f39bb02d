package com.ixrotor.schedule.utils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 路径工具类
 */
public class PathUtils {

	/**
	 * 获取Web应用路径对应的文件路径
	 * @param context
	 * @param path Web应用内路径
	 */
	public static String getGezRealPath(ServletContext context, String path) {
		// The servlet API returns null when the container cannot map the path to a file.
		return context.getRealPath(path);
	}

	/**
	 * 获取Web应用路径对应的绝对URL
	 * @param request
	 * @param path Web应用内路径
	 */
	public static String getAbsoluteUrl(HttpServletRequest request, String path) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + path;
	}
}
