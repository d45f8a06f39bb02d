/*
 * Registers a SchemaDefine with no default parameters under each built-in pattern ID 0, 1 and 2,
 * replacing any entries already there.
 */
package com.ixrotor.security.domain;

import com.ixrotor.common.schema.SchemaDefine;

import java.util.Map;

/**
 * 内置模式的默认Schema
 */
public class SchemaDefault {

	/**
	 * 初始化内置模式：0=登录，1=注销，2=静默登录，由URLServlet自行处理
	 * @param schemaMap
	 * @param urlMap
	 */
	public static void init(Map<String, SchemaDefine> schemaMap, Map<String, URLDefine> urlMap) {
		for (String patternID : new String[] { "0", "1", "2" }) {
			// An empty schema string adds nothing. Splitting "" on & gives one empty token, and
			// that token has no '=', so no pair is stored.
			schemaMap.put(patternID, new SchemaDefine(""));
		}
	}
}
