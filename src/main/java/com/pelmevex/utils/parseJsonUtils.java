/*
 * Turns the server's JSON reply text into plain maps and lists of strings, so the rest of the
 * program can read replies without touching org.json. Most methods take the same path. They parse
 * the whole reply, read its "result" member as a string and parse that again to get "flag" and
 * "msg". When flag equals "0", they parse the "data" member and copy the named fields. The outcome
 * travels inside the returned collection, where a key "0" usually holds the success message and a
 * key "-1" the failure message, so callers test which key is present. The methods keep no shared
 * state and may be called in any order; a JSON error is caught and the empty or partly filled
 * collection is returned instead.
 */
package com.pelmevex.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static parsers only; each call builds a fresh collection from its argument, so no
 * result is shared between calls.
 */
public class parseJsonUtils {
	/**
	 * 查询号码是否可用
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getHasPhone(String data) {
		// Every value is read before the first put, so the map gains entries only once all needed
		// fields were found, and comes back empty on any failure.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		String data1 = null;
		try {
			result = new JSONObject(data);
			// The reply is nested: the top-level "result" member holds JSON text of its own,
			// parsed again on the next line to reach "flag" and "msg".
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			// Only flag "0" counts as success; any other value, including "-1", lands in the else
			// branch and is reported under "-1".
			if (flag.equals("0")) {
				// "data" is also JSON text and is parsed separately; its "status" is stored beside
				// the message, which sits under "0".
				String data2 = result.getString("data");
				jso = new JSONObject(data2);
				String status = jso.getString("status");
				jsonMap.put("0", msg);
				jsonMap.put("status", status);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (Exception e) {
		}
		// The catch above takes any Exception, not just JSONException, and prints nothing, so an
		// empty map is the caller's only sign that the reply could not be read.
		return jsonMap;
	}

	/**
	 * 登录
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getLogin(String data) {
		// On success the map holds only "0" with the message. A flag other than "0" or "-1"
		// matches neither branch and leaves the map empty, which looks the same as a parse
		// failure.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		String data1 = null;
		try {
			result = new JSONObject(data);
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
			} else if (flag.equals("-1")) {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 保存头像
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> SaveHeadPic(String data) {
		// On success the map holds "0" with the message plus the picture name and its url from the
		// "data" part; any non-zero flag is reported under "-1".
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		String data1 = null;
		try {
			result = new JSONObject(data);
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				// data1 is reused for the "data" text. Both picture fields are read before
				// anything is stored, so a missing "url" ends the method with an empty map rather
				// than a half-filled one.
				data1 = result.getString("data");
				jso = new JSONObject(data1);
				String img = jso.getString("headPicture");
				String url = jso.getString("url");
				jsonMap.put("0", msg);
				// The server field "headPicture" is stored under the shorter key "img".
				jsonMap.put("img", img);
				jsonMap.put("url", url);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 余额
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getBalance(String data) {
		// Success gives "0" with the message and "balance" from the "data" part; any other flag
		// gives "-1". The balance stays a string exactly as the server sent it.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		String data1 = null;
		try {
			result = new JSONObject(data);
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				data1 = result.getString("data");
				jso = new JSONObject(data1);
				String balance = jso.getString("balance");
				jsonMap.put("0", msg);
				jsonMap.put("balance", balance);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * Ignores its argument and returns false for every input.
	 */
	public static boolean getUserInfo(String data) {
		return false;
	}

