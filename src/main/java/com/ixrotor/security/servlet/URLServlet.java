/*
 * Routes each request by the last URI segment with its extension removed, so "/ctx/a/gezEntry.url"
 * becomes "gezEntry". At init, configuration files fill static maps of URL definitions, default
 * parameter schemas and old-name mappings, plus a shared CustomConfig; every request then reads
 * these. The check, login, login2, logout and encrypt names answer directly. The module, gezEntry
 * and any unlisted name collect parameters, decrypting them when enabled, and pass them to
 * preRedirect, which checks the pattern, user and privilege and adds secInfo. redirect then writes
 * a script that auto-submits a hidden form to redirect.url in the module's directory, and that
 * second request forwards to the module page.
 */
package com.ixrotor.security.servlet;

import com.runqian.mis2.configmanager.user.service.UserService;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.common.schema.SchemaDefine;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.security.domain.CustomConfig;
import com.ixrotor.security.domain.SchemaDefault;
import com.ixrotor.security.domain.URLDefine;
import com.ixrotor.security.entry.sec.Security;
import com.ixrotor.security.privilege.PrivilegeContext;
import com.ixrotor.security.record.SecurityPerfRecord;
import com.ixrotor.security.util.DESUtils;
import com.ixrotor.security.util.KeyCreator;
import com.ixrotor.security.util.LoginUtils;
import com.ixrotor.security.util.LogoutUtils;
import com.ixrotor.security.util.RSAUtils;
import com.ixrotor.show.utils.XMLUtils;
import com.ixrotor.showReport.utils.ShowReportCacheUtils;
import com.ixrotor.util.CommonUtils;
import com.ixrotor.view.ViewConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.PublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONObject;

/**
 * <br>
 * GeZhong专用的模块URL及安全设定Servlet类<br>
 * 设定内容一般包括模块URI及安全接口实现类<br>
 */
public class URLServlet extends HttpServlet {
	private static final long serialVersionUID = 3453306442867411582L;
	/** URL前缀关键字 */
	public static final String URL_NAME_ENCRYPT_KEY = "encrypt";
	/** URL前缀关键字 */
	public static final String URL_NAME_MODULE = "module";
	/** URL前缀关键字 */
	public static final String URL_NAME_GEZENTRY = "gezEntry";
	/** URL前缀关键字 */
	public static final String URL_NAME_REDIRECT = "redirect";
	/** URL前缀关键字 */
	public static final String URL_NAME_OUT = "out";
	/** URL前缀关键字 */
	public static final String URL_NAME_LOGIN = "login";
	/** URL前缀关键字 */
	public static final String URL_NAME_LOGIN_2 = "login2";
	/** URL前缀关键字 */
	public static final String URL_NAME_LOGOUT = "logout";
	/** URL前缀关键字 */
	public static final String URL_CHECK = "check";
	/** 会话中本会话设计地址的属性名后缀 */
	private static final String DESIGN_URL = ".designUrl";
	/** UEntry 日志名称 */
	public static final String MODULE_NAME = "UEntry";

	/** URL定义集合 */
	private static Map<String, URLDefine> urlMap = new HashMap<String, URLDefine>(128);
	/** URL默认参数集合 */
	private static Map<String, SchemaDefine> schemaMap = new HashMap<String, SchemaDefine>(128);
	/** 参数配置信息 */
	private static CustomConfig customConfig = new CustomConfig();

	/** 新老参数名映射Map */
	private static Map<String, String> paramNamesMap = new HashMap<String, String>();

