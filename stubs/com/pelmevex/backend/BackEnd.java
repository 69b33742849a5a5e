/*
 * Stand-in for the app's back end: a small HTTP server on loopback that keeps its users in memory
 * for the life of the process. It reads RequestData's message (Base64 of gzipped XML: head with
 * trancode and version, inputData with the JSON), does the work of the transaction code and
 * answers in the message MsgUnit reads: outputData holds {"result":"{flag,msg}","data":"{...}"}.
 * Pictures arrive as Base64 text; each is stored under a new name and served under the "url" a
 * login hands out, by that name and by its large name (MyUtil.getLargePictureName). start()
 * points the app's "hulu.server" setting at it.
 */
package com.pelmevex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request goes through handle, which unpacks the message and passes its trancode, version,
 * head account and inputData to answer, then packs whatever reply comes back; any exception on the
 * way becomes a flag "-1" reply. answer is synchronized and switches on the transaction code to
 * one helper per operation, so the in-memory maps and lists are changed by one request at a time,
 * and serveFile takes the same lock to read stored pictures. An order goes from unpaid (10026) to
 * open when paid from the balance (10035), gathers applicants (10063), is taken once its publisher
 * accepts one (10046) and finished when the publisher confirms it (10039); comments from either
 * side then step it to 5, 6 or 7. The balance changes that requests make go through move, which
 * also appends the money move that 10053 lists.
 */
public class BackEnd implements HttpHandler {

	/** Points a daily check-in gives. */
	static final int SIGN_POINTS = 5;
	/** The user fields a login hands out. */
	private static final String[] USER_FIELDS = { "userid", "account", "nickName",
			"headPicture", "status", "points", "balance", "profite", "grade" };

	/** The user fields 10012 hands out besides the ids, account and url. */
	private static final String[] DETAIL_FIELDS = { "createTime", "sex", "constellation",
			"headPicture", "weight", "location", "profession", "city", "creator", "time", "height",
			"nickName", "income", "age", "province", "grade", "status", "idnumber", "emotion",
			"price", "email", "county", "star", "introduction" };
	/** Real-name states: none sent yet, and approved (the stand-in approves at once). */
	static final String REAL_NAME_NONE = "0", REAL_NAME_PASSED = "2";

	/** The order fields the lists (10009, 10061) and the details (10018) hand out. */
	private static final String[] ORDER_FIELDS = { "account", "addMoney", "addMoneyTims",
			"address", "channel", "content", "createTime", "creator", "endTime", "houseNumber", "id",
			"insuranceMoney", "insuranceStatus", "latitude", "longitude", "money", "orderId",
			"orderType", "paidTime", "payid", "people", "phone", "picture", "reason", "refundMoney",
			"serviceId", "serviceName", "startTime", "status", "title", "totalMoney", "type",
			"university", "userId", "userName", "voice", "goodsMoney", "servicePicture",
			"userPicture" };
	/** Order states, as OrderDetailActivity and MyOrderBaseAdapter read them. */
	static final String UNPAID = "0", OPEN = "1", TAKEN = "2", FINISHED = "3", CANCELLED = "4";
	/** Finished and commented by the publisher (5), by the taker (6), or by both (7). */
	static final String PUBLISHER_COMMENTED = "5", TAKER_COMMENTED = "6", BOTH_COMMENTED = "7";

	private final HttpServer server;
	/** Users by account. */
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** Stored pictures by name. */
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final List<String> schools = new ArrayList<String>();
	/** The goods one can get with points, from goods.json beside this class. */
	private final JSONArray goods;
	/** Orders by orderId, with the applicants' ids and the users who deleted them from their lists. */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** Money moves, newest last: payments, income, recharges, withdrawals. */
	private final List<JSONObject> history = new ArrayList<JSONObject>();
	/** Feedback (10010) and complaints about an order's other side (10066). */
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** Square posts, oldest first, each with the ids of the users who liked it. */
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	private int lastPostId;
	/** Comments on users, oldest first. */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** The newest version of the app, which UpdateManager asks for (10076). */
	private JSONObject newestVersion;

