/*
 * Rewrites report cell hyperlinks into encrypted out.url links when conf_needSecurity parses as
 * true. Each link's path and query parameters are packed into a JSON object, optionally stamped
 * with the current time, and DES-encrypted with the secret key from URLServlet's custom config.
 * The result is passed as the params value.
 */
package com.ixrotor.security.util;

import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;
import com.ixrotor.security.servlet.URLServlet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 报表超链接信息安全处理
 * 
 */
public class ReportLinkUtils {
	
	public static void modifyLink(IReport report){
		boolean needSecurity = Boolean.parseBoolean(ReadConfInfo.getPropery("conf_needSecurity"));
		if(needSecurity){
			boolean needCallTime = Boolean.parseBoolean(ReadConfInfo.getPropery("conf_needCallTime"));
			int rowCount = report.getRowCount();
			short colCount = report.getColCount();
			INormalCell normalCell;
			String hyperlink,link;
			// Rows and columns are 1-based; positions with no cell return null and are skipped.
			for(int i = 1;i <= rowCount;i++){
				for(int j = 1;j <= colCount;j++){
					normalCell = report.getCell(i, (short)j);
					if(normalCell!=null){
						hyperlink = normalCell.getHyperlink();
						if(hyperlink!=null && !"".equals(hyperlink)){
							Map<String,String> map = new HashMap<String,String>();
							// One leading slash is dropped before the checks, so "/out.url?..." is
							// also left alone. For example, "/rep/a.jsp?x=1&y" becomes report_url
							// "rep/a.jsp" with x=1, and y is dropped because it has no value.
							if(hyperlink.startsWith("/")){
								hyperlink = hyperlink.substring(1);
							}
							if(!hyperlink.startsWith("javascript") && !hyperlink.startsWith("out.url")){
								int beginIndex = hyperlink.indexOf("?");
								String url = "";
								if(beginIndex!=-1){
									url = hyperlink.substring(0,beginIndex);
								}else{
									url  = hyperlink;
								}
								map.put("report_url", url);
								if(beginIndex!=-1){
									String[] parameters = hyperlink.substring(beginIndex+1).split("&");
									String[] strs;
									for(String parameter:parameters){
										if(parameter!=null && !parameter.equals("")){
											// Only the text between the first and second = is
											// kept, so a=b=c stores b; a repeated name keeps its
											// last value.
											strs = parameter.split("=");
											if(strs.length>=2){
												map.put(strs[0], strs[1]);
											}
										}
									}
								}
								if(needCallTime){
									long callTime = System.currentTimeMillis();
									map.put("callTime", callTime+"");
								}
								String secretKey = URLServlet.getCustomConfig().getSecretKey();
								String params = DESUtils.encrypt(new JSONObject(map).toString(),secretKey );
								link = "out.url?params="+params;
								normalCell.setHyperlink(link);
								// A _self target becomes _parent; any other target is kept.
								String window = normalCell.getHyperlinkWindow();
								if("_self".equals(window)){
									window = "_parent";
								}
								normalCell.setHyperlinkWindow(window);
							}
						}
					}
				}
			}
		}
	}
}
