/*
 * Persists app state in the default SharedPreferences through static helpers: a user record,
 * contact details, an IMEI string, a version code, cached home-page text and a set of reminder
 * keys. setSettings must run before any other call, because every reader and putValue use the
 * static settings field. Each writer sends its fields one by one through putValue, which picks the
 * typed put from the value's runtime class and commits at once, so a record is written as one
 * commit per key.
 */
package com.dorlerex.wmh.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorlerex.wmh.vo.ContactusVO;
import com.dorlerex.wmh.vo.UserVO;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 本地化配置
 *
 */
public class Setting {
	/**
	 * Stays null until setSettings is called.
	 */
	private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;
    
    public static void setSettings(Context ctx){
    	 settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    
    /**
     * Boolean, Float, Integer and Long values go to their typed puts. Anything else is cast to
     * String, so a Double, for example, throws ClassCastException. A null value also falls to the
     * String branch, since null is an instance of none of the checked types. Each call commits
     * synchronously.
     */
    public static void putValue(String key,Object value){
        editor = settings.edit();
        if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value);
        }else if(value instanceof Float){
            editor.putFloat(key, (Float)value);
        }else if(value instanceof Integer){
            editor.putInt(key, (Integer)value);
        }else if(value instanceof Long){
            editor.putLong(key, (Long)value);
        }else{
            editor.putString(key, (String)value);
        }
        editor.commit();
    }
    
    //得到保存的用户信息
    public static UserVO getUser(){
    	UserVO user = null;
    	// The id defaults to 0 when absent, and an id of 0 or less makes the method return null
    	// instead of a user.
    	Long id = settings.getLong("id", 0l);
    	if(id > 0){
    		user = new UserVO();
    		user.setId(id);
    		user.setName(settings.getString("name", ""));
    		user.setAccount(settings.getString("account", ""));
    		user.setPassword(settings.getString("password",""));
    		user.setSecretKey(settings.getString("secretKey", ""));
    		user.setEmail(settings.getString("email", ""));
    		user.setExperience(settings.getInt("experience", 0));
    		user.setExpName(settings.getString("expName", ""));
    		user.setIntegral(settings.getInt("integral", 0));
    		user.setProfile(settings.getString("profile", ""));
    		// The sex field falls back to "男" when nothing is stored.
    		user.setSex(settings.getString("sex", "男"));
    		user.setSignature(settings.getString("signature", ""));
    		user.setTelphone(settings.getString("telphone", ""));
    		user.setUserType(settings.getString("user_type", ""));
    		user.setTop_img(settings.getString("top_img", ""));
    	}
    	return user;
    }
    //存入用户信息
    public static void putUser(UserVO user){
    	if(user != null){
    		Setting.putValue("name", user.getName());
    		Setting.putValue("account", user.getAccount());
    		Setting.putValue("password", user.getPassword());
    		Setting.putValue("secretKey", user.getSecretKey());
    		Setting.putValue("id", user.getId());
    		Setting.putValue("email", user.getEmail());
    		Setting.putValue("experience", user.getExperience());
    		Setting.putValue("expName", user.getExpName());
    		Setting.putValue("integral", user.getIntegral());
    		Setting.putValue("profile", user.getProfile());
    		Setting.putValue("sex", user.getSex());
    		Setting.putValue("signature", user.getSignature());
    		Setting.putValue("telphone", user.getTelphone());
    		Setting.putValue("user_type", user.getUserType());
    		Setting.putValue("top_img", user.getTop_img());
    	}
    }
    //存取 imei
    public static void setImei(String imei) {
    	putValue("imei", imei);
    }
    
    public static String getImei(){
    	// Returns "0" when no IMEI has been stored.
    	return settings.getString("imei","0");
    }
    
    //得到当前的版本号
    public static String getVersionCode(){
    	return settings.getString("code", "");
    }
    //设置当前的版本号
    public static void setVersionCode(String code){
    	Setting.putValue("code", code);
    }
    
  //联系我们
    public static ContactusVO getContactus(){
    	ContactusVO contact = new ContactusVO();
    	contact.setLinkman(settings.getString("linkman","") );
    	contact.setLinkPhone(settings.getString("linkPhone", ""));
    	contact.setLinkFaxphone(settings.getString("linkFaxphone", ""));
    	contact.setLinkEmail(settings.getString("linkEmail", ""));
    	contact.setWebsite(settings.getString("website", ""));
    	contact.setAddress(settings.getString("address", ""));
    	// The contact counts as absent if the linkman or the link phone is empty. For example, a
    	// stored linkman with no phone still yields null.
    	if(contact.getLinkman().equals("") || contact.getLinkPhone().equals("")){
    		contact = null;
    	}
    	return contact;
    }
  //联系我们
    public static void putContactus(ContactusVO contact){
    	if(contact != null){
    		Setting.putValue("linkman", contact.getLinkman() );
        	Setting.putValue("linkPhone", contact.getLinkPhone() );
    		Setting.putValue("linkFaxphone", contact.getLinkFaxphone());
    		Setting.putValue("linkEmail", contact.getLinkEmail());
    		Setting.putValue("website", contact.getWebsite());
    		Setting.putValue("address", contact.getAddress());
    	}
    }
    
    //首页信息
    public static void putIndexInfo(String result){
    	putValue("indexInfo", result);
    }
    public static String getIndexInfo(){
    	return settings.getString("indexInfo", "");
    }
    
    //消息提示设置
    public static void putMsgRemind(HashMap<String, String> map){
    	// Only the map's keys are kept, each followed by a comma, and the values are dropped. For
    	// example, keys a and b give "a,b,", in HashMap iteration order.
    	String remind = "";
    	for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
			String key =  iter.next();
			remind += key + ",";
		}
    	putValue("msgremind", remind);
    }
    public static HashMap<String, String> getMsgRemind(){
    	HashMap<String, String> msg = new HashMap<String, String>();
    	String result = settings.getString("msgremind", "");
    	// split drops the trailing empty piece, so "a,b," yields [a, b], and each key is mapped to
    	// itself. With nothing stored, "" splits into one empty element, so the map holds "" → "".
    	String[] temp = result.split(",");
    	for (int i = 0; i < temp.length; i++) {
			String key = temp[i];
			msg.put(key, key);
		}
    	return msg;
    }
}