	private BackEnd() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/hulu", this);
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				BackEnd.class.getResourceAsStream("schools.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				schools.add(line.trim());
			}
		}
		in.close();
		try {
			goods = new JSONArray(new String(read(BackEnd.class.getResourceAsStream("goods.json")),
					StandardCharsets.UTF_8));
			for (int i = 0; i < goods.length(); i++) {
				goods.getJSONObject(i).put("id", String.valueOf(i + 1)).put("picture", "")
						.put("discount", "1").put("discountMoney", "0").put("status", "1")
						.put("creator", "admin").put("createTime", "2016-01-01 00:00:00");
			}
			newestVersion = new JSONObject().put("versionCode", "1").put("versionName", "1.0")
					.put("url", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a server on a free loopback port and points the app at it. */
	public static BackEnd start() throws IOException {
		BackEnd backEnd = new BackEnd();
		System.setProperty("hulu.server", backEnd.base() + "hulu");
		return backEnd;
	}

	public void stop() {
		server.stop(0);
	}

	/** Sets a user's balance, as money the user already has; recharging is behind its payment. */
	public synchronized void setBalance(String account, String balance) throws JSONException {
		users.get(account).put("balance", balance);
	}

	/** Publishes a newer version of the app, served as a package under the files url. */
	public synchronized void release(int versionCode, String versionName, byte[] apk)
			throws JSONException {
		String name = "hulu-" + versionCode + ".apk";
		files.put(name, apk);
		newestVersion = new JSONObject().put("versionCode", String.valueOf(versionCode))
				.put("versionName", versionName).put("url", base() + "files/" + name);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Element message = new SAXBuilder().build(new GZIPInputStream(new ByteArrayInputStream(
					Base64.getMimeDecoder().decode(read(exchange.getRequestBody()))))).getRootElement();
			Element head = message.getChild("head");
			answer = answer(head.getChildText("trancode"), head.getChildText("version"),
					head.getChildText("account"), new JSONObject(message.getChildText("inputData")));
		} catch (Exception e) {
			answer = reply("-1", "请求有误：" + e.getMessage(), null);
		}
		Element message = new Element("message");
		message.addContent(new Element("outputData").setText(answer.toString()));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(zipped);
		new XMLOutputter().output(new Document(message), zip);
		zip.close();
		byte[] body = Base64.getEncoder().encode(zipped.toByteArray());
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] body;
		synchronized (this) {
			body = files.get(name.replaceFirst("_large(\\.[^.]*)?$", "$1"));
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** Stores a file sent as Base64 text under a new name; null when there is none. */
	private String store(String base64, String extension) {
		if (base64 == null || base64.isEmpty() || base64.equals("null")) {
			return null;
		}
		String name = "f" + (files.size() + 1) + extension;
		files.put(name, Base64.getDecoder().decode(base64));
		return name;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	synchronized JSONObject answer(String code, String version, String account, JSONObject in)
			throws JSONException, UnsupportedEncodingException {
		switch (code) {
		case "10059":
			return hasAccount(in.optString("account"));
		case "10003":
			return "1".equals(version) ? register(in) : resetPassword(in);
		case "10005":
			return login(in.optString("account"), in.optString("password"));
		case "10023":
			return sign(in.optString("userid"));
		case "10022":
			return user(in.optString("userid")) == null ? reply("-1", "用户不存在", null)
					: reply("0", "注销成功", null);
		case "10004":
			return changePassword(in);
		case "10012":
			return details(in.optString("serviceid"), in.optString("userid"));
		case "10013":
			return saveProfile(in);
		case "10020":
			return saveHead(in);
		case "10074":
			return realName(in);
		case "10077":
			return schools(in.optString("value"));
		case "10076":
			return reply("0", "查询成功", newestVersion);
		case "10026":
			return createOrder(in);
		case "10035":
			return payOrder(in);
		case "10040":
			return addBounty(in);
		case "10009":
			return openOrders(in);
		case "10018":
			return orders.containsKey(in.optString("orderid"))
					? reply("0", "查询成功", orderData(orders.get(in.optString("orderid"))))
					: reply("-1", "订单不存在", null);
		case "10062":
			return hasApplied(in);
		case "10075":
			return user(in.optString("userid")) == null ? reply("-1", "用户不存在", null)
					: reply("0", "查询成功", new JSONObject().put("status",
							user(in.optString("userid")).getString("weight")));
		case "10063":
			return apply(in);
		case "10027":
			return cancel(in);
		case "10061":
			return myOrders(in);
		case "10010":
			return feedback(in);
		case "10064":
			return applicants(in);
		case "10046":
			return accept(in);
		case "10039":
			return finish(in);
		case "10028":
			return delete(in);
		case "10031":
			return comment(in, in.optString("userid"), in.optString("serviceid"), "1");
		case "10032":
			return comment(in, in.optString("serviceid"), in.optString("userid"), "2");
		case "10078":
			return commentsOn(in);
		case "10066":
			return complain(in);
		case "10008":
			return post(in);
		case "10070":
			return square(in, false);
		case "10014":
			return square(in, true);
		case "10034":
			return like(in);
		case "10037":
			return deletePost(in.optString("id"), users.get(account));
		case "10056":
			return user(in.optString("userid")) == null ? reply("-1", "用户不存在", null)
					: reply("0", "查询成功", new JSONObject().put("balance",
							user(in.optString("userid")).getString("balance")));
		case "10051":
			return recharge(in);
		case "10054":
			return withdraw(in);
		case "10053":
			return history(in);
		case "10042":
			return goods(in, null);
		case "10050":
			return goods(in, user(in.optString("userid")));
		case "10049":
			return exchange(in);
		case "10072":
			return fans(in);
		default:
			return reply("-1", "不支持的交易码：" + code, null);
		}
	}

	private static JSONObject reply(String flag, String msg, Object data) {
		try {
			JSONObject reply = new JSONObject().put("result",
					new JSONObject().put("flag", flag).put("msg", msg).toString());
			return data == null ? reply : reply.put("data", data.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 10059: status "1" when the number is registered, "0" when it is free. */
	private JSONObject hasAccount(String account) throws JSONException {
		if (!account.matches("\\d{11}")) {
			return reply("-1", "手机号码有误", null);
		}
		return reply("0", "查询成功", new JSONObject().put("status",
				users.containsKey(account) ? "1" : "0"));
	}

	/** 10003 version 1: a new user, whose status stays "0" until the profile is saved. */
	private JSONObject register(JSONObject in) throws JSONException {
		String account = in.optString("account");
		if (users.containsKey(account)) {
			return reply("-1", "该号码已注册", null);
		}
		if (!account.matches("\\d{11}") || in.optString("nickName").isEmpty()
				|| in.optString("password").isEmpty()) {
			return reply("-1", "注册信息不完整", null);
		}
		JSONObject user = new JSONObject().put("userid", "u" + (users.size() + 1))
				.put("account", account).put("nickName", in.getString("nickName"))
				.put("password", in.getString("password")).put("headPicture", "")
				.put("status", "0").put("points", "0").put("balance", "0")
				.put("profite", "0").put("grade", "1").put("goods", new JSONArray())
				.put("invitationCode", in.optString("invitationCode"))
				.put("weight", REAL_NAME_NONE).put("star", "0")
				.put("createTime", now());
		users.put(account, locate(user, in));
		return reply("0", "注册成功", null);
	}

	/** 10003 version 2: a new password for a registered number. */
	private JSONObject resetPassword(JSONObject in) throws JSONException {
		JSONObject user = users.get(in.optString("account"));
		if (user == null) {
			return reply("-1", "该号码尚未注册", null);
		}
		if (in.optString("password").isEmpty()) {
			return reply("-1", "密码不能为空", null);
		}
		locate(user.put("password", in.getString("password")), in);
		return reply("0", "密码重置成功", null);
	}

	private static JSONObject locate(JSONObject user, JSONObject in) throws JSONException {
		return user.put("latitude", in.optString("latitude"))
				.put("longitude", in.optString("longitude"))
				.put("location", in.optString("location"));
	}

	/** 10005: the user's fields, with the url its pictures are served under. */
	private JSONObject login(String account, String password) throws JSONException {
		JSONObject user = users.get(account);
		if (user == null || !user.getString("password").equals(password)) {
			return reply("-1", "账号或密码错误", null);
		}
		JSONObject data = new JSONObject().put("url", base() + "files/");
		for (String field : USER_FIELDS) {
			data.put(field, user.getString(field));
		}
		return reply("0", "登录成功", data);
	}

	private JSONObject user(String userid) {
		for (JSONObject user : users.values()) {
			if (user.optString("userid").equals(userid)) {
				return user;
			}
		}
		return null;
	}

	/** 10023: the daily check-in, points once a day. */
	private JSONObject sign(String userid) throws JSONException {
		JSONObject user = user(userid);
		if (user == null) {
			return reply("-1", "用户不存在", null);
		}
		String today = LocalDate.now().toString();
		if (today.equals(user.optString("signed"))) {
			return reply("-1", "今天已经签到过了，明天再来吧", null);
		}
		int points = Integer.parseInt(user.getString("points")) + SIGN_POINTS;
		user.put("points", String.valueOf(points)).put("signed", today);
		return reply("0", "签到成功，积分+" + SIGN_POINTS, new JSONObject().put("points",
				String.valueOf(points)));
	}

	/** 10004: a new password, when the old one matches. */
	private JSONObject changePassword(JSONObject in) throws JSONException {
		JSONObject user = users.get(in.optString("account"));
		if (user == null || !user.getString("password").equals(in.optString("oldPassword"))) {
			return reply("-1", "原密码错误", null);
		}
		user.put("password", in.optString("newPassword"));
		return reply("0", "密码修改成功", null);
	}

	/** 10012: a user's details, for the profile, the real-name page and the person page. */
	private JSONObject details(String serviceid, String userid) throws JSONException {
		JSONObject user = user(serviceid);
		if (user == null) {
			return reply("-1", "用户不存在", null);
		}
		JSONObject data = new JSONObject().put("id", serviceid).put("userId", serviceid)
				.put("userName", user.getString("account")).put("url", base() + "files/")
				.put("isFriend", "0").put("isFans", "0");
		for (String field : DETAIL_FIELDS) {
			data.put(field, user.optString(field));
		}
		return reply("0", "查询成功", data);
	}

	/** 10013: the profile; province holds the email, constellation the school, height the birthday. */
	private JSONObject saveProfile(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid"));
		if (user == null) {
			return reply("-1", "用户不存在", null);
		}
		for (String field : new String[] { "nickName", "sex", "age", "province", "constellation",
				"height" }) {
			user.put(field, in.optString(field));
		}
		user.put("email", in.optString("province")).put("status", "1");
		return reply("0", "保存成功", null);
	}

	/** 10020: a new head picture. */
	private JSONObject saveHead(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid"));
		String name = store(in.optString("myfile"), ".jpg");
		if (user == null || name == null) {
			return reply("-1", "头像上传失败", null);
		}
		user.put("headPicture", name);
		return reply("0", "头像上传成功", new JSONObject().put("headPicture", name)
				.put("url", base() + "files/"));
	}

	/** 10074: the real-name submission, approved at once when complete; the school is kept plain. */
	private JSONObject realName(JSONObject in) throws JSONException, UnsupportedEncodingException {
		JSONObject user = user(in.optString("userid"));
		String[] pictures = in.optString("picture").split(",");
		if (user == null || in.optString("realname").isEmpty()
				|| in.optString("university").isEmpty() || in.optString("card").isEmpty()
				|| pictures.length != 4) {
			return reply("-1", "实名认证资料不完整", null);
		}
		for (int i = 0; i < pictures.length; i++) {
			pictures[i] = store(pictures[i], ".jpg");
			if (pictures[i] == null) {
				return reply("-1", "实名认证资料不完整", null);
			}
		}
		user.put("emotion", in.optString("realname")).put("constellation",
				URLDecoder.decode(in.optString("university"), "UTF-8"))
				.put("idnumber", in.optString("card")).put("profession", in.optString("major"))
				.put("introduction", String.join(",", pictures)).put("weight", REAL_NAME_PASSED);
		return reply("0", "实名认证已通过", null);
	}

	/** 10077: the school names that contain the typed text. */
	private JSONObject schools(String value) throws JSONException {
		JSONArray list = new JSONArray();
		for (String school : schools) {
			if (school.contains(value)) {
				list.put(new JSONObject().put("name", school));
			}
		}
		return reply("0", "查询成功", list);
	}

	private static String now() {
		return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(BigDecimal amount) {
		return amount.stripTrailingZeros().toPlainString();
	}

	/** Moves money to or from a user's balance and keeps the move in the history. */
	private void move(JSONObject user, BigDecimal amount, String tradeType) throws JSONException {
		user.put("balance", text(amount(user.getString("balance")).add(amount)));
		history.add(new JSONObject().put("account", user.getString("account"))
				.put("createTime", now()).put("creator", user.getString("userid"))
				.put("id", String.valueOf(history.size() + 1)).put("money", text(amount))
				.put("tradeChannel", "余额").put("tradeTime", now()).put("tradeType", tradeType)
				.put("userId", user.getString("userid")));
	}

	/** The answer getBalancePayOk reads after a payment from the balance. */
	private static JSONObject paid(JSONObject user, BigDecimal sum) throws JSONException {
		return new JSONObject().put("balance", user.getString("balance"))
				.put("id", user.getString("userid")).put("createTime", now())
				.put("userId", user.getString("userid")).put("sum", text(sum))
				.put("cashAmount", user.getString("balance")).put("password", "")
				.put("creator", user.getString("userid"));
	}

	/** 10026: a new order, unpaid until 10035; its total is the reward and the prepaid money. */
	private JSONObject createOrder(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid"));
		BigDecimal money = amount(in.optString("money")), goods = amount(in.optString("goodsMoney", "0"));
		if (user == null) {
			return reply("-1", "用户不存在", null);
		}
		if (money == null || money.signum() <= 0 || goods == null || goods.signum() < 0) {
			return reply("-1", "金额有误", null);
		}
		for (String field : new String[] { "orderType", "content", "university", "endTime",
				"homeNumber", "phone" }) {
			if (in.optString(field).isEmpty()) {
				return reply("-1", "订单信息不完整", null);
			}
		}
		String id = String.valueOf(1000 + orders.size() + 1);
		String picture = store(in.optString("picture"), ".jpg"), voice = store(in.optString("voice"), ".amr");
		JSONObject order = new JSONObject().put("id", id).put("orderId", "HL" + id)
				.put("userId", user.getString("userid")).put("creator", user.getString("userid"))
				.put("userName", user.getString("nickName")).put("account", user.getString("account"))
				.put("userPicture", user.getString("headPicture")).put("phone", in.getString("phone"))
				.put("orderType", in.getString("orderType")).put("type", in.getString("orderType"))
				.put("content", in.getString("content")).put("picture", picture == null ? "" : picture)
				.put("voice", voice == null ? "" : voice).put("title", in.optString("title"))
				.put("money", text(money)).put("goodsMoney", text(goods)).put("addMoney", "0")
				.put("addMoneyTims", "0").put("totalMoney", text(money.add(goods)))
				.put("insuranceMoney", "0").put("insuranceStatus", in.optString("insuranceStatus", "0"))
				.put("university", in.getString("university")).put("endTime", in.getString("endTime"))
				.put("houseNumber", in.getString("homeNumber")).put("address", in.optString("address"))
				.put("latitude", in.optString("latitude", "null"))
				.put("longitude", in.optString("longitude", "null")).put("status", UNPAID)
				.put("people", "0").put("serviceId", "").put("serviceName", "").put("servicePicture", "")
				.put("reason", "").put("refundMoney", "0").put("createTime", now())
				.put("startTime", now()).put("paidTime", "").put("payid", "").put("channel", "")
				.put("applicants", new JSONArray()).put("deletedBy", new JSONArray());
		orders.put(order.getString("orderId"), order);
		return reply("0", "订单已生成，请支付", new JSONObject().put("orderId", order.getString("orderId"))
				.put("totalMoney", order.getString("totalMoney")));
	}

	/** An order of the user's own, or null. */
	private JSONObject ownOrder(JSONObject in) {
		JSONObject order = orders.get(in.optString("orderid"));
		return order != null && order.optString("userId").equals(in.optString("userid")) ? order : null;
	}

	/** 10035: pays an unpaid order from the balance; it opens to takers. */
	private JSONObject payOrder(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid")), order = ownOrder(in);
		if (user == null || order == null || !UNPAID.equals(order.getString("status"))) {
			return reply("-1", "订单无法支付", null);
		}
		BigDecimal total = amount(order.getString("totalMoney"));
		if (amount(user.getString("balance")).compareTo(total) < 0) {
			return reply("-1", "余额不足，请先充值", null);
		}
		move(user, total.negate(), "支付订单");
		order.put("status", OPEN).put("paidTime", now()).put("payid", "balance");
		return reply("0", "支付成功", paid(user, total));
	}

	/** 10040: a bounty added to an open order, paid from the balance. */
	private JSONObject addBounty(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid")), order = ownOrder(in);
		BigDecimal money = amount(in.optString("money"));
		if (user == null || order == null || !OPEN.equals(order.getString("status"))) {
			return reply("-1", "该订单不能加赏", null);
		}
		if (money == null || money.signum() <= 0) {
			return reply("-1", "金额有误", null);
		}
		if (amount(user.getString("balance")).compareTo(money) < 0) {
			return reply("-1", "余额不足，请先充值", null);
		}
		move(user, money.negate(), "订单加赏");
		order.put("addMoney", text(amount(order.getString("addMoney")).add(money)))
				.put("addMoneyTims", String.valueOf(order.getInt("addMoneyTims") + 1))
				.put("totalMoney", text(amount(order.getString("totalMoney")).add(money)));
		return reply("0", "加赏成功", paid(user, money));
	}

	private static JSONObject orderData(JSONObject order) throws JSONException {
		JSONObject data = new JSONObject();
		for (String field : ORDER_FIELDS) {
			data.put(field, order.getString(field));
		}
		return data;
	}

	/** The part of a list the request asks for with pageStartRow and pageSize. */
	private static <T> List<T> page(List<T> all, JSONObject in, int pageSize) {
		int start = Math.min(Math.max(0, in.optInt("pageStartRow")), all.size());
		return all.subList(start, Math.min(all.size(), start + in.optInt("pageSize", pageSize)));
	}

	/** A page of orders as the lists read them: {"list":[...]}. */
	private static JSONObject orderPage(List<JSONObject> found, JSONObject in) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject order : page(found, in, 10)) {
			list.put(orderData(order));
		}
		return reply("0", "查询成功", new JSONObject().put("list", list));
	}

	/** 10009: the open orders of a school, of one type ("0" all), newest first or by reward. */
	private JSONObject openOrders(JSONObject in) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : orders.values()) {
			if (OPEN.equals(order.getString("status"))
					&& order.getString("university").equals(in.optString("university"))
					&& ("0".equals(in.optString("type", "0"))
							|| order.getString("orderType").equals(in.optString("type")))) {
				found.add(0, order);
			}
		}
		if (!"0".equals(in.optString("orderby", "0"))) {
			final int sign = "1".equals(in.optString("orderby")) ? -1 : 1;
			found.sort((a, b) -> sign * reward(a).compareTo(reward(b)));
		}
		return orderPage(found, in);
	}

	private static BigDecimal reward(JSONObject order) {
		return amount(order.optString("money")).add(amount(order.optString("addMoney")));
	}

	private static boolean has(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray ids, String id) {
		for (int i = ids.length() - 1; i >= 0; i--) {
			if (ids.optString(i).equals(id)) {
				ids.remove(i);
			}
		}
	}

	/** 10062: status "1" while the user may still apply to the order, "0" once applied. */
	private JSONObject hasApplied(JSONObject in) throws JSONException {
		JSONObject order = orders.get(in.optString("orderid"));
		if (order == null) {
			return reply("-1", "订单不存在", null);
		}
		return reply("0", "查询成功", new JSONObject().put("status",
				has(order.getJSONArray("applicants"), in.optString("userid")) ? "0" : "1"));
	}

	/** 10063: applies to take an open order, which needs a passed real-name check. */
	private JSONObject apply(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid")), order = orders.get(in.optString("orderid"));
		if (user == null || order == null || !OPEN.equals(order.getString("status"))) {
			return reply("-1", "该订单不能申请", null);
		}
		if (order.getString("userId").equals(user.getString("userid"))) {
			return reply("-1", "不能申请自己发布的订单", null);
		}
		if (!REAL_NAME_PASSED.equals(user.getString("weight"))) {
			return reply("-1", "请先通过实名认证", null);
		}
		JSONArray applicants = order.getJSONArray("applicants");
		if (has(applicants, user.getString("userid"))) {
			return reply("-1", "您已经申请过这个订单了", null);
		}
		applicants.put(user.getString("userid"));
		order.put("people", String.valueOf(applicants.length()));
		return reply("0", "申请成功，请等待发单人确认", null);
	}

	/**
	 * 10027: type 1 withdraws the user's application; type 2 is the publisher cancelling an order
	 * not yet taken, with a reason, the money paid going back to the balance.
	 */
	private JSONObject cancel(JSONObject in) throws JSONException {
		JSONObject order = orders.get(in.optString("orderid"));
		if (order == null) {
			return reply("-1", "订单不存在", null);
		}
		JSONArray applicants = order.getJSONArray("applicants");
		if ("2".equals(in.optString("type"))) {
			String status = order.getString("status");
			if (ownOrder(in) == null || !UNPAID.equals(status) && !OPEN.equals(status)) {
				return reply("-1", "该订单不能取消", null);
			}
			if (in.optString("reason").isEmpty()) {
				return reply("-1", "请填写取消理由", null);
			}
			if (OPEN.equals(status)) {
				move(user(in.optString("userid")), amount(order.getString("totalMoney")), "订单退款");
				order.put("refundMoney", order.getString("totalMoney"));
			}
			order.put("status", CANCELLED).put("reason", in.optString("reason"));
			return reply("0", "订单已取消", null);
		}
		if (!"1".equals(in.optString("type")) || !OPEN.equals(order.getString("status"))
				|| !has(applicants, in.optString("userid"))) {
			return reply("-1", "无法取消", null);
		}
		remove(applicants, in.optString("userid"));
		order.put("people", String.valueOf(applicants.length()));
		return reply("0", "已取消申请", null);
	}

	/**
	 * 10061: my orders, type "1" posted and "2" taken (applied to, or taking), by status: "0"
	 * unpaid, "1" open, "2" taken, "3" finished (commented or not), "4" all; newest first.
	 */
	private JSONObject myOrders(JSONObject in) throws JSONException {
		String userid = in.optString("userid"), status = in.optString("status", "4");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : orders.values()) {
			String state = order.getString("status");
			boolean mine = "1".equals(in.optString("type")) ? order.getString("userId").equals(userid)
					: order.getString("serviceId").equals(userid)
							|| OPEN.equals(state) && has(order.getJSONArray("applicants"), userid);
			boolean wanted = "4".equals(status) || state.equals(status)
					|| FINISHED.equals(status) && "3567".contains(state);
			if (mine && wanted && !has(order.getJSONArray("deletedBy"), userid)) {
				found.add(0, order);
			}
		}
		return orderPage(found, in);
	}

	/** 10010: feedback from the user tab. */
	private JSONObject feedback(JSONObject in) throws JSONException {
		if (in.optString("title").isEmpty() || in.optString("content").isEmpty()) {
			return reply("-1", "请完善相关信息", null);
		}
		feedback.add(in);
		return reply("0", "感谢您的反馈", null);
	}

	/** 10064: an order's applicants, for its publisher. */
	private JSONObject applicants(JSONObject in) throws JSONException {
		JSONObject order = ownOrder(in);
		if (order == null) {
			return reply("-1", "订单不存在", null);
		}
		JSONArray applicants = order.getJSONArray("applicants"), list = new JSONArray();
		int start = Math.max(0, in.optInt("pageStartRow")), size = in.optInt("pageSize", 10);
		for (int i = start; i < applicants.length() && i < start + size; i++) {
			JSONObject applicant = user(applicants.getString(i));
			list.put(new JSONObject().put("id", String.valueOf(i + 1))
					.put("orderId", order.getString("orderId"))
					.put("userId", order.getString("userId"))
					.put("serviceId", applicant.getString("userid"))
					.put("contact", applicant.getString("nickName"))
					.put("content", applicant.getString("headPicture"))
					.put("push", applicant.optString("sex")).put("phone", applicant.getString("account"))
					.put("status", "0").put("createTime", order.getString("createTime"))
					.put("startTime", "").put("endTime", order.getString("endTime"))
					.put("creator", applicant.getString("userid")).put("cancelReason", "")
					.put("cancelTime", ""));
		}
		return reply("0", "查询成功", new JSONObject().put("list", list));
	}

	/** 10046: the publisher accepts an applicant, who takes the order. */
	private JSONObject accept(JSONObject in) throws JSONException {
		JSONObject order = ownOrder(in), taker = user(in.optString("serviceid"));
		if (order == null || !OPEN.equals(order.getString("status")) || taker == null
				|| !has(order.getJSONArray("applicants"), taker.getString("userid"))) {
			return reply("-1", "无法接受该申请", null);
		}
		order.put("status", TAKEN).put("serviceId", taker.getString("userid"))
				.put("serviceName", taker.getString("nickName"))
				.put("servicePicture", taker.getString("headPicture"));
		return reply("0", "已同意申请，订单进行中", null);
	}

	/** 10039: the publisher confirms a taken order finished; its money goes to the taker. */
	private JSONObject finish(JSONObject in) throws JSONException {
		JSONObject order = ownOrder(in);
		if (order == null || !TAKEN.equals(order.getString("status"))) {
			return reply("-1", "该订单不能结束", null);
		}
		move(user(order.getString("serviceId")), amount(order.getString("totalMoney")), "订单收入");
		order.put("status", FINISHED);
		return reply("0", "订单已完成，赏金已转给接单人", null);
	}

	/** 10028: deletes a finished or cancelled order from the user's own lists. */
	private JSONObject delete(JSONObject in) throws JSONException {
		JSONObject order = orders.get(in.optString("orderid"));
		String userid = in.optString("userid");
		if (order == null || "012".contains(order.getString("status"))
				|| !order.getString("userId").equals(userid) && !order.getString("serviceId").equals(userid)) {
			return reply("-1", "该订单不能删除", null);
		}
		order.getJSONArray("deletedBy").put(userid);
		return reply("0", "删除成功", null);
	}

	/** 10031 (type "1") and 10032 (type "2"): a finished order's side comments on the other. */
	private JSONObject comment(JSONObject in, String from, String to, String type)
			throws JSONException {
		JSONObject order = orders.get(in.optString("orderid")), author = user(from), about = user(to);
		if (order == null || author == null || about == null) {
			return reply("-1", "该订单不能评价", null);
		}
		String status = order.getString("status");
		String done = "1".equals(type) ? PUBLISHER_COMMENTED : TAKER_COMMENTED;
		String otherDone = "1".equals(type) ? TAKER_COMMENTED : PUBLISHER_COMMENTED;
		if (!order.getString("userId").equals(in.optString("userid"))
				|| !order.getString("serviceId").equals(in.optString("serviceid"))
				|| !FINISHED.equals(status) && !otherDone.equals(status)) {
			return reply("-1", "该订单不能评价", null);
		}
		BigDecimal score = amount(in.optString("score"));
		if (score == null || score.signum() < 0 || score.compareTo(BigDecimal.valueOf(5)) > 0) {
			return reply("-1", "评分有误", null);
		}
		comments.add(new JSONObject().put("id", String.valueOf(comments.size() + 1))
				.put("orderId", order.getString("orderId")).put("type", type)
				.put("userId", to).put("serviceId", from).put("creator", from)
				.put("username", author.getString("nickName")).put("score", text(score))
				.put("content", in.optString("content")).put("createTime", now()));
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0;
		for (JSONObject comment : comments) {
			if (comment.getString("userId").equals(to)) {
				sum = sum.add(amount(comment.getString("score")));
				count++;
			}
		}
		about.put("star", text(sum.divide(BigDecimal.valueOf(count), 1, RoundingMode.HALF_UP)));
		order.put("status", FINISHED.equals(status) ? done : BOTH_COMMENTED);
		return reply("0", "评价成功", null);
	}

	/** 10078: the comments on a user, newest first, paged. */
	private JSONObject commentsOn(JSONObject in) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject comment : comments) {
			if (comment.getString("userId").equals(in.optString("userid"))) {
				found.add(0, comment);
			}
		}
		return reply("0", "查询成功", new JSONArray(page(found, in, 10)));
	}

	/** 10066: a complaint about the other side of an order the user is part of. */
	private JSONObject complain(JSONObject in) throws JSONException {
		JSONObject order = orders.get(in.optString("orderid"));
		String userid = in.optString("userid"), reported = in.optString("reportedid");
		if (order == null || in.optString("title").isEmpty() || in.optString("content").isEmpty()
				|| !(order.getString("userId").equals(userid) && order.getString("serviceId").equals(reported)
						|| order.getString("serviceId").equals(userid) && order.getString("userId").equals(reported))) {
			return reply("-1", "投诉信息有误", null);
		}
		feedback.add(in);
		return reply("0", "投诉已提交，我们会尽快处理", null);
	}

	/** 10008: a square post, which costs a point; data holds the points left. */
	private JSONObject post(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid"));
		if (user == null) {
			return reply("-1", "用户不存在", null);
		}
		if (in.optString("content").isEmpty()) {
			return reply("-1", "发送内容不为空哦", null);
		}
		int points = Integer.parseInt(user.getString("points"));
		if (points < 1) {
			return reply("-1", "您的积分不足，记得每天签到赚取积分哦", null);
		}
		String picture = store(in.optString("picture"), ".jpg");
		user.put("points", String.valueOf(points - 1));
		posts.add(new JSONObject().put("id", String.valueOf(++lastPostId))
				.put("userId", user.getString("userid")).put("content", in.getString("content"))
				.put("title", "1".equals(in.optString("nickname")) ? "1" : "0")
				.put("picture", picture == null ? "" : picture).put("field3", in.optString("color", "0"))
				.put("university", in.optString("university")).put("createTime", now())
				.put("likes", new JSONArray()));
		return reply("0", "发布成功，积分-1", new JSONObject().put("points", user.getString("points")));
	}

	/** A post as the square reads it for the user: field1 whether they liked it, field2 the likes. */
	private JSONObject postData(JSONObject post, String userid) throws JSONException {
		JSONObject author = user(post.getString("userId"));
		return new JSONObject().put("id", post.getString("id")).put("content", post.getString("content"))
				.put("createTime", post.getString("createTime")).put("title", post.getString("title"))
				.put("picture", post.getString("picture"))
				.put("field1", has(post.getJSONArray("likes"), userid) ? "1" : "0")
				.put("field2", String.valueOf(post.getJSONArray("likes").length()))
				.put("field3", post.getString("field3")).put("field4", author.getString("headPicture"))
				.put("field5", author.getString("nickName"));
	}

	/** 10070: a school's square; 10014 (mine): the user's own posts. Newest first, paged. */
	private JSONObject square(JSONObject in, boolean mine) throws JSONException {
		String userid = in.optString("userid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			if (mine ? post.getString("userId").equals(userid)
					: post.getString("university").equals(in.optString("university"))) {
				found.add(0, post);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject post : page(found, in, 15)) {
			list.put(postData(post, userid));
		}
		return reply("0", "查询成功", new JSONObject().put("list", list));
	}

	private JSONObject findPost(String id) {
		for (JSONObject post : posts) {
			if (post.optString("id").equals(id)) {
				return post;
			}
		}
		return null;
	}

	/** 10034: the user likes a post, once. */
	private JSONObject like(JSONObject in) throws JSONException {
		JSONObject post = findPost(in.optString("id"));
		String userid = in.optString("userid");
		if (post == null || user(userid) == null) {
			return reply("-1", "该发布不存在", null);
		}
		if (has(post.getJSONArray("likes"), userid)) {
			return reply("-1", "您已经赞过了", null);
		}
		post.getJSONArray("likes").put(userid);
		return reply("0", "点赞成功", postData(post, userid));
	}

	/** 10037: deletes one of the user's own posts. */
	private JSONObject deletePost(String id, JSONObject user) throws JSONException {
		JSONObject post = findPost(id);
		if (post == null || user == null || !post.getString("userId").equals(user.getString("userid"))) {
			return reply("-1", "无法删除该发布", null);
		}
		posts.remove(post);
		return reply("0", "删除成功", null);
	}

	/** 10051: a recharge the payment provider reported paid, added to the balance. */
	private JSONObject recharge(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid"));
		BigDecimal money = amount(in.optString("money"));
		if (user == null || money == null || money.signum() <= 0) {
			return reply("-1", "充值金额有误", null);
		}
		move(user, money, "充值");
		return reply("0", "充值成功", new JSONObject().put("balance", user.getString("balance")));
	}

	/** 10054: a withdrawal to an account, not above the balance. */
	private JSONObject withdraw(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid"));
		BigDecimal money = amount(in.optString("money"));
		if (user == null || money == null || money.signum() <= 0 || in.optString("account").isEmpty()) {
			return reply("-1", "提现信息有误", null);
		}
		if (amount(user.getString("balance")).compareTo(money) < 0) {
			return reply("-1", "您所要提现的金额大于您的余额，操作失败", null);
		}
		move(user, money.negate(), "提现");
		return reply("0", "提现申请已提交", new JSONObject().put("balance", user.getString("balance")));
	}

	/** 10053: the user's money moves, newest first, paged; data is the array itself. */
	private JSONObject history(JSONObject in) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject move : history) {
			if (move.getString("userId").equals(in.optString("userid"))) {
				found.add(0, move);
			}
		}
		return reply("0", "查询成功", new JSONArray(page(found, in, 10)));
	}

	/** 10042: the goods to get with points; 10050 (with the user): the goods the user got. */
	private JSONObject goods(JSONObject in, JSONObject user) throws JSONException {
		JSONArray from = user == null ? goods : user.getJSONArray("goods");
		List<Object> all = new ArrayList<Object>();
		for (int i = 0; i < from.length(); i++) {
			all.add(from.get(i));
		}
		return reply("0", "查询成功", new JSONObject().put("list", new JSONArray(page(all, in, 10))));
	}

	/** 10049: exchanges points for goods, sent to the given address. */
	private JSONObject exchange(JSONObject in) throws JSONException {
		JSONObject user = user(in.optString("userid")), good = null;
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).getString("goodsId").equals(in.optString("goodsid"))) {
				good = goods.getJSONObject(i);
			}
		}
		if (user == null || good == null || in.optString("address").isEmpty()
				|| in.optString("contact").isEmpty() || in.optString("phone").isEmpty()) {
			return reply("-1", "兑换信息有误", null);
		}
		int points = Integer.parseInt(user.getString("points")), price = good.getInt("price");
		if (points < price) {
			return reply("-1", "亲，您没达到该商品的兑换积分量哦", null);
		}
		user.put("points", String.valueOf(points - price));
		user.getJSONArray("goods").put(new JSONObject(good.toString()).put("createTime", now()));
		return reply("0", "兑换成功，我们会尽快发货", new JSONObject().put("points", user.getString("points")));
	}

	/** 10072: the user's fans, the users who liked any of the user's square posts. */
	private JSONObject fans(JSONObject in) throws JSONException {
		String userid = in.optString("userid");
		List<String> fans = new ArrayList<String>();
		for (JSONObject post : posts) {
			JSONArray likes = post.getJSONArray("likes");
			for (int i = 0; post.getString("userId").equals(userid) && i < likes.length(); i++) {
				if (!fans.contains(likes.getString(i)) && !likes.getString(i).equals(userid)) {
					fans.add(likes.getString(i));
				}
			}
		}
		JSONArray list = new JSONArray();
		for (String fanId : page(fans, in, 10)) {
			JSONObject fan = user(fanId);
			list.put(new JSONObject().put("userId", fanId).put("age", fan.optString("age"))
					.put("sex", fan.optString("sex")).put("constellation", fan.optString("constellation"))
					.put("userName", fan.getString("account")).put("email", fan.optString("email"))
					.put("headPicture", fan.getString("headPicture")).put("nickName", fan.getString("nickName")));
		}
		return reply("0", "查询成功", new JSONObject().put("list", list).put("sum", fans.size())
				.put("url", base() + "files/"));
	}
}
