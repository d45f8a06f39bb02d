package com.ixrotor.common.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * 模式的默认参数定义
 */
public class SchemaDefine {
	/** 默认参数 */
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * @param schema 形如 a=1&b=2 的默认参数
	 */
	public SchemaDefine(String schema) {
		// An empty schema gives one segment with no '=', so params stays empty.
		for (String param : schema.split("&")) {
			// Limit 2 keeps later '=' signs in the value, e.g. "a=x=y" gives a -> "x=y".
			String[] pair = param.split("=", 2);
			if (pair.length == 2) {
				params.put(pair[0], pair[1]);
			}
		}
	}

	/**
	 * 以传入参数覆盖默认参数
	 * @param paramMap 传入参数
	 * @return 合并后的新参数集合
	 */
	public Map<String, String> merge(Map<String, String> paramMap) {
		// The defaults are copied, never changed; on a duplicate key the caller's value wins.
		Map<String, String> result = new HashMap<String, String>(params);
		result.putAll(paramMap);
		return result;
	}
}
