/*
 * Turns server JSON responses into the app's value objects: lists of plates, activities, groups,
 * posts, news, businesses, shop items, friends and comments, plus single chat-message, location
 * and user objects. Every method is static and stateless; the only shared dependency is the
 * Base64Util singleton, whose decode is applied to most text fields before they reach a VO. List
 * methods either get an array passed in or ask JsonUtils for the "data" array of a response
 * string, then build one VO per element, turning JSON booleans into 1/0 ints and filling defaults
 * for optional keys. Any exception is caught and printed, so list methods return whatever items
 * were built before the failing element.
 */
package com.dorlerex.wmh.tools;

import android.text.TextUtils;
import android.util.Log;

import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.BusinessVO;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.wmh.vo.DingCanVO;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.InformationVO;
import com.dorlerex.wmh.vo.JobVO;
import com.dorlerex.wmh.vo.LocationVO;
import com.dorlerex.wmh.vo.MailVO;
import com.dorlerex.wmh.vo.MovieVO;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.wmh.vo.ShopVO;
import com.dorlerex.wmh.vo.UserVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 服务器数据解析工具类
 * 
 */
public class SynchronizationUtil {
	
	/**
	 * 板块列表
	 * @param result
	 * @return
	 */
	public static List<PlateVO> json2plateList(String result)
	{
		// The list is created before the try and returned unconditionally, so callers always get a
		// list, which is empty or partial when parsing fails.
		List<PlateVO> data = new ArrayList<PlateVO>();
		try 
		{
			// The array comes from the "data" key of result through JsonUtils; if that yields
			// null, array.length() throws, the catch absorbs it and the empty list is returned.
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				// Each element must be a JSON object; a non-object element throws
				// ClassCastException, which ends the loop and keeps only the items added earlier.
				JSONObject obj = (JSONObject)array.get(i);
				PlateVO vo = new PlateVO();
				vo.setId(obj.getLong("id"));
				// Text fields such as plateName go through Base64Util's decode before being
				// stored.
				vo.setPlateName(Base64Util.getInstance().decode(obj.getString("plateName")));
				// The remind flag is stored inverted: "isRemind": true in the response gives
				// setRemind(false), and false gives true.
				vo.setRemind(!obj.getBoolean("isRemind"));
				vo.setViewImg(Base64Util.getInstance().decode(obj.getString("viewImg")));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			// org.json getters throw when a key is missing or has the wrong type, so one bad
			// element stops parsing and drops it and every element after it.
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 活动列表
	 * @param array
	 * @return
	 */
	public static List<ActivityVO> json2activityList(JSONArray array)
	{
		// Unlike the String overload, the caller passes the array itself; a null array makes
		// array.length() throw and the empty list is returned.
		List<ActivityVO> data = new ArrayList<ActivityVO>();
		
		try 
		{
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				ActivityVO vo = new ActivityVO();
				vo.setId(obj.getLong("id"));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("activityName")));
				vo.setContent(Base64Util.getInstance().decode(obj.getString("activityContent")));
				// Dates and times are kept as the raw strings the server sent; only text fields
				// are decoded.
				vo.setCtime(obj.getString("createDate"));
				vo.setCuserId(obj.getLong("authorId"));
				vo.setCuser(Base64Util.getInstance().decode(obj.getString("authorName")));
				vo.setType(Base64Util.getInstance().decode(obj.getString("activityType")));
				vo.setNewAnswerDatetime(obj.getString("newAnswerDatetime"));
				// Click and reply counts are stored as strings, while joinCount just below must be
				// readable as an int.
				vo.setClickNum(obj.getString("clickCount"));
				vo.setReplyNum(obj.getString("answerCount"));
				vo.setJoinCount(obj.getInt("joinCount"));
				vo.setStime(obj.getString("startDatetime"));
				vo.setEtime(obj.getString("endDatetime"));
				
				// isGf must be present and boolean; it decides whether level and sex are read at
				// all.
				boolean isGF = obj.getBoolean("isGf");
				
				// Official items get level 0, sex "男" and the fixed title "官方活动", and the keys
				// level and sex are never read, so they may be absent. The fixed title works only
				// because it runs after the earlier setTitle from activityName has been applied.
				if(isGF){
					vo.setIsGF(1);
					vo.setClevel(0);
					vo.setCsex("男");
					vo.setTitle("官方活动");
				}else{
					// Non-official items must carry both an int level and a sex string, or the
					// item and all later ones are lost.
					vo.setIsGF(0);
					vo.setClevel(obj.getInt("level"));
					vo.setCsex(obj.getString("sex"));
				}
				
				// topImg is read after the branch for both kinds, so even official activities must
				// include it.
				vo.setCuserTopImg(Base64Util.getInstance().decode(obj.getString("topImg")));
				
				// A missing isJoin defaults to joined: a response without that key marks every
				// activity as joined.
				if(obj.has("isJoin")){
					vo.setJoin(obj.getBoolean("isJoin"));
				}else{
					vo.setJoin(true);
				}
				
				data.add(vo);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 他人小组
	 * @param array
	 * @return
	 */
	public static List<GroupVO> json2GroupList(JSONArray array)
	{
		// Same pattern as the other list parsers: empty list, filled per element, partial on
		// failure.
		List<GroupVO> data = new ArrayList<GroupVO>();
		try 
		{
			
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				GroupVO vo = new GroupVO();
				vo.setId(obj.getLong("id"));
				vo.setCount(obj.getInt("count"));
				vo.setCountUpper(obj.getInt("countUpper"));
				vo.setName(Base64Util.getInstance().decode(obj.getString("name")));
				vo.setManagerId(obj.getLong("managerId"));
				vo.setManagerName(Base64Util.getInstance().decode(obj.getString("managerName")));
				// The imgPath key is decoded and stored through setImg_path.
				vo.setImg_path(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setProfile(Base64Util.getInstance().decode(obj.getString("profile")));
				
				// isJoin is required here, since getBoolean throws when it is absent, and it is
				// turned into 1 or 0 for the VO's int field.
				boolean isJoin = obj.getBoolean("isJoin");
				if(isJoin){
					vo.setIsJoin(1);
				}else{
					vo.setIsJoin(0);
				}
				
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 他人小组下的帖子
	 * @param array
	 * @return
	 */
	public static List<PostsVO> json2PostList(JSONArray array)
	{
		// Parses a caller-supplied array of posts; a null array ends in the catch and returns the
		// empty list.
		List<PostsVO> data = new ArrayList<PostsVO>();
		try 
		{
			
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				PostsVO vo = new PostsVO();
				vo.setId(obj.getLong("id"));
				vo.setAnswerCount(obj.getInt("answerCount"));
				// cardType is stored raw; only author name, title, paths and content are decoded.
				vo.setCardType(obj.getString("cardType"));
				vo.setAuthorName(Base64Util.getInstance().decode(obj.getString("authorName")));
				vo.setAuthorId(obj.getLong("authorId"));
				vo.setCreatedate(obj.getString("createdate"));
				vo.setCardTitle(Base64Util.getInstance().decode(obj.getString("cardTitle")));
				vo.setClickCount(obj.getInt("clickCount"));			
				// isPicture is required and mapped to 1 for true and 0 for false.
				boolean isPicture=obj.getBoolean("isPicture");
				if(isPicture){
					vo.setIsPicture(1);
				}else{
					vo.setIsPicture(0);
				}
				vo.setNewAnswertime(obj.getString("newAnswertime"));
				// htmlPath is decoded only when non-empty; an empty string is stored as "" without
				// calling decode. The key itself must still exist, because getString throws on a
				// missing key.
				String htmlPath = obj.getString("htmlPath");
				if(!TextUtils.isEmpty(htmlPath)){
					vo.setHtmlPath(Base64Util.getInstance().decode(htmlPath));
				}else{
					vo.setHtmlPath("");
				}

				// voicePath is always decoded, while voiceLength is kept raw and stored as the
				// post's time length.
				vo.setVoicePath(Base64Util.getInstance().decode(obj.getString("voicePath")));
				vo.setTimeLength(obj.getString("voiceLength"));
				vo.setTopImg(Base64Util.getInstance().decode(obj.getString("topImg")));
				vo.setSex(obj.getString("sex"));
				vo.setLevel(obj.getString("level"));
				// The post body is read from "cardContent", not from "content".
				vo.setContent(Base64Util.getInstance().decode(obj.getString("cardContent")));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 最新资讯
	 * @param array
	 * @return
	 */
	public static List<NewsVO> json2NewsList(JSONArray array)
	{
		// Same shape as the String overload of json2NewsList, but over a caller-supplied array.
		List<NewsVO> data = new ArrayList<NewsVO>();
		try 
		{
			
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);			
				NewsVO vo = new NewsVO();
				// The server id is stored through setServerId rather than setId.
				vo.setServerId(obj.getLong("id"));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setContent(Base64Util.getInstance().decode(obj.getString("content")));
				vo.setCtime(obj.getString("createdate"));
				vo.setCuser(Base64Util.getInstance().decode(obj.getString("createuser")));	
				vo.setViewImg(Base64Util.getInstance().decode(obj.getString("viewImg")));
				// isTop is required and stored as 1 or 0.
				boolean isTop=obj.getBoolean("isTop");
				if(isTop){
					vo.setIsTop(1);
				}else{
					vo.setIsTop(0);
				}
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));					
				// clickCount must be readable as an int.
				vo.setClickCount(obj.getInt("clickCount"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 商户列表
	 * @param result
	 * @return
	 */
	public static List<BusinessVO> json2BusinessList(String result,LocationVO loc)
	{
		// loc may be null; distances are only computed when it is given.
		List<BusinessVO> data = new ArrayList<BusinessVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			// The "#0.00" pattern always prints at least one integer digit and exactly two
			// decimals, so 0.5 formats as "0.50". One formatter is created per call and reused for
			// every item.
			DecimalFormat df = new DecimalFormat("#0.00");
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				BusinessVO vo = new BusinessVO();
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setImgPath(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setLinkman(Base64Util.getInstance().decode(obj.getString("linkman")));
				vo.setLinkphone(Base64Util.getInstance().decode(obj.getString("linkphone")));
				vo.setAddress(Base64Util.getInstance().decode(obj.getString("address")));
				// Both coordinates are required doubles; they are read before the distance step
				// because that step uses them through the VO getters.
				vo.setLng(obj.getDouble("lng"));
				vo.setLat(obj.getDouble("lat"));
				
				// The default label is the double 0d concatenated with "米", i.e. "0.0米". It is
				// kept whenever coordinates are not both positive or loc is null.
				double distance = 0d;
				String sdistance = distance+"米";
				// Only positive longitude and latitude count as a position; a business at 0 or
				// negative coordinates keeps the default label.
				if(vo.getLng()>0&&vo.getLat()>0) {
					
					if(loc!=null) {
						// Distance between the business and the caller's location comes from
						// MapUtil using its Beijing54 sphere; the labels below treat the value as
						// metres.
						distance = MapUtil.DistanceOfTwoPoints(vo.getLng(), vo.getLat(), loc.getLongitude(), loc.getLatitude(), MapUtil.GaussSphere.Beijing54);
						
						
						// Above 1000 the label switches to kilometres with two decimals: 2500
						// gives df.format(2.5) = "2.50 km". Exactly 1000 stays in metres as
						// "1000.0 m", and 850 gives "850.0 m".
						if(distance>1000) {
							sdistance = df.format(distance/1000)+" km";
						}else {
							sdistance = distance+" m";
						}
					}
				}
				vo.setDistance(sdistance);
				vo.setCreateDate(obj.getString("createDate"));
				// type is stored raw here, while the job list decodes its type.
				vo.setType(obj.getString("type"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 电影列表
	 * @param result
	 * @return
	 */
	public static List<MovieVO> json2MovieList(String result)
	{
		// Movie list parsed from the "data" array of result.
		List<MovieVO> data = new ArrayList<MovieVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				MovieVO vo = new MovieVO();
				vo.setId(obj.getLong("id"));
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setLinkman(Base64Util.getInstance().decode(obj.getString("linkman")));
				vo.setLinkphone(Base64Util.getInstance().decode(obj.getString("linkphone")));
				vo.setImgPath(Base64Util.getInstance().decode(obj.getString("imgPath")));
				// price must be numeric since it is read with getDouble.
				vo.setPrice(obj.getDouble("price"));
				// createDate is optional; when missing, the time is set to "" so the VO never
				// holds a null time from this path.
				if(obj.has("createDate")){
					vo.setTime(obj.getString("createDate"));
				}else{
					vo.setTime("");
				}
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 招聘列表
	 * @param result
	 * @return
	 */
	public static List<JobVO> jsonJobList(String result)
	{
		// Job list parsed from the "data" array of result; every key read below is required.
		List<JobVO> data = new ArrayList<JobVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				JobVO vo = new JobVO();
				vo.setId(obj.getLong("id"));
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setLinkmail(Base64Util.getInstance().decode(obj.getString("linkmail")));
				vo.setLinkman(Base64Util.getInstance().decode(obj.getString("linkman")));
				vo.setLinkphone(Base64Util.getInstance().decode(obj.getString("linkphone")));
				// Here type is decoded, unlike the business and information lists.
				vo.setType(Base64Util.getInstance().decode(obj.getString("type")));
				// tipContent is decoded as well.
				vo.setTipContent(Base64Util.getInstance().decode(obj.getString("tipContent")));
				vo.setCreateDate(obj.getString("createDate"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 信息列表
	 * @param result
	 * @return
	 */
	public static List<InformationVO> jsonInfoList(String result)
	{
		// Information list parsed from the "data" array of result.
		List<InformationVO> data = new ArrayList<InformationVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				InformationVO vo = new InformationVO();
				vo.setId(obj.getLong("id"));
				vo.setAddress(Base64Util.getInstance().decode(obj.getString("address")));
				vo.setImgPath(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setLinkman(Base64Util.getInstance().decode(obj.getString("linkman")));
				vo.setLinkphone(Base64Util.getInstance().decode(obj.getString("linkphone")));
				// type is kept as received, not decoded.
				vo.setType(obj.getString("type"));
				vo.setCreateDate(obj.getString("createDate"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 收件箱
	 * @param result
	 * @return
	 */
	public static List<MailVO> json2MailList(String result)
	{
		// Mail list parsed from the "data" array of result.
		List<MailVO> data = new ArrayList<MailVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				MailVO vo = new MailVO();
				vo.setId(obj.getLong("id"));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setContent(Base64Util.getInstance().decode(obj.getString("content")));
				// Both isFeedBack (a boolean) and feedback (decoded text) are read, so each mail
				// element must carry both keys.
				vo.setFeedback(obj.getBoolean("isFeedBack"));
				vo.setFeedback(Base64Util.getInstance().decode(obj.getString("feedback")));
				vo.setOpen(obj.getBoolean("isOpen"));
				// feedbackDate becomes the reply time as a raw string.
				vo.setReplyTime(obj.getString("feedbackDate"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 订餐列表
	 * @param result
	 * @return
	 */
	public static List<DingCanVO> json2DingCanpList(String result)
	{
		// Meal-order list parsed from the "data" array of result.
		List<DingCanVO> data = new ArrayList<DingCanVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				DingCanVO vo = new DingCanVO();
				vo.setId(obj.getLong("id"));
				vo.setName(Base64Util.getInstance().decode(obj.getString("name")));
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				vo.setAddress(Base64Util.getInstance().decode(obj.getString("address")));
				vo.setLinkman(Base64Util.getInstance().decode(obj.getString("linkman")));
				vo.setLinkphone(Base64Util.getInstance().decode(obj.getString("linkphone")));
				// The image comes from the "imgPath" key but is stored through setViewImg.
				vo.setViewImg(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setType(obj.getString("type"));
				// score must be numeric; it is read with getDouble.
				vo.setScore(obj.getDouble("score"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 我的积分商城商品列表
	 * @param result
	 * @return
	 */
	public static List<ShopVO> json2MyShopList(String result)
	{
		// Shop items that belong to the user, parsed from the "data" array of result.
		List<ShopVO> data = new ArrayList<ShopVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				ShopVO vo = new ShopVO();
				vo.setId(obj.getLong("id"));
				vo.setName(Base64Util.getInstance().decode(obj.getString("name")));
				vo.setImgPath(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setNeedScore(obj.getInt("needScore"));
				vo.setStock(obj.getInt("stock"));
				vo.setSales(obj.getInt("sales"));
				vo.setPrice(obj.getDouble("price"));
				vo.setStopDate(obj.getString("stopDate"));
				
				// isOneself is required and stored as 1 or 0.
				if(obj.getBoolean("isOneself")){
					vo.setIsOneself(1);
				}else{
					vo.setIsOneself(0);
				}
				
				vo.setTipContent(Base64Util.getInstance().decode(obj.getString("tipContent")));
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				
				// Beyond the fields shared with json2ShopList, each item here must also carry
				// changeDate, changeScore, linkman, linkphone, address, remark, statu and yDate;
				// any missing key ends parsing at that item.
				vo.setChangeDate(obj.getString("changeDate"));
				vo.setChangeScore(obj.getInt("changeScore"));
				vo.setLinkman(Base64Util.getInstance().decode(obj.getString("linkman")));
				vo.setLinkphone(Base64Util.getInstance().decode(obj.getString("linkphone")));
				vo.setAddress(Base64Util.getInstance().decode(obj.getString("address")));
				vo.setRemark(Base64Util.getInstance().decode(obj.getString("remark")));
				// statu and yDate are stored raw; the contact and remark fields above are decoded.
				vo.setStatu(obj.getString("statu"));
				vo.setyDate(obj.getString("yDate"));
				
				
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 积分商城商品列表
	 * @param result
	 * @return
	 */
	public static List<ShopVO> json2ShopList(String result)
	{
		// Catalogue shop items parsed from the "data" array of result.
		List<ShopVO> data = new ArrayList<ShopVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				ShopVO vo = new ShopVO();
				vo.setId(obj.getLong("id"));
				vo.setName(Base64Util.getInstance().decode(obj.getString("name")));
				vo.setImgPath(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setNeedScore(obj.getInt("needScore"));
				vo.setStock(obj.getInt("stock"));
				vo.setSales(obj.getInt("sales"));
				vo.setPrice(obj.getDouble("price"));
				vo.setStopDate(obj.getString("stopDate"));
				
				if(obj.getBoolean("isOneself")){
					vo.setIsOneself(1);
				}else{
					vo.setIsOneself(0);
				}
				
				// Parsing stops at tipContent and htmlPath; the exchange and contact fields read
				// by json2MyShopList are not needed in catalogue responses.
				vo.setTipContent(Base64Util.getInstance().decode(obj.getString("tipContent")));
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}

	
	
	/**
	 * 活动列表
	 * @param result
	 * @return
	 */
	public static List<ActivityVO> json2activityList(String result)
	{
		// Same field mapping as the JSONArray overload, but the array is taken from the "data" key
		// of result first.
		List<ActivityVO> data = new ArrayList<ActivityVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				ActivityVO vo = new ActivityVO();
				vo.setId(obj.getLong("id"));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("activityName")));
				vo.setContent(Base64Util.getInstance().decode(obj.getString("activityContent")));
				vo.setCtime(obj.getString("createDate"));
				vo.setCuserId(obj.getLong("authorId"));
				vo.setCuser(Base64Util.getInstance().decode(obj.getString("authorName")));
				vo.setType(Base64Util.getInstance().decode(obj.getString("activityType")));
				vo.setNewAnswerDatetime(obj.getString("newAnswerDatetime"));
				vo.setClickNum(obj.getString("clickCount"));
				vo.setReplyNum(obj.getString("answerCount"));
				vo.setJoinCount(obj.getInt("joinCount"));
				vo.setStime(obj.getString("startDatetime"));
				vo.setEtime(obj.getString("endDatetime"));
				
				// isGf is required; official items skip level and sex and get fixed values
				// instead.
				boolean isGF = obj.getBoolean("isGf");
				
				// This title overwrite relies on running after setTitle from activityName above.
				if(isGF){
					vo.setIsGF(1);
					vo.setClevel(0);
					vo.setCsex("男");
					vo.setTitle("官方活动");
				}else{
					vo.setIsGF(0);
					vo.setClevel(obj.getInt("level"));
					vo.setCsex(obj.getString("sex"));
				}
				
				vo.setCuserTopImg(Base64Util.getInstance().decode(obj.getString("topImg")));
				
				// A missing isJoin again defaults to true.
				if(obj.has("isJoin")){
					vo.setJoin(obj.getBoolean("isJoin"));
				}else{
					vo.setJoin(true);
				}
				
				data.add(vo);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 客服列表
	 * @param result
	 * @return
	 */
	public static List<FriendVO> json2kfList(String result)
	{
		// Customer-service contacts parsed from the "data" array of result into FriendVO.
		List<FriendVO> data = new ArrayList<FriendVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				FriendVO vo = new FriendVO();
				vo.setId(obj.getLong("id"));
				// The name key fills userName.
				vo.setUserName(Base64Util.getInstance().decode(obj.getString("name")));
				vo.setProfile(Base64Util.getInstance().decode(obj.getString("profile")));
				// score is read as a double and narrowed to float; 4.5 stays exact, while values
				// with many digits lose precision.
				vo.setScore((float)obj.getDouble("score"));
				vo.setTopImg(Base64Util.getInstance().decode(obj.getString("topImg")));
				// sex is decoded here, whereas the other friend lists store sex as received.
				vo.setSex(Base64Util.getInstance().decode(obj.getString("sex")));
				data.add(vo);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 消息
	 * 
	 * @param result
	 * @return
	 */
	public static ChatMessageVO getmessageJSONObjectputVO(String result)
	{
		// The VO is built before the try, so a parse failure returns a partly filled VO rather
		// than null; fields set before the failing read keep their values.
		ChatMessageVO vo = new ChatMessageVO();
		try 
		{
			// A message is a single object under "data", not an array.
			JSONObject obj = JsonUtils.getJSONObject("data", result);
			
			vo.setType(obj.getString("msg_type"));
			vo.setCreatetime(obj.getString("time"));
			vo.setCreateuser(Base64Util.getInstance().decode(obj.getString("user_name")));
			vo.setCreateuserId(obj.getLong("user_id"));
			
			// usersKey is the group id when present, else the sender's user_id, so group messages
			// are keyed by group and direct messages by sender.
			if(obj.has("group_id")){
				vo.setUsersKey(obj.getString("group_id"));
			}else{
				vo.setUsersKey(obj.getString("user_id"));
			}
			
			// group_name is optional; direct messages get an empty group name.
			if(obj.has("group_name")){
				vo.setGroupname(Base64Util.getInstance().decode(obj.getString("group_name")));
			}else{
				vo.setGroupname("");
			}
			
			// Every parsed message is marked "Y" for both read and send status.
			vo.setReadStatus("Y");
			vo.setSendStatus("Y");
			vo.setTopImg(Base64Util.getInstance().decode(obj.getString("user_top_img")));
		
			// msg_type must be present and is compared case-sensitively: "TEXT" takes the decoded
			// content, and every other type takes the decoded "fname" as its content.
			if(vo.getType().equals("TEXT")){
				vo.setContent(Base64Util.getInstance().decode(obj.getString("content")));
			}else{
				vo.setContent(Base64Util.getInstance().decode(obj.getString("fname")));
			}
			 
			// for voice messages "content" holds the length
			if(vo.getType().equals("VOICE")){
				// For VOICE the same content key is also read as an int length; if it cannot be
				// read as an int, the exception is caught after every other field has been set.
				vo.setLength(obj.getInt("content"));
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return vo;
	}
	
	
	/**
	 * 我的关注，我的粉丝解析
	 * 
	 * @param result
	 * @return
	 */
	public static List<FriendVO> json2attfansList(String result)
	{
		// Follow and fan lists parsed from the "data" array of result.
		List<FriendVO> data = new ArrayList<FriendVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				FriendVO vo = new FriendVO();
				vo.setId(obj.getLong("id"));
				// Both the record id and the userId are required longs.
				vo.setUserId(obj.getLong("userId"));
				vo.setUserName(Base64Util.getInstance().decode(obj.getString("userName")));
				// An empty profile becomes "暂无简介" without decoding; the key must still exist.
				if(!TextUtils.isEmpty(obj.getString("profile"))){
					vo.setProfile(Base64Util.getInstance().decode(obj.getString("profile")));
				}else{
					vo.setProfile("暂无简介");
				}
				
				vo.setUserAccount(obj.getString("userAccount"));
				vo.setSex(obj.getString("sex"));
				// topImg is stored as received here, not decoded as in json2FriendList.
				vo.setTopImg(obj.getString("topImg"));
				// attentionStatus is optional and defaults to "T".
				if(obj.has("attentionStatus")){
					vo.setIsAttention(obj.getString("attentionStatus"));
				}else{
					vo.setIsAttention("T");
				}
				data.add(vo);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 好友列表
	 * 
	 * @param result
	 * @return
	 */
	public static List<FriendVO> json2FriendList(String result)
	{
		// Friend list parsed from the "data" array of result.
		List<FriendVO> data = new ArrayList<FriendVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				FriendVO vo = new FriendVO();
				vo.setId(obj.getLong("id"));
				vo.setUserName(Base64Util.getInstance().decode(obj.getString("userName")));
				vo.setUserAccount(obj.getString("userAccount"));
				vo.setUserId(obj.getLong("userId"));
				// groupId is required as a long.
				vo.setGroupId(obj.getLong("groupId"));
				vo.setLastActivetime(obj.getString("lastActivetime"));
				
				// topImg is optional; a missing key stores "" instead of decoding.
				if(obj.has("topImg")){
					vo.setTopImg(Base64Util.getInstance().decode(obj.getString("topImg")));
				}else{
					vo.setTopImg("");
				}

				// sex is stored raw.
				vo.setSex(obj.getString("sex"));
				data.add(vo);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 小组列表
	 *
	 * @param result
	 * @return
	 */
	public static List<GroupVO> json2GroupList(String result)
	{
		// Group list parsed from the "data" array of result.
		List<GroupVO> data = new ArrayList<GroupVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				GroupVO vo = new GroupVO();
				vo.setId(obj.getLong("id"));
				vo.setCount(obj.getInt("count"));
				vo.setCountUpper(obj.getInt("countUpper"));
				vo.setName(Base64Util.getInstance().decode(obj.getString("name")));
				vo.setManagerId(obj.getLong("managerId"));
				
				// An empty managerName becomes "暂无管理员"; the JSONArray overload decodes managerName
				// without this check.
				if(!TextUtils.isEmpty(obj.getString("managerName"))){
					vo.setManagerName(Base64Util.getInstance().decode(obj.getString("managerName")));
				}else {
					vo.setManagerName("暂无管理员");
				}
				
				vo.setImg_path(Base64Util.getInstance().decode(obj.getString("imgPath")));
				vo.setProfile(Base64Util.getInstance().decode(obj.getString("profile")));
				
				// isJoin is required and mapped to 1 or 0.
				boolean isJoin = obj.getBoolean("isJoin");
				if(isJoin){
					vo.setIsJoin(1);
				}else{
					vo.setIsJoin(0);
				}
				
				data.add(vo);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 子评论列表
	 *
	 * @param result
	 * @return
	 */
	public static List<CommentVO>  json2CommentChilds(String result)
	{
		// Child comments as a flat list; the fields match those read for nested children in
		// json2CommentList.
		List<CommentVO> data = new ArrayList<CommentVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				CommentVO vo = new CommentVO();
				vo.setId(obj.getLong("id"));
				
				vo.setContent(Base64Util.getInstance().decode(obj.getString("content")));
				vo.setCommentDate(obj.getString("commentDate"));
				vo.setCommenterId(obj.getLong("commenterId"));
				vo.setCommenterName(Base64Util.getInstance().decode(obj.getString("commenterName")));
				vo.setCommenterTopimg(Base64Util.getInstance().decode(obj.getString("commenterTopimg")));
				vo.setCommenterSex(obj.getString("commenterSex"));
				// sex and level are stored as raw strings; content, name and image are decoded.
				vo.setCommenterLevel(obj.getString("commenterLevel"));

				data.add(vo);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 评论列表
	 *
	 * @param result
	 * @return
	 */
	public static List<CommentVO> json2CommentList(String result)
	{
		// Top-level comments, each with an optional nested child list.
		List<CommentVO> data = new ArrayList<CommentVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				CommentVO vo = new CommentVO();
				vo.setId(obj.getLong("id"));
				
				vo.setContent(Base64Util.getInstance().decode(obj.getString("content")));
				vo.setCommentDate(obj.getString("commentDate"));
				vo.setCommenterId(obj.getLong("commenterId"));
				vo.setCommenterName(Base64Util.getInstance().decode(obj.getString("commenterName")));
				vo.setCommenterTopimg(Base64Util.getInstance().decode(obj.getString("commenterTopimg")));
				vo.setCommenterSex(obj.getString("commenterSex"));
				vo.setCommenterLevel(obj.getString("commenterLevel"));
				// floor is a raw string.
				vo.setFloor(obj.getString("floor"));
				// Image and voice paths are decoded, while voiceLength stays raw.
				vo.setImagePath(Base64Util.getInstance().decode(obj.getString("imagePath")));
				vo.setVoicePath(Base64Util.getInstance().decode(obj.getString("voicePath")));
				vo.setVoiceLength(obj.getString("voiceLength"));
				
				// hashChild must be present; the "childs" array is only read when it is true.
				boolean hashChild = obj.getBoolean("hashChild");
				// A child list is created for every comment before the branch, so each VO gets a
				// non-null list, empty when hashChild is false.
				List<CommentVO> childs = new ArrayList<CommentVO>();
				if(hashChild){
					vo.setHashChild(1);
					
					// When hashChild is true, "childs" must exist; a missing array throws and
					// drops this comment and every later one.
					JSONArray childArray = obj.getJSONArray("childs");
					for(int j=0;j<childArray.length();j++){
						JSONObject childObj = (JSONObject)childArray.get(j);
						// Children get the same eight fields as json2CommentChilds, with no floor
						// or media.
						CommentVO child = new CommentVO();
						
						child.setId(childObj.getLong("id"));
						child.setContent(Base64Util.getInstance().decode(childObj.getString("content")));
						child.setCommentDate(childObj.getString("commentDate"));
						child.setCommenterId(childObj.getLong("commenterId"));
						child.setCommenterName(Base64Util.getInstance().decode(childObj.getString("commenterName")));
						child.setCommenterTopimg(Base64Util.getInstance().decode(childObj.getString("commenterTopimg")));
						child.setCommenterSex(childObj.getString("commenterSex"));
						child.setCommenterLevel(childObj.getString("commenterLevel"));
						
						childs.add(child);
					}
					
				}else{
					vo.setHashChild(0);
				}

				// The parent is attached and added only after all its children parse, so a failing
				// child drops the parent too.
				vo.setChilds(childs);
				data.add(vo);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 帖子列表
	 * @param result
	 * @return
	 */
	public static List<PostsVO> json2PostList(String result)
	{
		// Same mapping as the JSONArray overload of json2PostList, taking the array from the
		// "data" key of result.
		List<PostsVO> data = new ArrayList<PostsVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				PostsVO vo = new PostsVO();
				vo.setId(obj.getLong("id"));
				
				// moderatorId is optional and defaults to 0L; the JSONArray overload does not read
				// it at all.
				if(obj.has("moderatorId")){
					vo.setModeratorId(obj.getLong("moderatorId"));
				}else{
					vo.setModeratorId(0L);
				}
				
				vo.setAnswerCount(obj.getInt("answerCount"));
				vo.setCardType(obj.getString("cardType"));
				vo.setAuthorName(Base64Util.getInstance().decode(obj.getString("authorName")));
				vo.setAuthorId(obj.getLong("authorId"));
				vo.setCreatedate(obj.getString("createdate"));
				vo.setCardTitle(Base64Util.getInstance().decode(obj.getString("cardTitle")));
				vo.setClickCount(obj.getInt("clickCount"));			
				boolean isPicture=obj.getBoolean("isPicture");
				if(isPicture){
					vo.setIsPicture(1);
				}else{
					vo.setIsPicture(0);
				}
				vo.setNewAnswertime(obj.getString("newAnswertime"));
				
				// An empty htmlPath is stored as "" without decoding.
				String htmlPath = obj.getString("htmlPath");
				if(!TextUtils.isEmpty(htmlPath)){
					vo.setHtmlPath(Base64Util.getInstance().decode(htmlPath));
				}else{
					vo.setHtmlPath("");
				}

				vo.setVoicePath(Base64Util.getInstance().decode(obj.getString("voicePath")));
				vo.setTimeLength(obj.getString("voiceLength"));
				vo.setTopImg(Base64Util.getInstance().decode(obj.getString("topImg")));
				vo.setSex(obj.getString("sex"));
				vo.setLevel(obj.getString("level"));
				// The body again comes from "cardContent".
				vo.setContent(Base64Util.getInstance().decode(obj.getString("cardContent")));

				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 地理定位解析
	 * @param jsons
	 * @return
	 */
	public static  LocationVO json2LocationVO(String jsons){
		// vo stays null unless the result block reports the expected code.
		LocationVO vo = null;
		try {
			// The string is parsed directly rather than through JsonUtils, and both "result" and
			// "content" objects must exist before the code check runs.
			JSONObject obj = new JSONObject(jsons);
			JSONObject objResult = obj.getJSONObject("result");
			JSONObject objContent = obj.getJSONObject("content");
			// error is compared as a string with "161"; any other value only logs and returns
			// null.
			if(objResult.getString("error").equals("161")){
				vo =new LocationVO();
				vo.setCreateTime(objResult.getString("time"));
				// The point's y becomes latitude and x becomes longitude.
				vo.setRadius(objContent.getInt("radius"));
				vo.setLatitude(objContent.getJSONObject("point").getDouble("y"));
				vo.setLongitude(objContent.getJSONObject("point").getDouble("x"));
				// The address is taken from addr.detail.
				vo.setAddress(objContent.getJSONObject("addr").getString("detail"));
			}else{
				Log.i("json2LocationVO", "定位返回结果为空");
			}
		} catch (Exception e) {
			// An exception before construction leaves null; one after construction returns a
			// partly filled LocationVO.
			e.printStackTrace();
		}
		return vo;
	}
	
	/**
	 * 板块列表
	 * @param result
	 * @return
	 */
	public static List<PlateVO> json2PlateList(String result)
	{
		// Board list with moderator and counts, parsed from the "data" array of result.
		List<PlateVO> data = new ArrayList<PlateVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);
				PlateVO vo = new PlateVO();
				vo.setId(obj.getLong("id"));
				// boardCardCount, moderatorId and activeCardCount are all required.
				vo.setBoardCardCount(obj.getInt("boardCardCount"));
				vo.setModeratorId(obj.getLong("moderatorId"));
				vo.setActiveCardCount(obj.getInt("activeCardCount"));
				// An empty moderatorName becomes "暂无版主" without decoding.
				if(TextUtils.isEmpty(obj.getString("moderatorName"))){
					vo.setModeratorName("暂无版主");
				}else{
					vo.setModeratorName(Base64Util.getInstance().decode(obj.getString("moderatorName")));
				}
				
				vo.setPlateName(Base64Util.getInstance().decode(obj.getString("plateName")));
				
				// An empty viewImg becomes "" without decoding.
				if(!TextUtils.isEmpty(obj.getString("viewImg"))){
					vo.setViewImg(Base64Util.getInstance().decode(obj.getString("viewImg")));
				}else {
					vo.setViewImg("");
				}
				// isSign is optional and defaults to false.
				if(obj.has("isSign")){
					vo.setSign(obj.getBoolean("isSign"));
				}else{
					vo.setSign(false);
				}
				
				// isAttention is optional and defaults to true, so responses without it mark every
				// board as followed.
				if(obj.has("isAttention")){
					vo.setAttention(obj.getBoolean("isAttention"));
				}else{
					vo.setAttention(true);
				}
				
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 最新资讯
	 * @param result
	 * @return
	 */
	public static List<NewsVO> json2NewsList(String result)
	{
		// Same mapping as the JSONArray overload, taking the array from the "data" key of result.
		List<NewsVO> data = new ArrayList<NewsVO>();
		try 
		{
			JSONArray array = JsonUtils.getJSONArray("data", result);
			for(int i=0;i<array.length();i++)
			{
				JSONObject obj = (JSONObject)array.get(i);			
				NewsVO vo = new NewsVO();
				// The server id again goes to setServerId.
				vo.setServerId(obj.getLong("id"));
				vo.setTitle(Base64Util.getInstance().decode(obj.getString("title")));
				vo.setContent(Base64Util.getInstance().decode(obj.getString("content")));
				vo.setCtime(obj.getString("createdate"));
				vo.setCuser(Base64Util.getInstance().decode(obj.getString("createuser")));	
				vo.setViewImg(Base64Util.getInstance().decode(obj.getString("viewImg")));
				boolean isTop=obj.getBoolean("isTop");
				if(isTop){
					vo.setIsTop(1);
				}else{
					vo.setIsTop(0);
				}
				vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));					
				vo.setClickCount(obj.getInt("clickCount"));
				data.add(vo);
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 个人信息解析
	 * @param data
	 * @return
	 */
	public static  UserVO getUserVO(String data){
		// Unlike the list parsers, this method replaces the user with null on any failure.
		UserVO user  = new UserVO();
		try {
			// Every value is read by key from data through JsonUtils before any setter runs.
			Long id = JsonUtils.getLong("id", data);
			String name = JsonUtils.getString("name", data);
			String secretKey = JsonUtils.getString("secretKey", data);
			String email = JsonUtils.getString("email", data);
			int experience = JsonUtils.getInt("experience", data);
			String expName = JsonUtils.getString("expName", data);
			int integral = JsonUtils.getInt("integral", data);
			String profile = JsonUtils.getString("profile", data);
			String sex =JsonUtils.getString("sex", data);
			String signature =JsonUtils.getString("signature", data);
			String telphone =JsonUtils.getString("telphone", data);
			String user_type =JsonUtils.getString("user_type", data);
			String top_img =JsonUtils.getString("top_img", data);
			
			// Only name, email, expName, profile and signature are decoded; id, secretKey, sex,
			// telphone, user_type and top_img are stored as received.
			user.setId(id);
			user.setName(Base64Util.getInstance().decode(name));
			user.setSecretKey(secretKey);
			user.setEmail(Base64Util.getInstance().decode(email));
			user.setExperience(experience);
			user.setExpName(Base64Util.getInstance().decode(expName));
			user.setIntegral(integral);
			user.setProfile(Base64Util.getInstance().decode(profile));
			user.setSex(sex);
			user.setSignature(Base64Util.getInstance().decode(signature));
			user.setTelphone(telphone);
			user.setUserType(user_type);
			user.setTop_img(top_img);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failed read or decode discards the partly built user, so callers must treat null
			// as a parse failure.
			user = null;
		}
		return user;
	}
}