	/**
	 * 查询用户信息
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getUser(String data) {
		// All ten data fields are read before the first put, so one missing field throws and the
		// map stays empty instead of partly filled.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		JSONObject jbt = null;
		try {
			result = new JSONObject(data);
			JSONObject jso = new JSONObject(result.getString("result"));
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				jbt = new JSONObject(result.getString("data"));
				String profite = jbt.getString("profite");
				String balance = jbt.getString("balance");
				String headPicture = jbt.getString("headPicture");
				String nickName = jbt.getString("nickName");
				// The server field "userid" keeps that lower-case key in the map, unlike the
				// "userId" key used by the order and fan parsers.
				String uid = jbt.getString("userid");
				String grade = jbt.getString("grade");
				String status = jbt.getString("status");
				String url = jbt.getString("url");
				String account = jbt.getString("account");
				String points = jbt.getString("points");
				// The message is read only inside the success branch. A flag other than "0" or
				// "-1" produces an empty map.
				String msg = jso.getString("msg");
				jsonMap.put("0", msg);
				jsonMap.put("profite", profite);
				jsonMap.put("balance", balance);
				jsonMap.put("headPicture", headPicture);
				jsonMap.put("status", status);
				jsonMap.put("nickName", nickName);
				jsonMap.put("userid", uid);
				jsonMap.put("grade", grade);
				jsonMap.put("url", url);
				jsonMap.put("account", account);
				jsonMap.put("points", points);
			} else if (flag.equals("-1")) {
				String msg = jso.getString("msg");
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * Reduces the reply to a number. It returns 0 only when flag is "0"; every other flag, and any
	 * parse failure, falls through to -1.
	 */
	public static int RetPwd(String data) {
		String data1 = null;
		JSONObject result = null;
		try {
			result = new JSONObject(data);
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				return 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads a quote from the "data" part. Success yields a single entry under "0" whose value
	 * joins the price and the remark; flag "-1" yields the message under "-1", and any other flag
	 * gives an empty map.
	 */
	public static Map<String, String> getInsurance(String data) {
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		String data1 = null;
		try {
			result = new JSONObject(data);
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				data1 = result.getString("data");
				JSONObject ds = new JSONObject(data1);
				String price = ds.getString("price");
				String remark = ds.getString("remark");
				// Price and remark are packed into one string with a colon, e.g. price "5" and
				// remark "per day" give "5:per day". The caller must split it again, and a colon
				// inside the remark also ends up in this value.
				String str = price + ":" + remark;
				jsonMap.put("0", str);
			} else if (flag.equals("-1")) {
				String msg = jso.getString("msg");
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 生成订单
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getOrder(String data) {
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject result = null;
		String data1 = null;
		try {
			result = new JSONObject(data);
			data1 = result.getString("result");
			JSONObject jso = new JSONObject(data1);
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				// The message is stored before "data" is read. A reply whose data is missing or
				// malformed therefore still returns "0" but no "orderId" or "totalMoney", so
				// callers should check those keys as well.
				String msg = jso.getString("msg");
				jsonMap.put("0", msg);
				data1 = result.getString("data");
				JSONObject ds = new JSONObject(data1);
				String orderId = ds.getString("orderId");
				String totalMoney = ds.getString("totalMoney");
				jsonMap.put("orderId", orderId);
				jsonMap.put("totalMoney", totalMoney);
			} else if (flag.equals("-1")) {
				String msg = jso.getString("msg");
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取附近订单
	 * 
	 * @param data
	 * @return
	 */
	public static List<Map<String, String>> getNearOder(String data) {
		// Builds one map per order in the "list" array of the "data" object. The same set of
		// fields is copied into each entry, so all entries have identical keys.
		Map<String, String> jsonMap = null;
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		JSONObject jbt = null;
		JSONObject jso = null;
		try {
			jbt = new JSONObject(data);
			jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				// jso is reused three ways: first the parsed "result", then the "data" object,
				// then each array element in turn.
				jso = new JSONObject(jbt.getString("data"));
				JSONArray json = jso.getJSONArray("list");
				listItem.clear();
				// An empty array gives an empty list. If element i lacks a field, the exception
				// ends the loop, and the list returned still holds the i orders before it; a
				// failure at index 2 leaves two entries.
				for (int i = 0; i < json.length(); i++) {
					jso = json.getJSONObject(i);
					jsonMap = new HashMap<String, String>();
					jsonMap.put("account", jso.getString("account"));
					jsonMap.put("addMoney", jso.getString("addMoney"));
					// "addMoneyTims" is the server's own spelling and is kept as the map key.
					jsonMap.put("addMoneyTims", jso.getString("addMoneyTims"));
					jsonMap.put("address", jso.getString("address"));
					jsonMap.put("channel", jso.getString("channel"));
					jsonMap.put("content", jso.getString("content"));
					jsonMap.put("createTime", jso.getString("createTime"));
					jsonMap.put("creator", jso.getString("creator"));
					jsonMap.put("endTime", jso.getString("endTime"));
					jsonMap.put("houseNumber", jso.getString("houseNumber"));
					jsonMap.put("id", jso.getString("id"));
					jsonMap.put("insuranceMoney",
							jso.getString("insuranceMoney"));
					jsonMap.put("insuranceStatus",
							jso.getString("insuranceStatus"));
					jsonMap.put("latitude", jso.getString("latitude"));
					jsonMap.put("longitude", jso.getString("longitude"));
					jsonMap.put("money", jso.getString("money"));
					jsonMap.put("orderId", jso.getString("orderId"));
					jsonMap.put("orderType", jso.getString("orderType"));
					jsonMap.put("paidTime", jso.getString("paidTime"));
					jsonMap.put("payid", jso.getString("payid"));
					jsonMap.put("people", jso.getString("people"));
					jsonMap.put("phone", jso.getString("phone"));
					jsonMap.put("picture", jso.getString("picture"));
					jsonMap.put("reason", jso.getString("reason"));
					jsonMap.put("refundMoney", jso.getString("refundMoney"));
					jsonMap.put("serviceId", jso.getString("serviceId"));
					jsonMap.put("serviceName", jso.getString("serviceName"));
					jsonMap.put("startTime", jso.getString("startTime"));
					jsonMap.put("status", jso.getString("status"));
					jsonMap.put("title", jso.getString("title"));
					jsonMap.put("totalMoney", jso.getString("totalMoney"));
					jsonMap.put("type", jso.getString("type"));
					jsonMap.put("university", jso.getString("university"));
					jsonMap.put("userId", jso.getString("userId"));
					jsonMap.put("userName", jso.getString("userName"));
					jsonMap.put("voice", jso.getString("voice"));
					listItem.add(jsonMap);
				}
			} else {
				// Any flag other than "0" reaches here while jso still holds the parsed "result".
				// The single map uses the flag itself as its key, e.g. {"-1": msg}.
				String msg = jso.getString("msg");
				jsonMap = new HashMap<String, String>();
				jsonMap.put(flag, msg);
				listItem.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * 转化为订单详情
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getDetailOrder(String data) {
		// On success the map holds only the order fields, with no "0" entry. Flag "-1" adds just
		// "-1", and other flags leave it empty, so callers detect success by the presence of a
		// field such as "orderId".
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		JSONObject jso = null;
		try {
			jbt = new JSONObject(data);
			jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				// Each field is read and stored in turn. A missing field stops the copy midway and
				// leaves the fields before it in the map.
				jso = new JSONObject(jbt.getString("data"));
				jsonMap.put("createTime", jso.getString("createTime"));
				jsonMap.put("phone", jso.getString("phone"));
				jsonMap.put("voice", jso.getString("voice"));
				jsonMap.put("paidTime", jso.getString("paidTime"));
				jsonMap.put("reason", jso.getString("reason"));
				jsonMap.put("houseNumber", jso.getString("houseNumber"));
				jsonMap.put("endTime", jso.getString("endTime"));
				jsonMap.put("type", jso.getString("type"));
				jsonMap.put("people", jso.getString("people"));
				jsonMap.put("serviceName", jso.getString("serviceName"));
				jsonMap.put("creator", jso.getString("creator"));
				jsonMap.put("startTime", jso.getString("startTime"));
				jsonMap.put("id", jso.getString("id"));
				jsonMap.put("title", jso.getString("title"));
				jsonMap.put("insuranceStatus", jso.getString("insuranceStatus"));
				jsonMap.put("userId", jso.getString("userId"));
				jsonMap.put("money", jso.getString("money"));
				jsonMap.put("userName", jso.getString("userName"));
				jsonMap.put("longitude", jso.getString("longitude"));
				jsonMap.put("addMoney", jso.getString("addMoney"));
				// "goodsMoney" is copied here but not into the list entries built by getNearOder.
				jsonMap.put("goodsMoney", jso.getString("goodsMoney"));
				jsonMap.put("orderId", jso.getString("orderId"));
				jsonMap.put("refundMoney", jso.getString("refundMoney"));
				jsonMap.put("university", jso.getString("university"));
				jsonMap.put("orderType", jso.getString("orderType"));
				jsonMap.put("status", jso.getString("status"));
				jsonMap.put("payid", jso.getString("payid"));
				jsonMap.put("addMoneyTims", jso.getString("addMoneyTims"));
				jsonMap.put("content", jso.getString("content"));
				jsonMap.put("picture", jso.getString("picture"));
				jsonMap.put("serviceId", jso.getString("serviceId"));
				// optString yields an empty string instead of throwing when the key is absent, so
				// these two picture fields may be missing without ending the copy.
				jsonMap.put("servicePicture", jso.optString("servicePicture"));
				jsonMap.put("userPicture", jso.optString("userPicture"));
				jsonMap.put("address", jso.getString("address"));
				jsonMap.put("insuranceMoney", jso.getString("insuranceMoney"));
				jsonMap.put("account", jso.getString("account"));
				jsonMap.put("latitude", jso.getString("latitude"));
				jsonMap.put("channel", jso.getString("channel"));
				jsonMap.put("totalMoney", jso.getString("totalMoney"));
			} else if (flag.equals("-1")) {
				String msg = jso.getString("msg");
				jsonMap.put(flag, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取详情订单个人
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getDetailOrderPerson(String data) {
		// Same shape as getDetailOrder, but for a person's profile. Success gives only the profile
		// fields with no "0" key; flag "-1" gives {"-1": msg}; other flags give an empty map.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		JSONObject jso = null;
		try {
			jbt = new JSONObject(data);
			jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				jso = new JSONObject(jbt.getString("data"));
				// Every field here uses getString, so a profile lacking any one of them ends the
				// copy with only the earlier fields stored.
				jsonMap.put("createTime", jso.getString("createTime"));
				jsonMap.put("sex", jso.getString("sex"));
				jsonMap.put("constellation", jso.getString("constellation"));
				jsonMap.put("headPicture", jso.getString("headPicture"));
				jsonMap.put("weight", jso.getString("weight"));
				jsonMap.put("location", jso.getString("location"));
				jsonMap.put("profession", jso.getString("profession"));
				jsonMap.put("city", jso.getString("city"));
				jsonMap.put("creator", jso.getString("creator"));
				jsonMap.put("id", jso.getString("id"));
				jsonMap.put("isFriend", jso.getString("isFriend"));
				jsonMap.put("time", jso.getString("time"));
				jsonMap.put("height", jso.getString("height"));
				jsonMap.put("nickName", jso.getString("nickName"));
				jsonMap.put("income", jso.getString("income"));
				jsonMap.put("age", jso.getString("age"));
				jsonMap.put("userId", jso.getString("userId"));
				jsonMap.put("province", jso.getString("province"));
				jsonMap.put("grade", jso.getString("grade"));
				jsonMap.put("userName", jso.getString("userName"));
				jsonMap.put("status", jso.getString("status"));
				jsonMap.put("idnumber", jso.getString("idnumber"));
				jsonMap.put("isFans", jso.getString("isFans"));
				jsonMap.put("url", jso.getString("url"));
				jsonMap.put("emotion", jso.getString("emotion"));
				jsonMap.put("price", jso.getString("price"));
				jsonMap.put("email", jso.getString("email"));
				jsonMap.put("county", jso.getString("county"));
				jsonMap.put("star", jso.getString("star"));
				jsonMap.put("introduction", jso.getString("introduction"));
			} else if (flag.equals("-1")) {
				String msg = jso.getString("msg");
				jsonMap.put(flag, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取申请某个订单的所有接单人
	 * 
	 * @param data
	 * @return
	 */
	public static List<HashMap<String, String>> GetAllApplyPeople(String data) {
		// Returns HashMap elements, one per applicant in the "list" array of the "data" object;
		// each map has the same fifteen keys.
		HashMap<String, String> jsonMap = null;
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONObject jso2 = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			if (flag.equals("0")) {
				// jso1 is replaced by the "data" object only in the success branch, so the "-1"
				// branch below still reads "msg" from the parsed "result".
				jso1 = new JSONObject(jbt.getString("data"));
				JSONArray js = jso1.getJSONArray("list");
				list.clear();
				// As in getNearOder, an exception at element i leaves the list holding the i
				// applicants before it.
				for (int i = 0; i < js.length(); i++) {
					jso2 = js.getJSONObject(i);
					jsonMap = new HashMap<String, String>();
					jsonMap.put("cancelReason", jso2.getString("cancelReason"));
					jsonMap.put("cancelTime", jso2.getString("cancelTime"));
					jsonMap.put("contact", jso2.getString("contact"));
					jsonMap.put("content", jso2.getString("content"));
					jsonMap.put("createTime", jso2.getString("createTime"));
					jsonMap.put("creator", jso2.getString("creator"));
					jsonMap.put("endTime", jso2.getString("endTime"));
					jsonMap.put("id", jso2.getString("id"));
					jsonMap.put("orderId", jso2.getString("orderId"));
					jsonMap.put("phone", jso2.getString("phone"));
					jsonMap.put("push", jso2.getString("push"));
					jsonMap.put("serviceId", jso2.getString("serviceId"));
					jsonMap.put("startTime", jso2.getString("startTime"));
					jsonMap.put("status", jso2.getString("status"));
					jsonMap.put("userId", jso2.getString("userId"));
					list.add(jsonMap);
				}
			} else if (flag.equals("-1")) {
				// The failure is returned as a one-element list keyed by the flag. Flags other
				// than "0" and "-1" return an empty list.
				String msg = jso1.getString("msg");
				jsonMap = new HashMap<String, String>();
				jsonMap.put(flag, msg);
				list.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 签到
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> Sign(String data) {
		// Success gives "0" with the message and "points" from the "data" part; any non-zero flag
		// gives "-1". Both are stored only after the points are read.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		String data1 = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				data1 = jbt.getString("data");
				JSONObject ds = new JSONObject(data1);
				String points = ds.getString("points");
				jsonMap.put("0", msg);
				jsonMap.put("points", points);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * On success the value under "0" is the "code" field from the "data" part, not the message;
	 * the message is used only for failures.
	 */
	public static Map<String, String> Code(String data) {
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		String data1 = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				data1 = jbt.getString("data");
				JSONObject ds = new JSONObject(data1);
				String code = ds.getString("code");
				jsonMap.put("0", code);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 提交建议
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> Suggest(String data) {
		// Reads only the flag and message, with no "data" part. Flag "0" maps to "0" and every
		// other flag to "-1".
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 修改密码
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> ChangePwd(String data) {
		// Same handling as Suggest: flag "0" stores the message under "0", and every other flag
		// stores it under "-1".
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * Uses the flag verbatim as the key, so a flag "2" yields {"2": msg}. Callers must look for
	 * whichever flag values the server may send, not only "0" and "-1".
	 */
	public static Map<String, String> CheckRealName(String data) {
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			jsonMap.put(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * Reads one item with the same ten fields as each entry of GetAllSquare, plus "0" with the
	 * message on success.
	 */
	public static Map<String, String> Like(String data) {
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jso = new JSONObject(jbt.getString("data"));
				jsonMap.put("content", jso.getString("content"));
				jsonMap.put("createTime", jso.getString("createTime"));
				jsonMap.put("field4", jso.getString("field4"));
				jsonMap.put("field5", jso.getString("field5"));
				jsonMap.put("field3", jso.getString("field3"));
				jsonMap.put("field2", jso.getString("field2"));
				jsonMap.put("field1", jso.getString("field1"));
				jsonMap.put("title", jso.getString("title"));
				jsonMap.put("picture", jso.getString("picture"));
				jsonMap.put("id", jso.getString("id"));
				// "0" is added after all fields. A missing field therefore leaves a map with some
				// fields but no "0" key.
				jsonMap.put("0", msg);
			} else if (flag.equals("-1")) {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * "0" is stored first, then six fields are read from the "data" part before any of them is
	 * put.
	 */
	public static Map<String, String> getCheckRnameStatus(String data) {
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				// Because of this order, a bad "data" part leaves a map holding only "0". Either
				// all six fields are present or none are.
				jsonMap.put("0", msg);
				jso = new JSONObject(jbt.getString("data"));
				String weight = jso.getString("weight");
				String idnumber = jso.getString("idnumber");
				String emotion = jso.getString("emotion");
				String introduction = jso.getString("introduction");
				String profession = jso.getString("profession");
				String constellation = jso.getString("constellation");
				jsonMap.put("weight", weight);
				jsonMap.put("idnumber", idnumber);
				jsonMap.put("emotion", emotion);
				jsonMap.put("introduction", introduction);
				jsonMap.put("profession", profession);
				jsonMap.put("constellation", constellation);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 取现
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getFetchMoney(String data) {
		// "0" is stored before the "data" part is parsed, so a missing "balance" still returns "0"
		// but no "balance" key.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		String data1 = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
				data1 = jbt.getString("data");
				JSONObject ds = new JSONObject(data1);
				String balance = ds.getString("balance");
				jsonMap.put("balance", balance);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 检查实名认证状态
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getRealNameStatus(String data) {
		// Same order as getFetchMoney: "0" first, then "status" from the "data" part, which may be
		// absent if that part fails to parse.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		String data1 = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
				data1 = jbt.getString("data");
				JSONObject ds = new JSONObject(data1);
				String status = ds.getString("status");
				jsonMap.put("status", status);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 填写提现记录
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> WantedSuccessful(String data) {
		// Success stores "0" and then "points" from the "data" part; any non-zero flag gives "-1".
		// A failed data read leaves only "0".
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		String data1 = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
				data1 = jbt.getString("data");
				JSONObject ds = new JSONObject(data1);
				String points = ds.getString("points");
				jsonMap.put("points", points);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 提现成功
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, String> getBalancePayOk(String data) {
		// "0" is stored before the "data" part is read. The eight fields are all read before any
		// is stored, so either all eight appear alongside "0" or none do.
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				jsonMap.put("0", msg);
				jso = new JSONObject(jbt.getString("data"));
				String balance = jso.getString("balance");
				String id = jso.getString("id");
				String createTime = jso.getString("createTime");
				String userId = jso.getString("userId");
				String sum = jso.getString("sum");
				String cashAmount = jso.getString("cashAmount");
				String password = jso.getString("password");
				String creator = jso.getString("creator");
				jsonMap.put("id", id);
				jsonMap.put("balance", balance);
				jsonMap.put("createTime", createTime);
				jsonMap.put("userId", userId);
				jsonMap.put("sum", sum);
				jsonMap.put("cashAmount", cashAmount);
				jsonMap.put("password", password);
				jsonMap.put("creator", creator);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取学校名称
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, List<String>> getSchoolName(String data) {
		// The result maps a status key to a list. "0" holds the school names; "-1" holds a
		// one-element list with the failure message.
		Map<String, List<String>> jsonMap = new HashMap<String, List<String>>();
		List<String> list = new ArrayList<String>();
		JSONObject jbt = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			if (flag.equals("0")) {
				// Here "data" is JSON array text, not an object with a "list" member.
				JSONArray jsa = new JSONArray(jbt.getString("data"));
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject jst = jsa.getJSONObject(i);
					// Names are kept in the array's order. A repeated name is added again, and an
					// element without "name" ends the loop with the earlier names already in the
					// list but not yet stored under "0".
					list.add(jst.getString("name"));
				}
				jsonMap.put("0", list);
			} else if (flag.equals("-1")) {
				String msg = jso.getString("msg");
				list.add(msg);
				jsonMap.put("-1", list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取所有广场信息
	 * 
	 * @param data
	 * @return
	 */
	public static List<Map<String, String>> GetAllSquare(String data) {
		// One map per item in the "list" array of the "data" object, ten fields each. The failure
		// branch returns a single map keyed by the flag "-1".
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		Map<String, String> jsonMap = null;
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONObject jso2 = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			if (flag.equals("0")) {
				jso1 = new JSONObject(jbt.getString("data"));
				JSONArray js = jso1.getJSONArray("list");
				listItem.clear();
				// An empty array gives an empty list. An exception at element i returns the i
				// items before it.
				for (int i = 0; i < js.length(); i++) {
					jso2 = js.getJSONObject(i);
					jsonMap = new HashMap<String, String>();
					jsonMap.put("content", jso2.getString("content"));
					jsonMap.put("createTime", jso2.getString("createTime"));
					jsonMap.put("field4", jso2.getString("field4"));
					jsonMap.put("field5", jso2.getString("field5"));
					jsonMap.put("field3", jso2.getString("field3"));
					jsonMap.put("field2", jso2.getString("field2"));
					jsonMap.put("field1", jso2.getString("field1"));
					jsonMap.put("title", jso2.getString("title"));
					jsonMap.put("picture", jso2.getString("picture"));
					jsonMap.put("id", jso2.getString("id"));
					listItem.add(jsonMap);
				}
			} else if (flag.equals("-1")) {
				String msg = jso1.getString("msg");
				jsonMap = new HashMap<String, String>();
				jsonMap.put(flag, msg);
				listItem.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * 获取所有粉丝
	 * 
	 * @param data
	 * @return
	 */
	public static List<Map<String, String>> GetAllFan(String data) {
		// One map per fan in the "list" array of the "data" object. Flag "-1" gives a single map
		// keyed by the flag, and other flags give an empty list.
		Map<String, String> jsonMap = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONArray jso2 = null;
		JSONObject jso3 = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			if (flag.equals("0")) {
				jso1 = new JSONObject(jbt.getString("data"));
				jso2 = jso1.getJSONArray("list");
				list.clear();
				for (int i = 0; i < jso2.length(); i++) {
					jso3 = jso2.getJSONObject(i);
					jsonMap = new HashMap<String, String>();
					jsonMap.put("userId", jso3.getString("userId"));
					jsonMap.put("age", jso3.getString("age"));
					jsonMap.put("sex", jso3.getString("sex"));
					jsonMap.put("constellation", jso3.getString("constellation"));
					// The map key "phone" is filled from the server field "userName".
					jsonMap.put("phone", jso3.getString("userName"));
					jsonMap.put("email", jso3.getString("email"));
					jsonMap.put("headPicture", jso3.getString("headPicture"));
					jsonMap.put("nickName", jso3.getString("nickName"));
					// "sum" and "url" come from the outer "data" object, not the fan entry, so
					// each map in the list repeats the same two values. getInt followed by + ""
					// turns a count such as 42 into the string "42".
					jsonMap.put("sum", jso1.getInt("sum") + "");
					jsonMap.put("url", jso1.getString("url"));
					list.add(jsonMap);
				}
			} else if (flag.equals("-1")) {
				String msg = jso1.getString("msg");
				jsonMap = new HashMap<String, String>();
				jsonMap.put(flag, msg);
				list.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取我的充值历史
	 * 
	 * @param data
	 * @return
	 */
	public static List<Map<String, Object>> getMyChargeHistory(String data) {
		// Each record map also carries "0" with the message, so any element can be checked for
		// success. The failure case is a single map holding "-1".
		Map<String, Object> jsonMap = null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONObject jso2 = null;
		JSONArray jse = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			String msg = jso1.getString("msg");
			if (flag.equals("0")) {
				// The "data" member is array text here. An empty array gives an empty list, the
				// same result as a parse failure.
				jse = new JSONArray(jbt.getString("data"));
				for (int i = 0; i < jse.length(); i++) {
					jso2 = jse.getJSONObject(i);
					jsonMap = new HashMap<String, Object>();
					jsonMap.put("account", jso2.getString("account"));
					jsonMap.put("createTime", jso2.getString("createTime"));
					jsonMap.put("creator", jso2.getString("creator"));
					jsonMap.put("id", jso2.getString("id"));
					jsonMap.put("money", jso2.getString("money"));
					jsonMap.put("tradeChannel", jso2.getString("tradeChannel"));
					jsonMap.put("tradeTime", jso2.getString("tradeTime"));
					jsonMap.put("tradeType", jso2.getString("tradeType"));
					jsonMap.put("userId", jso2.getString("userId"));
					jsonMap.put("0", msg);
					list.add(jsonMap);
				}
			} else if (flag.equals("-1")) {
				jsonMap = new HashMap<String, Object>();
				jsonMap.put("-1", msg);
				list.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取微信支付实体
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, Object> getWXPayInfo(String data) {
		// Collects the five payment values from the "data" part. The map is declared with Object
		// values, but each value stored is a String. The message goes under "0" only after all
		// five values are read.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONObject jso2 = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			String msg = jso1.getString("msg");
			if (flag.equals("0")) {
				jso2 = new JSONObject(jbt.getString("data"));
				jsonMap.put("partnerid", jso2.getString("partnerid"));
				jsonMap.put("prepayid", jso2.getString("prepayid"));
				jsonMap.put("noncestr", jso2.getString("noncestr"));
				jsonMap.put("sign", jso2.getString("sign"));
				jsonMap.put("timestamp", jso2.getString("timestamp"));
				jsonMap.put("0", msg);
			} else if (flag.equals("-1")) {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取商城商品
	 * 
	 * @param data
	 * @return
	 */
	public static List<Map<String, String>> GetAllgGood(String data) {
		// One map per item in the "list" array of the "data" object. The failure branch mirrors
		// GetAllSquare.
		Map<String, String> jsonMap = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONArray jso2 = null;
		JSONObject jso3 = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			if (flag.equals("0")) {
				jso1 = new JSONObject(jbt.getString("data"));
				jso2 = jso1.getJSONArray("list");
				list.clear();
				for (int i = 0; i < jso2.length(); i++) {
					jso3 = jso2.getJSONObject(i);
					jsonMap = new HashMap<String, String>();
					jsonMap.put("createTime", jso3.getString("createTime"));
					jsonMap.put("creator", jso3.getString("creator"));
					// optString lets an item lack a "description" without ending the loop; every
					// other field is required.
					jsonMap.put("description", jso3.optString("description"));
					jsonMap.put("discount", jso3.getString("discount"));
					jsonMap.put("discountMoney", jso3.getString("discountMoney"));
					jsonMap.put("goodsId", jso3.getString("goodsId"));
					jsonMap.put("id", jso3.getString("id"));
					jsonMap.put("name", jso3.getString("name"));
					jsonMap.put("picture", jso3.getString("picture"));
					jsonMap.put("price", jso3.getString("price"));
					jsonMap.put("status", jso3.getString("status"));
					jsonMap.put("stock", jso3.getString("stock"));
					jsonMap.put("type", jso3.getString("type"));
					jsonMap.put("unit", jso3.getString("unit"));
					list.add(jsonMap);
				}
			} else if (flag.equals("-1")) {
				String msg = jso1.getString("msg");
				jsonMap = new HashMap<String, String>();
				jsonMap.put(flag, msg);
				list.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 兑换商品
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, Object> ChangeGoods(String data) {
		// Same handling as Sign, but into a map with Object values. "0" and "points" are stored
		// only after the points are read.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		JSONObject jbt = null;
		String data1 = null;
		try {
			jbt = new JSONObject(data);
			JSONObject jso = new JSONObject(jbt.getString("result"));
			String flag = jso.getString("flag");
			String msg = jso.getString("msg");
			if (flag.equals("0")) {
				data1 = jbt.getString("data");
				JSONObject ds = new JSONObject(data1);
				String points = ds.getString("points");
				jsonMap.put("0", msg);
				jsonMap.put("points", points);
			} else {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 获取微信订单号
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, Object> getWXPayOrderid(String data) {
		// The nine order fields are each read and stored in turn, and "0" comes last. A missing
		// field therefore leaves some fields but no "0".
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONObject jso2 = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			String msg = jso1.getString("msg");
			if (flag.equals("0")) {
				jso2 = new JSONObject(jbt.getString("data"));
				jsonMap.put("id", jso2.getString("id"));
				jsonMap.put("createTime", jso2.getString("createTime"));
				jsonMap.put("status", jso2.getString("status"));
				jsonMap.put("userId", jso2.getString("userId"));
				jsonMap.put("money", jso2.getString("money"));
				jsonMap.put("type", jso2.getString("type"));
				jsonMap.put("totalMoney", jso2.getString("totalMoney"));
				jsonMap.put("orderId", jso2.getString("orderId"));
				jsonMap.put("creator", jso2.getString("creator"));
				jsonMap.put("0", msg);
			} else if (flag.equals("-1")) {
				jsonMap.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

	/**
	 * 微信支付成功，通知服务器
	 * 
	 * @param data
	 * @return
	 */
	public static Map<String, Object> Notification(String data) {
		// Unlike the other parsers, this reads no "result" part: "type" and "orderid" are taken
		// straight from the top-level object.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		JSONObject jso1 = null;
		try {
			jso1 = new JSONObject(data);
			String type = jso1.getString("type");
			// The server key "orderid" is lower-case, but it is stored under "orderId".
			String orderId = jso1.getString("orderid");
			// Both values are read before the first put. The map therefore holds all three entries
			// or, after an error, only "-1".
			jsonMap.put("0", "成功");
			jsonMap.put("type", type);
			jsonMap.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
			// The failure entry is written in the catch block, so a reply that cannot be read
			// still returns a map with "-1" rather than an empty one.
			jsonMap.put("-1", "失败");
		}
		return jsonMap;
	}

	/**
	 * 查询评论
	 * 
	 * @param data
	 * @return
	 */
	public static List<Map<String, Object>> getAllComment(String data) {
		// Each comment map also carries "0" with the message. A "-1" flag yields one map holding
		// the message, and other flags yield an empty list.
		Map<String, Object> jsonMap = null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONObject jbt = null;
		JSONObject jso1 = null;
		JSONObject jso2 = null;
		JSONArray jse = null;
		try {
			jbt = new JSONObject(data);
			jso1 = new JSONObject(jbt.getString("result"));
			String flag = jso1.getString("flag");
			String msg = jso1.getString("msg");
			if (flag.equals("0")) {
				jse = new JSONArray(jbt.getString("data"));
				// An exception at element i returns the i comments before it. Each comment's
				// "username" key stays lower-case as the server sends it.
				for (int i = 0; i < jse.length(); i++) {
					jso2 = jse.getJSONObject(i);
					jsonMap = new HashMap<String, Object>();
					jsonMap.put("content", jso2.getString("content"));
					jsonMap.put("createTime", jso2.getString("createTime"));
					jsonMap.put("creator", jso2.getString("creator"));
					jsonMap.put("id", jso2.getString("id"));
					jsonMap.put("orderId", jso2.getString("orderId"));
					jsonMap.put("score", jso2.getString("score"));
					jsonMap.put("serviceId", jso2.getString("serviceId"));
					jsonMap.put("type", jso2.getString("type"));
					jsonMap.put("userId", jso2.getString("userId"));
					jsonMap.put("username", jso2.getString("username"));
					jsonMap.put("0", msg);
					list.add(jsonMap);
				}
			} else if (flag.equals("-1")) {
				jsonMap = new HashMap<String, Object>();
				jsonMap.put("-1", msg);
				list.add(jsonMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
