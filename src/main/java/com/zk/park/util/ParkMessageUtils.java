/*
 * Builds the JSON reply strings for the parking API and reads typed values out of request maps.
 * Success replies carry ret OK with either data or a message; failures carry ret 400 with a
 * message. Two further helpers build a display name that depends on the install language, and
 * resolve the logged-in user from an encrypted token through a Spring bean.
 */
package com.zk.park.util;

import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.park.entity.ParkPerson;

import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * 组织接口返回结果的工具
 */
public class ParkMessageUtils {

    /**
     * Sent as the ret value of every success reply; error replies use ERROR, which is the String
     * 400 rather than a number.
     */
    private static final String SUCCESS = "OK";

    private static final String ERROR = "400";
    

    /**
     * 组织返回结果（list）
     * 
     * @param totalCount
     * @param rows
     * @return
     */
    // totalCount:总件数；rows为数组
    public static String dataPage(int totalCount, JSONArray rows){
    	// Produces {"ret":"OK","data":{"totalCount":n,"rows":[...]}}. totalCount is passed
    	// separately from rows, so it can exceed the number of rows when rows holds one page.
    	JSONObject retJson = new JSONObject();
    	JSONObject dataJson = new JSONObject();
		JSONObjectUtil.setToJson(dataJson, "totalCount", totalCount);
		JSONObjectUtil.setToJson(dataJson, "rows", rows);
		JSONObjectUtil.setToJson(retJson, "ret", SUCCESS);
    	JSONObjectUtil.setToJson(retJson, "data", dataJson);
        
		return retJson.toString();
    }
    
    
	/**
     * 组织返回结果（array）
     * 
     * @param data
     * @return
     */
    public static String dataArray(JSONArray data){
    	// Same envelope as dataPage, but data is the array itself with no count.
    	JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "ret", SUCCESS);
    	JSONObjectUtil.setToJson(retJson, "data", data);
        
		return retJson.toString();
    }
    
 	/**
      * 组织返回结果（object）
      * 
      * @param data
      * @return
      */
     public static String dataObject(JSONObject data){
     	JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "ret", SUCCESS);
     	JSONObjectUtil.setToJson(retJson, "data", data);
         
		return retJson.toString();
    }
     
	/**
     * 组织返回成功代码
     * 
     * @return
     */
    public static String success(){
    	// The message text is resolved through PageUtil.i18n with the key common_op_succeed
    	// instead of being fixed text.
    	JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "ret", SUCCESS);
		JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${common_op_succeed}"));
        
		return retJson.toString();
    }
    
    /**
     * Same shape as success() but uses the caller's message text instead of the i18n lookup.
     */
    public static String success(String message){
    	JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "ret", SUCCESS);
		JSONObjectUtil.setToJson(retJson, "message", message);
        
		return retJson.toString();
    }
    
   	/**
     * 组织返回失败代码
     * 
     * @return
     */
    public static String error(){
    	JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "ret", ERROR);
		JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${common_op_failed}"));
        
		return retJson.toString();
    }
    
    public static String error(String message){
    	JSONObject retJson = new JSONObject();
		JSONObjectUtil.setToJson(retJson, "ret", ERROR);
		JSONObjectUtil.setToJson(retJson, "message", message);
        
		return retJson.toString();
    }
    
    /**取Integer
     * @param message
     * @param key
     * @param defaultValue
     * @return
     */
    public static Integer getIntger(Map<String, Object> message, String key, Integer defaultValue){
    	// Returns defaultValue when the key is absent or its value fails Validator.isNotNull;
    	// otherwise it parses the value's toString. So 12 or "12" give 12, but "12a", or a Double
    	// 3.0 whose text is "3.0", throw NumberFormatException.
    	Integer value = defaultValue;
    	if(message.containsKey(key) && Validator.isNotNull(message.get(key))){
    		value = Integer.valueOf(message.get(key).toString());
    	}
    	return value;
    }
    
   /**取Integer
    * @param message
    * @param key
    * @return
    */
   public static Integer getIntger(Map<String, Object> message, String key){
       // Same parsing as the three-argument overload, with null as the fallback.
       Integer value = null;
       if(message.containsKey(key) && Validator.isNotNull(message.get(key))){
       	value = Integer.valueOf(message.get(key).toString());
       }
       return value;
   }
    
    /**取String
     * @param message
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(Map<String, Object> message, String key, String defaultValue){
    	// Any value type is accepted and converted with toString, e.g. Integer 5 returns "5";
    	// absent or failing values give defaultValue.
    	String value = defaultValue;
    	if(message.containsKey(key) && Validator.isNotNull(message.get(key))){
    		value = message.get(key).toString();
    	}
    	return value;
    }
    
   /**取String
    * @param message
    * @param key
    * @return
    */
   public static String getString(Map<String, Object> message, String key){
       String value = null;
       if(message.containsKey(key) && Validator.isNotNull(message.get(key))){
       	value = message.get(key).toString();
       }
       return value;
   }

    /**根据语言组织姓名
     * @param parkPerson
     * @return
     */
    public static String getParkPersonName(ParkPerson parkPerson){
    	// Starts from the empty string, so a person that fails the null check yields "" rather
    	// than null.
    	String name = "";
    	if(Validator.isNotNull(parkPerson)){
    		// 外国名字是FirstName LastName
    		name = parkPerson.getPerson().getName();
    		// The last name is appended only when the install language is not zh_CN (compared
    		// ignoring case) and both name parts pass the check. For example, Anna and Lee give
    		// "Anna Lee", while a zh_CN install returns just the first name.
    		if(Validator.isNotNull(name) && !"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage()) && Validator.isNotNull(parkPerson.getPerson().getLastName())){
    			name = (name + " " + parkPerson.getPerson().getLastName()).trim();
    		}
    	}
    	return name;
    }
    
    /**取登录用户
     * @param token
     * @return
     */
    public static AuthUser getParkAuthUser(String token){
        // token解码  username_..._...
        String token1=EncrypAESUtil.decryptToString(token);
        // The decrypted token is split on underscores and its first segment taken as the username,
        // e.g. "alice_x_y" gives "alice".
        String username=token1.split("_")[0];
        // 根据用户名获取用户
        IAuthUserBiz authUserBiz=(IAuthUserBiz) ApplicationContextUtil.getContext().getBean("authUserBiz");
        // The bean is looked up by name on every call, and the user is fetched by exact username.
        AuthUser authUser=(AuthUser) authUserBiz.findUniqueBy("username", username);
        // 返回用户
        return authUser;
    }
}
