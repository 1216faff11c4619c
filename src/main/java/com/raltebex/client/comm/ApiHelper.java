/*
 * Sends signed GET or form POST requests through NetUtil and turns the server's JSON envelope into
 * a Result. A "success" of 1 marks success and "result" carries the payload; any other value fills
 * err_code and err_msg instead. Typed payloads are decoded with Gson into the class the caller
 * passes, and are otherwise kept as raw strings. JSON and Gson parse failures are rethrown as
 * AppException.json, so callers catch one exception type. The remaining helpers build key/value
 * map lists from the local location-history table and from the business-list endpoint.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltebex.client.bean.LocationHistroy;
import com.raltebex.client.bean.ReleasedInvite;
import com.raltebex.client.bean.Result;
import com.raltebex.client.db.LocationHistoryDao;
import com.raltebex.client.network.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
	public static final String API_RESULT = "ApiResult";

	/***
	 * 获取json并且把值封装到实体类中
	 * 
	 * @param context
	 *            上下文
	 * @param params
	 *            提交参数集合
	 * @param server_url
	 *            提交的url
	 * @return json结果封装到实体中
	 */
	public static <T> Result request(Context context,
			TreeMap<String, Object> params, String server_url, Class<T> t)
			throws AppException {
		// Always a GET (type 1) with no files; requestTyped signs the params into the URL.
		return requestTyped(1, context, params, null, server_url, t);
	}

	/***
	 * 请求远程api，支持get和post
	 * 
	 * @param type
	 *            1、get请求;2、post请求
	 * @param context
	 *            上下文
	 * @param params
	 *            参数
	 * @param files
	 *            文件列表
	 * @param server_url
	 *            api接口
	 */
	@SuppressWarnings("rawtypes")
	public static <T> Result requestTyped(int type, Context context,TreeMap<String, Object> params, Map<String, File> files, String server_url,Class<T> t) throws AppException {
		// Any type other than 1 or 2 leaves the response empty, which fails JSON parsing below and
		// surfaces as AppException.json.
		Result result = new Result();
		String respone = "";
		try {
			if (type == 1) {
				respone = NetUtil.doGet(NetUtil.buildSignedUrl(context,
						server_url, params));
			} else if (type == 2) {
				respone = NetUtil.postForm(context, server_url, params, files);
			}
			JSONObject jo = new JSONObject(respone);
			// A missing "success" key counts as failure, so the else branch then needs err_code
			// and err_msg; if either is absent getInt/getString throw and the call ends in
			// AppException.json.
			if (jo.has("success") && jo.getInt("success") == 1) {
				result.setSuccess(1);
				if (t != null) {
					String res = jo.getString("result");
					// The whole "result" text, not just its list, is handed to Gson, so t must
					// model the result object; a blank result leaves the object unset.
					if (!TextUtils.isEmpty(res.trim())) {
						 // getJSONObject throws when "result" is not an object, for example an
						 // array, which gives AppException.json.
						 JSONObject object = jo.getJSONObject("result");
                       // A non-empty "list" decodes and a missing "list" decodes; a "list" whose
                       // string form is empty, such as "", leaves the object unset, while an empty
                       // array prints as "[]" and still decodes.
                       if (object.has("list") && !TextUtils.isEmpty(object.getString("list"))) {

						    result.setObject(new Gson().fromJson(res, t));
						    
                       } else if(!object.has("list")) {

                    	   result.setObject(new Gson().fromJson(res, t));
                       }
					}
				} else {
					// With no target class the payload is stored as its string form, e.g. a JSON
					// number 5 becomes "5".
					if (!StringUtils.isEmpty(jo.getString("result"))) {
						result.setObject(jo.getString("result"));
					}
				}
			} else {
				result.setSuccess(0);
				result.setErr_code(jo.getInt("err_code"));
				result.setErr_msg(jo.getString("err_msg"));
			}
			return result;
		} catch (AppException e) {
			if (e instanceof AppException) {
				throw e;
			}
			throw AppException.network(e);
		} catch (JSONException e) {
			throw AppException.json(e);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
	}
	
	/**
	 * Same envelope handling as requestTyped, but always a form POST without files, and on failure
	 * the "result" body is also decoded, into t2, next to err_code and err_msg.
	 */
	public static <T,G> Result requestWithErrorBody(Context context,TreeMap<String, Object> params, String server_url,Class<T> t1,Class<G> t2) throws AppException {
		Result result = new Result();
		try {
			String respone  = NetUtil.postForm(context, server_url, params, null);
			JSONObject jo = new JSONObject(respone);
			if (jo.has("success") && jo.getInt("success") == 1) {
				result.setSuccess(1);
				if (t1 != null) {
					String res = jo.getString("result");
					if (!TextUtils.isEmpty(res.trim())) {
						 JSONObject object = jo.getJSONObject("result");
		               if (object.has("list") && !TextUtils.isEmpty(object.getString("list"))) {

							    result.setObject(new Gson().fromJson(res, t1));
							    
		               } else if(!object.has("list")) {
		            	   result.setObject(new Gson().fromJson(res, t1));
		               }
					}
				} else {
					if (!StringUtils.isEmpty(jo.getString("result"))) {
						result.setObject(jo.getString("result"));
					}
				}
			} else {
				result.setSuccess(0);
				result.setErr_code(jo.getInt("err_code"));
				result.setErr_msg(jo.getString("err_msg"));
				if (t2 != null) {
					// On a failure response "result" must still be present: getString throws on a
					// missing key and the call ends in AppException.json even though err_code was
					// read.
					String res = jo.getString("result");
					// Error bodies that are blank or the literal "0" are skipped; otherwise the
					// same list rules as the success path apply.
					if (!TextUtils.isEmpty(res.trim()) && !"0".equals(res.trim())) {
						 JSONObject object = jo.getJSONObject("result");
		               if (object.has("list") && !TextUtils.isEmpty(object.getString("list"))) {

		            	   result.setObject(new Gson().fromJson(res, t2));
		               } else if(!object.has("list")) {
		            	   result.setObject(new Gson().fromJson(res, t2));
		               }
					}
				} else {
					if (!StringUtils.isEmpty(jo.getString("result"))) {
						result.setObject(jo.getString("result"));
					}
				}
			}
			return result;
		} catch (AppException e) {
			if (e instanceof AppException) {
				throw e;
			}
			throw AppException.network(e);
		} catch (JSONException e) {
			throw AppException.json(e);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
	}

	/**
	 * Parses a bare JSON object with no envelope: a non-empty top-level "list" sets success 1 and
	 * decodes the whole text into t, anything else sets 0. Parse errors are only printed, and the
	 * Result then comes back without its success set here.
	 */
	public static @SuppressWarnings("rawtypes") Result parseResult(String json, Class t) {
		Result result = new Result();
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.has("list") && !TextUtils.isEmpty(jo.getString("list"))) {
				result.setSuccess(1);
				result.setObject(new Gson().fromJson(json, t));
			} else {
				result.setSuccess(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}
	/**
	 *通过读取数据库获取您的搜索记录
	 */
	public static List<Map<String, String>> loadLocationHistory(Context context, int pageIndex, int pageSize) throws AppException {

		List<Map<String, String>> resultMapList = new ArrayList<Map<String, String>>();
		List<LocationHistroy> searchHistroyDBList = new ArrayList<LocationHistroy>();

		LocationHistoryDao searchHistroyDao = new LocationHistoryDao(context);
		// queryPage decides how pageIndex and pageSize become the SQL limit.
		searchHistroyDBList = searchHistroyDao.queryPage(pageIndex, pageSize);

		for (int i = 0; i < searchHistroyDBList.size(); i++) {
		
			// Each row becomes one map keyed id, name, address, longitude and latitude; id goes
			// through string concatenation, the other columns are copied as they are.
			Map<String, String> resultMap = new HashMap<String, String>();
			//id	name	address	longitude	latitude
			resultMap.put("id", searchHistroyDBList.get(i).getId()+"");
			resultMap.put("name", searchHistroyDBList.get(i).getName());
			resultMap.put("address", searchHistroyDBList.get(i).getAddress());
			resultMap.put("longitude", searchHistroyDBList.get(i).getLongitude());
			resultMap.put("latitude", searchHistroyDBList.get(i).getLatitude());
			
			
			resultMapList.add(resultMap);
		}
		return resultMapList;

	}
	
	
	/***
	 * 获取json并且把值封装到实体类中
	 * 
	 * @param context
	 *            上下文
	 * @param params
	 *            提交参数集合
	 * @param server_url
	 *            提交的url
	 * @return json结果封装到实体中
	 */
	public static Result requestInviteDetail(Context context,TreeMap<String, Object> params, String server_url, @SuppressWarnings("rawtypes") Class t,ReleasedInvite releasedInvite) throws AppException {
		Result result = new Result();
		// Signing happens before the try block, so whatever buildSignedUrl throws reaches the
		// caller without the wrapping below.
		String url = NetUtil.buildSignedUrl(context, server_url, params);
		String respone = "";
		try {
			respone = NetUtil.doGet(url);
			JSONObject jo = new JSONObject(respone);
			if (jo.has("success") && jo.getInt("success") == 1) {
				result.setSuccess(1);
				// With t null a success response sets nothing but the success flag.
				if (t != null) {
					String res = jo.getString("result");
					if (!TextUtils.isEmpty(res.trim())) {
						 JSONObject object = jo.getJSONObject("result");
                        // joinList is read before it is checked, so a result without it throws and
                        // ends as AppException.json; its value must itself be JSON object text for
                        // the next line.
                        String joinList = object.getString("joinList");
						JSONObject jo1 = new JSONObject(joinList);
					      if (object.has("joinList") && !TextUtils.isEmpty(object.getString("joinList"))) {
					    	  // A non-empty joinList.list decodes the whole result into t.
					    	  // Otherwise the caller's releasedInvite is filled field by field and
					    	  // returned as the object, so that instance is changed in place; each
					    	  // of those fields must be present or getString/getInt throw.
					    	  if (jo1.has("list") && !TextUtils.isEmpty(jo1.getString("list"))) {
					    		  result.setObject(new Gson().fromJson(res, t));
					    	  } else {
					    		  releasedInvite.setUser_name(object.getString("user_name"));
					    		  releasedInvite.setSex(object.getInt("sex"));
					    		  releasedInvite.setAddress(object.getString("address"));
					    		  releasedInvite.setPay_type(object.getString("pay_type"));
					    		  releasedInvite.setTheme(object.getString("theme"));
					    		  releasedInvite.setAge(object.getInt("age"));
					    		  releasedInvite.setStart_time(object.getString("start_time"));
					    		  releasedInvite.setInviter_id(object.getInt("inviter_id"));
					    		  releasedInvite.setUser_img(object.getString("user_img"));
					    		  result.setObject(releasedInvite);
					    	  }
                        }
					}
				} 
			} else {
				result.setSuccess(0);
				result.setErr_code(jo.getInt("err_code"));
				result.setErr_msg(jo.getString("err_msg"));
			}
			return result;
		} catch (AppException e) {
			if (e instanceof AppException) {
				throw e;
			}
			throw AppException.network(e);
		} catch (JSONException e) {
			throw AppException.json(e);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
	}
	
	public static List<Map<String, String>> loadBizList(Context context,TreeMap<String, Object> params) throws AppException {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// The list starts with a fixed "全部" entry with biz_id "0" ahead of server data, so a
		// failed or empty response still yields one item.
		map.put("biz_id", "0");
		map.put("biz_name", "全部");
		resultList.add(map);
		
		String url = NetUtil.buildSignedUrl(context, ApiUrls.BIZ_LIST_URL, params);
		String respone = "";
		try {
			respone = NetUtil.doGet(url);
			JSONObject jo = new JSONObject(respone);
			if (jo.has("success") && jo.getInt("success") == 1) {
				// "result" must be a JSON array: getJSONArray throws rather than returning null,
				// so any other value becomes AppException.json.
				if (jo.has("result") && jo.getJSONArray("result")!= null) {
					JSONArray jArray = jo.getJSONArray("result");
					for (int i = 0; i < jArray.length(); i++) {
						// Each array element has to be a JSON object for this cast.
						JSONObject jsonObject = (JSONObject) jArray.get(i);
						Map<String, String> map1 = new HashMap<String, String>();
						putJsonField(map1, "biz_name", jsonObject);
						putJsonField(map1, "biz_id", jsonObject);
						resultList.add(map1);
					}
				}
			}
			return resultList;
		} catch (AppException e) {
			if (e instanceof AppException) {
				throw e;
			}
			throw AppException.network(e);
		} catch (JSONException e) {
			throw AppException.json(e);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
	}
	
public static void putJsonField(Map<String, String> map, String key,
			JSONObject jsonObject) throws JSONException {
		// A missing key is stored as "", so every map built here holds both keys and readers can
		// skip null checks.
		if (jsonObject.has(key)) {
			map.put(key, jsonObject.getString(key));
		} else {
			map.put(key, "");
		}
	}

}