	/**
	 * Servlet类初始化
	 */
	public void init() throws ServletException {
		// Defaults are loaded before the files are read, so a configured url with the same id
		// replaces the default entry in both maps.
		super.init();
		GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_INFO, "URLServlet 初始化...");
		// 初始化模块的默认Schema
		SchemaDefault.init(schemaMap, urlMap);
		// 读取配置文件中的模块定义
		Enumeration<String> initParamNames = this.getInitParameterNames();
		// Every init parameter value, whatever its name, is treated as a config file path; files
		// are read in enumeration order, and a later file overwrites ids and settings from an
		// earlier one.
		while ((initParamNames != null) && (initParamNames.hasMoreElements())) {
			String configFile = PathUtils.getGezRealPath(getServletContext(), getInitParameter(initParamNames.nextElement()));
			readConfig(configFile);
		}
		GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_INFO, "URLServlet 初始化完成!");
	}

	/**
	 * 读取配置
	 * @param configFile 配置文件路径
	 */
	private void readConfig(String configFile) {
		// A path that does not exist is skipped without logging.
		File file = new File(configFile);
		if (!file.exists())
			return;
		// Any parse or read error is only logged; map entries already stored from this file before
		// the failure remain.
		try {
			Document doc = XMLUtils.getDoc(configFile);
			Element root = doc.getRootElement();
			// 处理内置业务模块
			Element modules = root.getChild("modules");
			if (modules != null) {
				List<Element> moduleList = root.getChild("modules").getChildren();
				for (Element module : moduleList) {
					List<Element> urls = module.getChildren("url");
					for (Element url : urls) {
						String id = url.getAttributeValue("id");
						// 获取新老参数名Map
						List<Element> params = url.getChildren("param");
						// Collects "name=oldName;" pairs for params that carry an oldName, for
						// example "reportId=rid;"; changeParamName later splits this string.
						StringBuffer names = new StringBuffer();
						for (Element param : params) {
							if (param.getAttribute("oldName") != null)
								names.append(param.getAttributeValue("name") + "=" + param.getAttributeValue("oldName") + ";");
						}
						// An empty builder gives -1, so patterns without renamed params get no
						// entry in paramNamesMap.
						if (names.indexOf("=") > 0)
							paramNamesMap.put(id, names.toString());
						// Both maps are keyed by the url id, which requests pass as patternID.
						urlMap.put(id, newURLDefine(url));
						schemaMap.put(id, newSchemaDefine(url.getChildren("param")));
					}
				}
			}
			// 处理权限接口类名
			Element interfaces = root.getChild("interfaces");
			if (interfaces != null) {
			    // Only the child with id "privInterface" is used; if there are several, the last
			    // one wins.
			    for(Element element:(List<Element>)interfaces.getChildren()){
			        if("privInterface".equals(element.getAttributeValue("id"))){
			            customConfig.setPrivClassName(element.getAttributeValue("class"));
			        }    
			    }
			}
			// 加密配置信息
			Element encryptElement = root.getChild("encrypt");
			if(encryptElement != null) {
				// Attributes that are absent leave the earlier value in customConfig, so a later
				// file changes only what it sets.
				String encryptEnableValue = encryptElement.getAttributeValue("enable");
				if(encryptEnableValue != null) {
					customConfig.setEncryptEnable(Boolean.parseBoolean(encryptEnableValue));
				}
				String secretKey = encryptElement.getAttributeValue("secretKey");
				if(secretKey != null) {
					customConfig.setSecretKey(secretKey);
				}
			}
			// 默认用户配置
			Element userElement = root.getChild("user");
			if(userElement != null) {
				String username = userElement.getAttributeValue("name");
				if(username != null) {
					customConfig.setDefaultUserName(username);
				}
			}
		} catch (Exception e) {
			CommonUtils.printStackTrace(e, "URLServlet 初始化读取配置异常!");
		}
	}

	/**
	 * 生成URLDefine
	 * @param url url节点
	 */
	private static URLDefine newURLDefine(Element url) {
		// Boolean.parseBoolean returns false for a missing identifying attribute, so
		// identification is off by default.
		URLDefine urlDefine = new URLDefine();
		urlDefine.setValue(url.getAttributeValue("value"));
		urlDefine.setIdentifying(Boolean.parseBoolean(url.getAttributeValue("identifying")));
		urlDefine.setIdentifyingName(url.getAttributeValue("identifyingName"));
		urlDefine.setIdentifyingCode(url.getAttributeValue("identifyingCode"));
		urlDefine.setPrivInterface(url.getAttributeValue("privInterface"));
		return urlDefine;
	}

	/**
	 * 生成schemaDefine
	 * @param params Schema中param节点集合
	 */
	private static SchemaDefine newSchemaDefine(List<Element> params) {
		// Joins the params into a query string; for name/value pairs a=1 and b=2 this gives
		// "a=1&b=2&", and the trailing '&' is then removed. A missing value attribute is appended
		// as "null".
		StringBuilder buildParam = new StringBuilder();
		for (Element param : params) {
			buildParam.append(param.getAttributeValue("name")).append("=").append(param.getAttributeValue("value")).append("&");
		}
		if (!buildParam.toString().equals(""))
			buildParam.deleteCharAt(buildParam.length() - 1);
		return new SchemaDefine(buildParam.toString());
	}

	/**
	 * doGet 委托 doPost 来处理请求
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled identically.
		doPost(request, response);
	}

	/**
	 * 按请求URL名称分发处理
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Encodings are set before any parameter is read and before getWriter, so parameters
		// decode as UTF-8 and the writer encodes UTF-8.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		response.setHeader("P3P", "CP=CAO PSA OUR");
		// This single writer is closed in the finally block of the dispatch below, after every
		// branch returns.
		PrintWriter out = response.getWriter();
		String urlName = request.getRequestURI(); // 获取url
		// The last segment must contain a '.', because substring(0, -1) would throw before the try
		// block starts.
		urlName = urlName.substring(urlName.lastIndexOf("/") + 1);
		urlName = urlName.substring(0, urlName.lastIndexOf("."));
		// 请求重定向来源为redirect.url
		if (!URL_NAME_REDIRECT.equals(urlName)) {

			// 日志内容构建
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("调用请求url为:").append(request.getRequestURL());
			logMessage.append("?");
			Enumeration<String> paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				String paramName = paramNames.nextElement();
				// 密码不写入日志
				String logValue = "password".equals(paramName) ? "******" : request.getParameter(paramName);
				logMessage.append(paramName).append("=").append(logValue).append("&");
			}
			// Removes the trailing '&', or the '?' when the request has no parameters.
			logMessage.deleteCharAt(logMessage.length() - 1).append("\n");
			GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, logMessage.toString());
			if (URL_NAME_GEZENTRY.equals(urlName)) {
				// 记录是否加密的日志
				if(getCustomConfig().getEncryptEnable()) {
					GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_INFO, "平台启用加密\n");
				} else {
					GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_INFO, "平台未启用加密\n");
				}
			}
		}
		try {
			// UserService reports its outcome in "statu"; this is rewritten to "status" with a
			// message, and a failure message arrives Base64-encoded and is decoded first.
			if (URL_CHECK.equals(urlName)) {
				String name = request.getParameter("username");
				String pass = request.getParameter("password");
				String callback = request.getParameter("callback");
				UserService userService = new UserService();
				JSONObject rlt = userService.login(name, pass);
				if ("success".equals(rlt.getString("statu"))) {
					rlt.remove("statu");
					rlt.put("status", "success");
					rlt.put("msg", "校验成功！！！");
				} else {
					rlt.remove("statu");
					rlt.put("status", "fail");
					rlt.put("msg", Base64Util.Base64Decode(rlt.getString("msg")));
				}
				// With a callback parameter the JSON is wrapped as JSONP, for example "cb({...})",
				// and sent as JavaScript.
				if (callback == null) {
					out.print(rlt.toString());
				} else {
					response.setContentType("text/javascript;charset=UTF-8");
					out.print(callback + "(" + rlt.toString() + ")");
				}
				return;
			}
			// 普通登录
			else if (URL_NAME_LOGIN.equals(urlName)) {
				String username = request.getParameter("username");
				String password = request.getParameter("password");
				String result = doLogin(username, password, request, response);
				out.print(result);
				return;
			}
			// 静默登录
			else if (URL_NAME_LOGIN_2.equals(urlName)) {
				String username = request.getParameter("username");
				String result = LoginUtils.logined(request, response, username);
				out.print(result);
				return;
			} else if (URL_NAME_LOGOUT.equals(urlName)) {
				String result = doLogout(null, request, response);
				out.print(result);
				return;
			}

			// 请求加密公钥
			else if (URL_NAME_ENCRYPT_KEY.equals(urlName)) {
				// A missing or empty type becomes "0"; a value that is not a number in the byte
				// range throws, and the outer catch only logs it.
				String type = request.getParameter("type");
				if (type == null || "".equals(type)) {
					type = "0";
				}
				String publicKey = KeyCreator.getInstance().getPublicKey(Byte.parseByte(type));
				out.print(publicKey);
				return;
			}
			// 本地模块访问处理
			else if (URL_NAME_MODULE.equals(urlName)) {
				// Module requests take plain parameters with no decryption or time check;
				// preRedirect also skips the new secInfo for this name.
				Map<String, String> paramMap = new HashMap<String, String>();
				Enumeration<String> paramNames = request.getParameterNames();
				while (paramNames != null && paramNames.hasMoreElements()) {
					String paramName = paramNames.nextElement();
					paramMap.put(paramName, request.getParameter(paramName));
				}
				preRedirect(request, response, out, paramMap, urlName);
				return;
			}

			// 处理redirect.url的转发
			else if (URL_NAME_REDIRECT.equals(urlName)) {
				// This is the second leg of redirect: the form posted by the generated page
				// arrives here and is forwarded inside the server to the module page, with the
				// session design URL taking priority.
				String patternID = request.getParameter("patternID");
				if (CommonUtils.isEmpty(patternID)) {
					out.print("模式ID不能为空！");
					return;
				}
				URLDefine urlDefine = urlMap.get(patternID);
				if (urlDefine == null) {
					out.print("无效的模式ID[" + patternID + "]");
					return;
				}
				request.getRequestDispatcher(getForwardUrl(request, patternID, urlDefine)).forward(request, response);
				return;
			}
			// 处理gezEntry入口请求
			else if (URL_NAME_GEZENTRY.equals(urlName)) {
				Map<String, String> paramMap = new HashMap<String, String>();
				// With encryption enabled, all values must come as a DES-encrypted JSON object in
				// "params", decrypted with the configured secret key; the plain request parameters
				// are then ignored.
				if(getCustomConfig().getEncryptEnable()) {
				    String params = request.getParameter("params");
	                if (CommonUtils.isEmpty(params)) {
	                    out.print("参数已加密，必须传递params参数！");
	                    return;
	                }
	                String jsonStr = DESUtils.decrypt(params, getCustomConfig().getSecretKey());
	                JSONObject jsonObj = new JSONObject(jsonStr);
	                String[] keys = JSONObject.getNames(jsonObj);
	                for (String key : keys) {
	                    paramMap.put(key, jsonObj.getString(key));
	                }
				}
				else {
					Enumeration<String> paramNames = request.getParameterNames();
					while (paramNames != null && paramNames.hasMoreElements()) {
						String paramName = paramNames.nextElement();
						paramMap.put(paramName, request.getParameter(paramName));
					}
				}
				// checkTimeLimit returns true when the request is expired, not when it is valid.
				if (checkTimeLimit(paramMap)) {
				    out.print("请求已过时，无权访问！");
				    return;
				}

				preRedirect(request, response, out, paramMap, urlName);
				return;
			}
			// 处理传出跳转报表地址
			else if (URL_NAME_OUT.equals(urlName)) {
				// Unlike gezEntry, this route always expects DES-encrypted params, whatever the
				// encryption setting.
				Map<String, String> paramMap = new HashMap<String, String>();
				String params = request.getParameter("params");
				if (CommonUtils.isEmpty(params)) {
					out.print("参数已加密，必须传递params参数！");
					return;
				}
				String jsonStr = DESUtils.decrypt(params, getCustomConfig().getSecretKey());
				JSONObject jsonObj = new JSONObject(jsonStr);
				String[] keys = JSONObject.getNames(jsonObj);
				for (String key : keys) {
					paramMap.put(key, jsonObj.getString(key));
				}
				if (checkTimeLimit(paramMap)) {
				    out.print("请求已过时，无权访问！");
				    return;
				}
				// Builds report_url plus the remaining pairs, for example "/r/show.jsp?a=1&b=2";
				// pair order follows HashMap iteration. With no other pairs, the final
				// deleteCharAt removes the '?'.
				StringBuffer buffer = new StringBuffer();
				buffer.append(paramMap.get("report_url"));
				paramMap.remove("report_url");
				buffer.append("?");
				Set<String> set = paramMap.keySet();
				for (String key : set) {
					buffer.append(key).append("=").append(paramMap.get(key)).append("&");
				}
				buffer.deleteCharAt(buffer.length() - 1);
				response.sendRedirect(buffer.toString());
				return;
			}
			// Any other name falls through to this generic route: each value is Base64-decoded,
			// then RSA-decrypted when encryption is enabled.
			Map<String, String> paramMap = new HashMap<String, String>();
			// 对参数进行解密
			String publicKeyStr = request.getParameter("publicKey");
			if(getCustomConfig().getEncryptEnable()) {
				if (CommonUtils.isEmpty(publicKeyStr)) {
					out.print("没有传递publicKey，无法解密参数！");
					return;
				}
				// The client's public key is sent Base64-encoded and is needed only to find the
				// key pair for one-time use below.
				publicKeyStr = base64Decode(publicKeyStr);
			}
			Enumeration<String> paramNames = request.getParameterNames();
			while (paramNames != null && paramNames.hasMoreElements()) {
				String paramName = paramNames.nextElement();
				// 跳过publicKey属性
				if (paramName.equals("publicKey")) {
					continue;
				}
				// base64Decode falls back to the raw value, so unencoded parameters still pass
				// through.
				String paramValue = base64Decode(request.getParameter(paramName));
				if(getCustomConfig().getEncryptEnable()) {
					paramValue = RSAUtils.decryptByPrivateKey(paramValue, request);
				}
				paramMap.put(paramName, paramValue);
			}
			//参数一次性
			if(getCustomConfig().getEncryptEnable() && "1".equals(paramMap.get("encrypt_life"))){
				PublicKey publicKey = RSAUtils.getPublicKey(publicKeyStr);
				KeyCreator.getInstance().removeKeyPair(publicKey);
			}
			preRedirect(request, response, out, paramMap, urlName);
		} catch (Exception e) {
			// Exceptions from any branch are only printed; the client gets whatever was written
			// before the failure.
			CommonUtils.printStackTrace(e);
		} finally {
			out.close();
		}
	}

	/**
	 * callTime is milliseconds since the epoch. Elapsed minutes use integer division: a gap of
	 * 185000 ms is 3 minutes, which is expired when the limit is 2. The check runs only when
	 * enabled in customConfig. callTime is then removed so it is not forwarded, and a non-numeric
	 * value throws NumberFormatException.
	 */
	private boolean checkTimeLimit(Map<String, String> paramMap) {
	    boolean rtnFlag = false;
        if (paramMap.containsKey("callTime") && getCustomConfig().getCheckTimeEnable()) {
            String callTime = paramMap.get("callTime");
            if (!CommonUtils.isEmpty(callTime)) {
                long preTimeMillis = Long.parseLong(callTime);
                long currentTimeMillis = System.currentTimeMillis();
                if ((currentTimeMillis - preTimeMillis) / (60 * 1000) > getCustomConfig().getTimeLimit()) {
                    rtnFlag = true;
                }
            }
            paramMap.remove("callTime");
        }
        return rtnFlag;
    }
	
	/**
	 * 转发前的处理方法
	 * @param request
	 * @param response
	 * @param out
	 * @param paramMap
	 * @param urlName
	 */
	private void preRedirect(HttpServletRequest request, HttpServletResponse response, PrintWriter out, Map<String, String> paramMap, String urlName)
			throws Exception {
		// 根据模式获取schema
		SecurityPerfRecord.accessNum++;
		// Every pattern, including the reserved ids "0", "1" and "2", needs a schema entry;
		// otherwise the request stops here.
		String patternID = paramMap.get("patternID");
		SchemaDefine sd = schemaMap.get(patternID);
		if (sd == null) {
			out.print("无效的模式ID[" + patternID + "]！");
			return;
		}
		// Pattern "0" is a password login, "1" is logout and "2" is a silent login; patterns "0"
		// and "2" need a username and return right after printing their result.
		String username = paramMap.get("username");
		// 回带用户不能为空且存在
		if (("0".equals(patternID) || "2".equals(patternID)) && CommonUtils.isEmpty(username)) {
			out.print("参数username不存在！");
			return;
		} else if ("0".equals(patternID)) {
			// 普通登录，只能传递对应的用户名和密码
			String password = paramMap.get("password");
			if (CommonUtils.isEmpty(password)) {
				out.print("参数password不存在！");
				return;
			}
			// 登录
			String result = doLogin(username, password, request, response);
			out.print(result);
			return;
		} else if ("1".equals(patternID)) {
			// 注销，只能传递注销模式ID即可
			String result = doLogout(null, request, response);
			out.print(result);
			return;
		} else if ("2".equals(patternID)) {
			// 静默登录
			String result = LoginUtils.logined(request, response, username);
			out.print(result);
			return;
		}
		// From here on, the merged map params is read and changed, not paramMap.
		Map<String, String> params = sd.merge(paramMap);
		// 校验访问地址参数
		URLDefine urlDefine = urlMap.get(patternID);
		// Only pattern "1001" goes through accessLimit throttling; a rejection is counted in
		// SecurityPerfRecord.intercept.
		if ("1001".equals(patternID)) {
			boolean canAccess = accessLimit(urlDefine);
			if (!canAccess) {
				SecurityPerfRecord.intercept++;
				out.print("系统忙碌，禁止访问");
				return;
			}
		}
		// 获取当前服务用户
		String loginedUsername = null;
		boolean isHasLogined = false;
		boolean userNameValid = false;
		// The session attribute sys_UserID holds the user who is already logged in, if any.
		Object obj = request.getSession().getAttribute("sys_UserID");
		if (obj != null) {
			loginedUsername = obj.toString();
		}
		// userNameValid reflects only the username sent in the request, before schema defaults or
		// the configured default user are applied.
		if (username != null && !"".equals(username)) {
			userNameValid = true;
		}
		if (loginedUsername != null && !"".equals(loginedUsername)) {
			isHasLogined = true;
		}
		//获取username
		if ((username = params.get("username")) == null) {
			username = getCustomConfig().getDefaultUserName();
		}
		// 若未登录且无法获取到用户则停止
		if (!isHasLogined && (username == null || "".equals(username))) {
			// With no session user and no usable username, the session is invalidated and reLogin
			// writes a script that returns to the login page.
			out.print("没有可用用户！");
			reLogin(request, response);
			return;
		}
		// 权限检验
		boolean flag = true;
		// A privilege class set on the URL definition overrides the global one; when neither is
		// set, flag stays true and access is allowed.
		String privInterface = urlDefine.getPrivInterface();
		if (CommonUtils.isEmpty(privInterface)) {
			privInterface = customConfig.getPrivClassName();
		}
		if (!CommonUtils.isEmpty(privInterface)) {
			flag = PrivilegeContext.getPrivValue(request, privInterface);
		}
		if (!flag) {
			out.print("该用户无权操作！");
			return;
		}
		// 登录操作
		if((isHasLogined && userNameValid) || !isHasLogined){
			// Logs in the resolved username when the request named a user, even one that differs
			// from the session user, or when nobody is logged in yet.
			LoginUtils.logined(request, response, username);
		}
		// 未传用户名时沿用已登录用户
		if(!userNameValid && isHasLogined){
		    // When the request named no user, the session user is logged in again; for example,
		    // session user A stays A.
		    LoginUtils.logined(request, response, loginedUsername);
		}
		//转换旧参数名
		boolean paramsChange = changeParamName(params, patternID);
		
		// 过程、任务和超链接修改时，保证每次都是最新的openTimeStamp
		if("ModifyProcess".equals(patternID) || "ModifyScheduleTask".equals(patternID) || "ModifyHyperlink".equals(patternID)){
			// A fresh millisecond timestamp is set for each call, and paramsChange forces secInfo
			// to be regenerated below.
			String openTimeStamp = (new Date()).getTime() + "";
			params.put("openTimeStamp", openTimeStamp);
			paramsChange = true;
		}
		// 新建报表组时根据参数切换设计地址
		if("NewReportGroup".equals(patternID)){
		    // The old session design URL is always cleared first, so a switch made by an earlier
		    // request does not carry over; "change" stores the designUrl param, and any other
		    // result text is an error shown to the user.
		    String result = changeNewGroupUrl(params,patternID);
		    // 只切换本会话的设计地址，不改共享的URL定义
		    request.getSession().removeAttribute(patternID + DESIGN_URL);
		    if("change".equals(result)){
		        request.getSession().setAttribute(patternID + DESIGN_URL, params.get("designUrl"));
		    } else if (!"noChange".equals(result)){
		        out.print(result);
                return;
		    }
		}
		// secInfo is rebuilt from the final params whenever names or values changed, so it matches
		// what is forwarded.
		if (paramsChange && params.containsKey("secInfo")) {
		    params.remove("secInfo");
		    params.put("secInfo", Security.generate(request, params));
		}
		
		// 转发module传递的参数无需再生成安全信息
		if(!URL_NAME_MODULE.equals(urlName)){
			// Every route except module replaces secInfo here; a module request keeps the secInfo
			// it brought, unless the step above rebuilt it.
			params.put("secInfo", Security.generate(request, params));
		}
		
		redirect(request, out, params, urlDefine, urlName);
	}
	
	/**
	 * 系统访问限制
	 *
	 * @param urlDefine
	 * @return false表示不允许访问
	 */
	public static boolean accessLimit(URLDefine urlDefine){
		// timeList holds the access times, in epoch ms, recorded for this URL definition. Entries
		// are appended in time order, so the newest is last.
		boolean canAccess = true;
		try{
			//查看SR缓存的数量是否超过节点限制
			int cacheNum = ShowReportCacheUtils.getSRCacheNum();
			if(ShowReportCacheUtils.getSRCacheNum() > ViewConfig.getSRCacheNum()){
				canAccess = false;
				ShowReportCacheUtils.outputLog("系统忙碌，禁止访问。SR缓存数目："+cacheNum+" 超过限制："+ViewConfig.getSRCacheNum());				
			}
			//过去一段时间访问的次数
			List<Long> timeList = urlDefine.getAccessTime();
			Long nowTime = System.currentTimeMillis();
			int num = timeList.size();
			int i;
			int countOne = 0; //计算最近1s的访问次数					
			int countArea = 0; //计算一段时间内的访问次数
			// Counts entries newer than one second, scanning from the newest; i is left on the
			// first entry that is older. For [now-1500, now-400, now-100], countOne is 2 and i
			// points at now-1500.
			for(i=num-1;i>=0;i--){
				Long l = timeList.get(i);
				if(l <= nowTime - 1000)
					break;
				countOne++;
			}
			//计算1s内的访问次数是否超过了限制
			if(countOne > ViewConfig.getOneSecondAccessLimit()){
				canAccess = false;
				ShowReportCacheUtils.outputLog("系统忙碌，禁止访问。1s内累计访问次数："+countOne+" 超过限定值："+ViewConfig.getOneSecondAccessLimit());
			} 
			// The window count includes the one-second entries and continues the scan from i,
			// counting entries newer than getTimeArea() seconds.
			countArea = countOne;
			for(;i>=0;i--){
				Long l = timeList.get(i);
				if(l <= nowTime - ViewConfig.getTimeArea()*1000)
					break;
				countArea++;
			}
			if(countArea > ViewConfig.getAccessLimitTimeArea()){
				canAccess = false;
				ShowReportCacheUtils.outputLog("系统忙碌，禁止访问。"+ViewConfig.getTimeArea()+"s内累计访问次数："+countArea+" 超过限定值："+ViewConfig.getAccessLimitTimeArea());
			}
			// 移除统计区间之外的访问记录
			for(;i>=0;i--){
				// Indices 0..i are all outside the window and are removed from the highest down,
				// so the indices still to remove do not shift.
				timeList.remove(i);
			}
			//检查用于计算标准表数据的内存是否还够用
			if(ShowReportCacheUtils.memoryTest(ViewConfig.getMemoryLimit()) == false){
				ShowReportCacheUtils.outputLog("超出阈值，停止展现报表。内存情况："+ShowReportCacheUtils.getJVMMemoryInfo()+"。"+ViewConfig.getTimeArea()+"s内累计访问次数："+urlDefine.getAccessTime().size());
				return false;
			}
			//限制标准表计算时间
			if(ShowReportCacheUtils.reportCalcTime > ViewConfig.getCalcReportTime()*1000){
				ShowReportCacheUtils.outputLog("系统忙碌，禁止访问。标准表运算时间超过"+ViewConfig.getCalcReportTime()+"s："+ShowReportCacheUtils.reportCalcTime);
				return false;
			}
			// Only allowed accesses are recorded, so rejected requests do not count toward later
			// limits.
			if(canAccess)
				timeList.add(nowTime);
			return canAccess;
		}catch(Exception e){
			// Any exception denies access.
			canAccess = false;
		}		
		return canAccess;
	}
	
	/**
	 * Returns "change" whenever reportGroupMode is present, except for reportGroupMode "resType"
	 * with usemodel "alone", which returns the error text. Otherwise it returns "noChange".
	 */
	private String changeNewGroupUrl(Map<String, String> params,String patternID){
	    if("NewReportGroup".equals(patternID)){
	        if(params.containsKey("reportGroupMode")){
	            if("resType".equals(params.get("reportGroupMode")) && "alone".equals(params.get("usemodel")))
	                return "新建报表组时参数传递错误,请修改参数重试！";
	            else
	                return "change";
	        }
	    }
	    return "noChange";
	}
	
	/**
	 * 
	 * @param params
	 * @param patternID
	 * @return true参数发生变化
	 */
	private boolean changeParamName(Map<String, String> params,String patternID){
	    // For config "reportId=rid;", a params map holding reportId but not rid has the value
	    // moved to key rid. Returns true whenever a mapping exists for the pattern, even if
	    // nothing was renamed.
	    String paramNames = paramNamesMap.get(patternID);
	    if (paramNames == null) {
	        return false;
	    }
	    String[] names = paramNames.split(";");
	    for(String name : names){
	        // An entry without both parts is skipped; for example "a=" splits to one element.
	        if (name.split("=").length < 2) {
	            continue;
	        }
	        String newName = name.split("=")[0];
	        String oldName = name.split("=")[1];
	        String param = params.get(newName);
	        if(!params.containsKey(oldName) && params.containsKey(newName)){
	            params.remove(newName);
	            params.put(oldName, param);
	        }
	    }
	    return true;
	}
	
	/**
	 * 构建重定向URL地址实现跳转
	 * @param request
	 * @param out
	 * @param params URL地址参数
	 * @param urlDefine URLServlet定义模型
	 */
	private void redirect(HttpServletRequest request, PrintWriter out, Map<String, String> params, URLDefine urlDefine, String urlName)  {
		// 当认证码存在时，存放到session中
		if (urlDefine.isIdentifying()) {
			// The configured code is put in the session under its configured name, where check()
			// compares against it later.
			request.getSession().setAttribute(urlDefine.getIdentifyingName(), urlDefine.getIdentifyingCode());
		}
		String forwardUrl = getForwardUrl(request, params.get("patternID"), urlDefine);
		// 日志输出开始
		StringBuffer logMessage = new StringBuffer();
		logMessage.append("实际请求url为：").append(forwardUrl).append("\n");
		GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, logMessage.toString());
		logMessage = new StringBuffer();
		logMessage.append("请求模块为：").append(params.get("patternID"));
		GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, logMessage.toString());
		// 节点转发地址
		forwardUrl = forwardUrl.substring(0, forwardUrl.lastIndexOf("/") + 1);
		// 重定向链接转发跳转地址
		String redirectUrl = PathUtils.getAbsoluteUrl(request, forwardUrl + URL_NAME_REDIRECT + ".url");
		// Module requests are resubmitted with GET and all others with POST.
		String method = URL_NAME_MODULE.equals(urlName) ? "get" : "post";
		out.print("<script type='text/javascript'>");
		out.print("document.write(\"<form id='url' method='" + method + "' action='" + redirectUrl + "'>\");");
		logMessage = new StringBuffer();
		// 生成输入框，并将参数值赋值给相应的输入框
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue();
			// A value containing an apostrophe is written without a value attribute; the second
			// loop sets it from script instead.
			if (value.contains("'")) {
				out.print("document.write(\"<input type='hidden' name='" + escapeHtml(entry.getKey()) + "' />\");");
			} else {
				out.print("document.write(\"<input type='hidden' name='" + escapeHtml(entry.getKey()) + "' value='" + escapeHtml(value) + "' />\");");
			}
			logMessage.append(entry.getKey()).append("=").append(entry.getValue()).append(",");
		}
		out.print("document.write('</form>');");
		// Sets the apostrophe-containing values through the DOM, inside single-quoted script
		// strings escaped by escapeScript.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// 含单引号的参数值通过脚本赋值
			String value = entry.getValue();
			if (value.contains("'")) {
				value = escapeScript(value);
				out.print("document.getElementsByName('" + escapeScript(entry.getKey()) + "')[0].value='" + value + "';");
			}
		}
		// 定时提交
		out.print(";var timer=setInterval(function(){if(document.getElementById('url').length>0){clearInterval(timer);document.getElementById('url').submit();}},10)");
		out.print("</script>");
		// 日志输出
		if (logMessage.length() != 0) {
			// Removes the trailing comma when at least one parameter was logged.
			logMessage.deleteCharAt(logMessage.length() - 1);
		}
		logMessage.insert(0, "传递参数：").append("\n");
		GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, logMessage.toString());
	}

	/**
	 * 模块页面地址：本会话切换了设计地址时为设计地址，否则为URL定义的地址
	 * @param request
	 * @param patternID
	 * @param urlDefine
	 */
	private static String getForwardUrl(HttpServletRequest request, String patternID, URLDefine urlDefine) {
		Object designUrl = request.getSession().getAttribute(patternID + DESIGN_URL);
		return designUrl != null ? designUrl.toString() : urlDefine.getValue();
	}

	/**
	 * 转义document.write双引号字符串中的HTML属性值
	 * @param text 参数名或参数值
	 */
	private static String escapeHtml(String text) {
		// Backslashes are doubled first because the result sits inside a double-quoted
		// document.write string; the entities that follow contain no characters that need script
		// escaping. '&' is replaced before the other entities are inserted, so they are not
		// escaped twice; "a<b" becomes "a&lt;b".
		return text.replace("\\", "\\\\").replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\r", "&#13;").replace("\n", "&#10;");
	}

	/**
	 * 转义脚本单引号字符串的内容
	 * @param text 参数名或参数值
	 */
	private static String escapeScript(String text) {
		// Makes text fit inside a single-quoted script string: "it's" becomes "it\'s". '<' becomes
		// \x3c so the value cannot close the script element.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * 登录
	 * @param username
	 * @param password
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private String doLogin(String username, String password, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			// Any exception from LoginUtils becomes a fixed failure message instead of
			// propagating.
			return LoginUtils.login(request, response, username, password);
		} catch (Exception e) {
			return "登陆失败！";
		}
	}

	/**
	 * 注销
	 * @param username
	 * @param request
	 * @param response
	 */
	private String doLogout(String username, HttpServletRequest request, HttpServletResponse response) {
		// Both callers pass a null username.
		return LogoutUtils.loginOut(request, response, username);
	}

	/**
	 * 确定模式是否需要认证码
	 * @param patternID
	 * @return true=需要
	 */
	public static boolean getIdentifying(String patternID) {
		// The pattern id must be in urlMap; an unknown id makes get return null and this call
		// throws NullPointerException.
		return urlMap.get(patternID).isIdentifying();
	}

	/**
	 * 认证码名称
	 * @param patternID
	 */
	public static String getIdentifyingName(String patternID) {
		return urlMap.get(patternID).getIdentifyingName();
	}

	/**
	 * 获取认证码
	 * @param patternID
	 */
	public static String getIdentifyingCode(String patternID) {
		return urlMap.get(patternID).getIdentifyingCode();
	}

	/**
	 * 对认证码进行校验
	 * @param request
	 * @param patternID
	 * @return
	 */
	public static boolean check(HttpServletRequest request, String patternID) {
		// Blank or unknown pattern ids fail. Patterns that do not need identification pass.
		// Otherwise the configured code must equal the string form of the session value stored by
		// redirect.
		if (patternID == null || patternID.trim().equals("")) {
			return false;
		}
		URLDefine urlDefine = urlMap.get(patternID);
		if (urlDefine == null) {
			return false;
		}
		if (urlDefine.isIdentifying()) {
			String name = urlDefine.getIdentifyingName();
			String code = urlDefine.getIdentifyingCode();
			Object sessionCode = request.getSession().getAttribute(name);
			if (sessionCode == null) {
				return false;
			}
			return code.equals(sessionCode.toString());
		} else {
			return true;
		}
	}

	/**
	 * @return urlMap
	 */
	public static Map<String, URLDefine> getUrlMap() {
		// Returns the live static map shared by all requests, so changes made through it affect
		// every later request.
		return urlMap;
	}

	/**
	 * @return schemaMap
	 */
	public static Map<String, SchemaDefine> getSchemaMap() {
		return schemaMap;
	}

	/**
	 * @return customConfig
	 */
	public static CustomConfig getCustomConfig() {
		return customConfig;
	}
	
	private String base64Decode(String param) {
		//参数进行Base64解密
		try {
			// If decoding fails, a warning is logged and the input is returned unchanged.
			return Base64Util.Base64Decode(param);
		} catch(Exception e) {
			GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_WARNING, "BASE64解密参数值["+param+"]失败，可能没有加密，或者BASE64加密不正确。将使用未解密值作为参数值。");
			return param;
		}
	}
	
	/**
	 * 重新登录
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void reLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The session is invalidated before the script is written. The script climbs at most ten
		// parent frames or openers, closing opener windows it passes, and then sends the top
		// window to /mis2/index.jsp over http on the request's host and port.
		request.getSession().invalidate();
		PrintWriter out = response.getWriter();
		out.println("<script  type=\"text/javascript\" >");
		out.println("	var i=0;");
		out.println("	getParent(window);");
		out.println("	function getParent(window){");
		out.println("		i++;");
		out.println("		if(i==10)return;");
		out.println("		var curWindow = window;");
		out.println("		if(curWindow.parent!=curWindow){");
		out.println("			getParent(curWindow.parent);");
		out.println("		}else{");
		out.println("			if(typeof(curWindow.opener)!='undefined'){");
		out.println("				curWindow.close();");
		out.println("				getParent(curWindow.opener.parent);");
		out.println("			}else{");
		out.println("				window.location=\"http://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/mis2/index.jsp?fromGuiding=true\"");
		out.println("			}");
		out.println("		}");
		out.println("	}");
		out.println("</script>");
		out.close();
	}
 
}
