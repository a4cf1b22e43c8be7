package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the operator's backend: in-memory accounts, reached through the app's HTTP proxy
 * setting, so any host of the app's URLs lands here and is served by path. Codes are "texted" by
 * printing them. Run alone: java -cp target/classes stubs.Backend [port]
 */
public class Backend {
	static final String KEY = "SIGN_SALT_PLACEHOLDER";

	static class Account {
		String phone, pwd, balance = "0", validate = LocalDate.now().plusYears(1).toString(), expTime = "";
		int uid, product, minutes;
	}

	private static final Map<String, Account> accounts = new HashMap<>();
	private static final Map<String, String> texts = new HashMap<>();
	private static int nextUid = 10001;

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899).getAddress().getPort();
		System.out.println("Backend stand-in on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", Backend::handle);
		server.start();
		return server;
	}

	/** The last code texted to phone: what its owner reads off the SMS */
	public static synchronized String lastCode(String phone) {
		return texts.get(phone);
	}

	/** Gives an account money and a package; only tests call it */
	public static synchronized void credit(String phone, String balance, int product, int minutes, String expTime) {
		Account account = accounts.get(phone);
		account.balance = balance;
		account.product = product;
		account.minutes = minutes;
		account.expTime = expTime;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String reply;
		synchronized (Backend.class) {
			reply = answer(path, p);
		}
		byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String answer(String path, Map<String, String> p) throws IOException {
		String phone = p.get("phone");
		Account account;
		switch (path) {
		case "/send_code":
			if (!signed(phone, p.get("sign"))) return result(-6);
			texts.put(phone, p.get("code"));
			System.out.println("SMS to " + phone + ": 验证码 " + p.get("code"));
			return result(0);
		case "/reg":
			if (!signed(phone, p.get("sign"))) return result(-6);
			if (!wellFormed(phone)) return result(-3);
			account = accounts.get(phone);
			if (account == null) {
				account = new Account();
				account.phone = phone;
				account.pwd = decrypt(p.get("pwd"));
				account.uid = nextUid++;
				accounts.put(phone, account);
			} else if (!account.pwd.equals(decrypt(p.get("pwd")))) {
				return result(-2);
			}
			return "{\"result\":0,\"uid\":" + account.uid + "}";
		case "/change_phone":
			String newPhone = p.get("new_phone");
			if (!signed(p.get("old_phone"), p.get("sign"))) return result(-6);
			account = accounts.get(p.get("old_phone"));
			if (account == null || !account.pwd.equals(p.get("pwd"))) return result(-2);
			if (!wellFormed(newPhone)) return result(-3);
			if (accounts.containsKey(newPhone)) return result(-4);
			accounts.remove(account.phone);
			account.phone = newPhone;
			accounts.put(newPhone, account);
			return result(0);
		case "/search_balance":
			if (!signed(p.get("uid"), p.get("sign"))) return result(-6);
			account = byUid(p.get("uid"));
			if (account == null) return result(-1);
			if (!account.pwd.equals(decrypt(p.get("pwd")))) return result(-2);
			return String.format("{\"result\":0,\"balance\":\"%s\",\"validate\":\"%s\",\"product\":%d,"
					+ "\"month_left_time\":\"%d\",\"exp_time\":\"%s\"}", account.balance, account.validate,
					account.product, account.minutes, account.expTime);
		case "/expapi.php":
			if (!signed(phone, p.get("code"))) return "{\"err_code\":1,\"data\":\"code error\"}";
			return "{\"err_code\":0,\"data\":" + new String(Files.readAllBytes(Paths.get("stubs/help.json")),
					StandardCharsets.UTF_8) + "}";
		case "/chongzhi":
		case "/huadan":
			account = accounts.get(phone);
			if (account == null || !String.valueOf(account.uid).equals(p.get("uid"))) return null;
			return "<html><body>" + (path.equals("/huadan") ? "话单" : "账户流水") + " " + phone + "：余额 "
					+ account.balance + " 元</body></html>";
		default:
			return null;
		}
	}

	private static String result(int code) {
		return "{\"result\":" + code + "}";
	}

	private static boolean wellFormed(String phone) {
		return phone != null && phone.matches("\\d{8,20}");
	}

	private static boolean signed(String text, String sign) {
		return md5((text + KEY).getBytes(StandardCharsets.UTF_8)).equals(sign);
	}

	private static Account byUid(String uid) {
		for (Account account : accounts.values()) {
			if (String.valueOf(account.uid).equals(uid)) return account;
		}
		return null;
	}

	private static String md5(byte[] data) {
		return String.format("%032x", new BigInteger(1, digest(data)));
	}

	private static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a password as the app's Misc.cryptDataByPwd sends it; null when it can't */
	private static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty()) return map;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}
}
