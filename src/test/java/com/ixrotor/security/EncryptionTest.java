/*
 * Drives the encrypted entry paths through mock servlet requests. It covers per-type key issue
 * from /encrypt.url, RSA-encrypted parameters on /x.url, DES-encrypted JSON params on
 * /gezEntry.url and /out.url, and ReportLinkUtils rewriting report hyperlinks to pass through
 * out.url. Encryption is switched on through the shared URLServlet config, so the @After method
 * must switch it back off.
 */
package com.ixrotor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.security.servlet.URLServlet;
import com.ixrotor.security.tags.ModuleEntrySecurityValidationTag;
import com.ixrotor.security.util.DESUtils;
import com.ixrotor.security.util.RSAUtils;
import com.ixrotor.security.util.ReportLinkUtils;
import com.runqian.report4.usermodel.GridReport;
import com.runqian.report4.usermodel.INormalCell;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 加密入口及报表链接：encrypt.url、RSA加密参数、DES加密的gezEntry、out.url与ReportLinkUtils
 */
public class EncryptionTest extends WebTestSupport {

	/**
	 * Runs after every test, even a failing one, so encryption cannot stay on for the next test.
	 */
	@After
	public void encryptOff() {
		URLServlet.getCustomConfig().setEncryptEnable(false);
	}

	/** 调用方的加密：Base64(Base64(RSA密文)) */
	private static String rsa(String publicKey, String value) throws Exception {
		// Mirrors the server side: PKCS#1 RSA ciphertext, Base64-encoded once for RSAUtils and
		// once more as text.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, RSAUtils.getPublicKey(publicKey));
		return Base64Util.Base64Encode(Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void encryptUrlHandsOutAKeyPerType() throws Exception {
		String key = text("/encrypt.url");
		// A request without type gets the same key as type 0, while type 1 gets a different pair.
		assertEquals(key, text("/encrypt.url", "type", "0"));
		assertNotEquals(key, text("/encrypt.url", "type", "1"));
		// Throws unless the text is a valid Base64 X.509 RSA key.
		RSAUtils.getPublicKey(key);
	}

	@Test
	public void rsaEntryWithOneTimeKey() throws Exception {
		// With encryption off, Base64-encoded values are decoded and appear as plain text in the
		// form.
		assertEquals("2026", fields(text("/x.url", "patternID", Base64Util.Base64Encode("1001"), "username", Base64Util.Base64Encode("admin"),
				"year", Base64Util.Base64Encode("2026"))).get("year"));

		URLServlet.getCustomConfig().setEncryptEnable(true);
		assertEquals("没有传递publicKey，无法解密参数！", text("/x.url", "patternID", "1001"));
		String key = text("/encrypt.url", "type", "5");
		// encrypt_life set to 1 makes the key single-use. After one accepted request the repeat
		// gets an empty reply, and type 5 then gives a new key.
		String[] params = { "publicKey", Base64Util.Base64Encode(key), "patternID", rsa(key, "1001"), "username", rsa(key, "admin"),
				"year", rsa(key, "二〇二六"), "encrypt_life", rsa(key, "1") };
		Map<String, String> fields = fields(text("/x.url", params));
		assertEquals("二〇二六", fields.get("year"));
		// The form's secInfo passes the module tag, so the decrypted values are the ones that were
		// signed.
		assertEquals(BODY, runTag(new ModuleEntrySecurityValidationTag(), submit(fields)));
		assertEquals("一次性密钥不能再用", "", text("/x.url", params));
		assertNotEquals(key, text("/encrypt.url", "type", "5"));
	}

	@Test
	public void desGezEntry() throws Exception {
		URLServlet.getCustomConfig().setEncryptEnable(true);
		assertEquals("参数已加密，必须传递params参数！", text("/gezEntry.url", "patternID", "1001"));
		String params = new JSONObject().put("patternID", "1001").put("username", "admin").put("year", "2026")
				.put("callTime", String.valueOf(System.currentTimeMillis())).toString();
		// callTime is checked against the time limit and is not forwarded as a form field.
		Map<String, String> fields = fields(text("/gezEntry.url", "params", DESUtils.encrypt(params, "ixrotor8")));
		assertEquals("2026", fields.get("year"));
		assertNull(fields.get("callTime"));
	}

	@Test
	public void reportLinksRedirectThroughOutUrl() throws Exception {
		GridReport report = new GridReport(2, 2);
		report.getCell(1, (short) 1).setHyperlink("/reportJsp/show.jsp?raq=a.raq&year=2026");
		report.getCell(1, (short) 2).setHyperlink("javascript:alert(1)");
		report.getCell(2, (short) 1).setHyperlink("child.jsp");
		report.getCell(2, (short) 1).setHyperlinkWindow("_self");
		// Script links stay as they are, and the empty cell (2,2) stays empty. Other links are
		// routed through out.url, and a _self target becomes _parent.
		ReportLinkUtils.modifyLink(report);
		assertEquals("javascript:alert(1)", report.getCell(1, (short) 2).getHyperlink());
		assertNull(report.getCell(2, (short) 2).getHyperlink());
		INormalCell self = report.getCell(2, (short) 1);
		assertEquals("_parent", self.getHyperlinkWindow());
		assertTrue(self.getHyperlink().startsWith("out.url?params="));

		String link = report.getCell(1, (short) 1).getHyperlink();
		// Everything after the first '=' is the encrypted params value. out.url redirects to the
		// original link without its leading slash and without callTime.
		MockHttpServletRequest request = request("/out.url", "params", link.substring(link.indexOf('=') + 1));
		MockHttpServletResponse response = call(request);
		String location = response.getRedirectedUrl();
		assertTrue(location, location.startsWith("reportJsp/show.jsp?"));
		assertTrue(location, location.contains("raq=a.raq") && location.contains("year=2026") && !location.contains("callTime"));

		// A callTime 31 minutes old is past the default 30-minute limit.
		String old = new JSONObject().put("report_url", "child.jsp").put("callTime", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000)).toString();
		assertEquals("请求已过时，无权访问！", text("/out.url", "params", DESUtils.encrypt(old, "ixrotor8")));
		assertEquals("参数已加密，必须传递params参数！", text("/out.url"));
	}
}
