/*
 * Turns server push commands, each a JSON string, into local records and Android notifications.
 * Most handlers read a data object, decode many strings with Base64Util, fill a value object,
 * sometimes save it through a service, and then call NotificationUtil.showNotice with a target
 * activity and a NotificationVO. Chat messages instead go through an AsyncDataLoader callback. The
 * entry method stores the JSON in the shared result field; onPrepare parses it, onStart fetches
 * voice files, and onFinish saves the message and either broadcasts to an open chat or notifies.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.service.MessageGroupService;
import com.dorlerex.wmh.service.MessageService;
import com.dorlerex.wmh.service.NewsService;
import com.dorlerex.wmh.service.NotifyService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.MessageGroupVO;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.wmh.vo.NotifyVO;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.xjykdx.activity.ActivityDetailActivity;
import com.dorlerex.xjykdx.activity.ChatActivity;
import com.dorlerex.xjykdx.activity.GroupChatActivity;
import com.dorlerex.xjykdx.activity.GroupDetailActivity;
import com.dorlerex.xjykdx.activity.MessageGroupActivity;
import com.dorlerex.xjykdx.activity.NewsDetailActivity;
import com.dorlerex.xjykdx.activity.NotifyDetailActivity;
import com.dorlerex.xjykdx.activity.PostsActivity;
import com.dorlerex.xjykdx.activity.PostsDetailActivity;
import com.dorlerex.xjykdx.activity.WelcomeActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通知命令接入类
 * 业务命令在此接入最后分发到对应推送模块中
 */
public class CommandUtil {
	/**
	 * CommandUtil单例
	 */
	private static CommandUtil commandUtil;
	/**
	 * 上下文
	 */
	private Context ctx;
	/**
	 * 服务器返回的接口JSON串
	 */
	private String result;
	
	/**
	 * 新消息异步回调，每条消息一个新实例，各自持有自己的vo
	 */
	private AsyncDataLoader.Callback newAccMessageAsyncCallback() {
		// The anonymous callback keeps its own vo, so onStart and onFinish work on the message
		// parsed in this instance's onPrepare. The empty ChatMessageVO created here is replaced
		// there.
		return new AsyncDataLoader.Callback() {
			/**
			 * 新消息初始化VO
			 */
			ChatMessageVO vo = new ChatMessageVO();
			/**
			 * 回调准备方方法，实例化vo
			 */
			@Override
			public void onPrepare() {
				// Parses the shared result field rather than a parameter, so newAccMsg must store
				// the JSON before this runs. The vo is built from whatever result holds at this
				// moment.
				vo = SynchronizationUtil.getmessageJSONObjectputVO(result);
			}
			/**
			 * 回调线程执行方法，将附件写入手机中
			 */
			@Override
			public void onStart() {
				try {
					// Only voice messages carry an attachment to fetch. Their content is passed to
					// getMsgFile, and what FileUtil.loadFile returns for the /Wmh/wav/ folder
					// replaces it.
					if(vo.getType().equals("VOICE")){
						vo.setContent(FileUtil.loadFile(WebviewUtil.getInstance().getMsgFile(ctx,vo.getContent()),"/Wmh/wav/"));
					}
				} catch (Exception e) {
					// A failed download is only printed, so the vo keeps its original content and
					// onFinish still saves it.
					e.printStackTrace();
				}
			}
			/**
			 * 回调完成方法，触发写入数据库消息
			 */
			@Override
			public void onFinish() {
				MessageService messageService = new MessageService(ctx);
				MessageGroupService gourpService = new MessageGroupService(ctx);
				// The message is saved as is; the summary row built below gets its own content, so
				// the media placeholders never reach the stored message.
				messageService.saveMessage(vo);
				MessageGroupVO group = new MessageGroupVO();
				// Type M row keyed by the sender's id as serverId, titled with the sender name,
				// and counted as one unread message.
				group.setType("M");
				group.setServerId(vo.getCreateuserId());
				group.setTitle(vo.getCreateuser());
				group.setContent(vo.getContent());
				// The summary text depends on the message type: VOICE gives [语音], IMAGE gives
				// [图片], and any other type keeps the message text.
				if(vo.getType().equals("VOICE")){
					group.setContent("[语音]");
				}else if(vo.getType().equals("IMAGE")){
					group.setContent("[图片]");
				}
				group.setCtime(vo.getCreatetime());
				group.setTopImg(vo.getTopImg());
				group.setNoread(1);
				gourpService.saveFromMessageGroup(group);
				//判断用户是否在同用户聊天，请求通知刷新数据
				if(Global.WINDOW_STATUS&&ChatActivity.usersKey.equals(vo.getUsersKey())){
					Global.log("newGroupMsg", "------页面处于打开状态,准备调用通知刷新数据");
					Intent mIntent = new Intent("android.intent.IMESSAGE");
					mIntent.putExtra("name",1);
					mIntent.putExtra("messagevo",vo);
					ctx.sendBroadcast(mIntent);
				}else{
					NotificationUtil.getInstance(ctx).showNotice(
							group.getTitle(), 
							group.getContent(), 
							ChatActivity.class, 
							new NotificationVO(vo));
				}
			}
		};
	}
	
	/**
	 * 新群组消息消息异步回调，每条消息一个新实例，各自持有自己的vo
	 */
	private AsyncDataLoader.Callback newGroupMessageAsyncCallback() {
		return new AsyncDataLoader.Callback() {
			/**
			 * 新群组消息VO
			 */
			ChatMessageVO vo = new ChatMessageVO();
		
			/**
			 * 回调准备方方法，实例化vo
			 */
			@Override
			public void onPrepare() {
				// Same dependency as the one-user callback: the vo is parsed from the shared
				// result field, which newGroupMsg sets just before starting the loader.
				vo = SynchronizationUtil.getmessageJSONObjectputVO(result);
			}
		
			/**
			 * 回调线程执行方法，将附件写入手机中
			 */
			@Override
			public void onStart() {
				try {
					// Same voice handling as in the one-user callback; a failure is printed and
					// the content stays unchanged.
					if(vo.getType().equals("VOICE")){
						vo.setContent(FileUtil.loadFile(WebviewUtil.getInstance().getMsgFile(ctx,vo.getContent()),"/Wmh/wav/"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			/**
			 * 回调完成方法，触发消息写入数据库方法
			 */
			@Override
			public void onFinish() {
				MessageService messageService = new MessageService(ctx);
				// Group messages are only saved here; unlike newAccMsg's callback, no
				// MessageGroupVO summary row is written.
				messageService.saveMessage(vo);
				//判断用户是否在同用户聊天，请求通知刷新数据
				if(Global.WINDOW_STATUS&&GroupChatActivity.usersKey.equals(vo.getUsersKey())){
					Global.log("newGroupMsg", "------页面处于打开状态,准备调用通知刷新数据");
					Intent mIntent = new Intent("android.intent.IMESSAGE");
					mIntent.putExtra("name",1);
					mIntent.putExtra("messagevo",vo);
					ctx.sendBroadcast(mIntent);
				}else{
					//根据记录信息显示消息通知
					Setting.setSettings(ctx);
					HashMap<String, String> selected = Setting.getMsgRemind();
					// A notification is shown only when the remind map has no key made of the
					// current user's id joined with this message's usersKey. Any entry for that
					// key, whatever its value, keeps the group silent.
					if(!selected.containsKey(Setting.getUser().getId()+vo.getUsersKey())){
						// Titled with the group name; the body names the sender rather than
						// showing the message text.
						NotificationUtil.getInstance(ctx).showNotice(
								vo.getGroupname(), 
								vo.getCreateuser()+"："+"发来一条消息", 
								GroupChatActivity.class, 
								new NotificationVO(vo));
					}
				}
			}
		};
	}
	
	/**
	 * 显示新群组消息消息，通知入口
	 */
	public void newGroupMsg(String json){
		try {
			// result is set before the loader is built because the callback's onPrepare reads this
			// field, not a copy passed in.
			result = json;
			new AsyncDataLoader(newGroupMessageAsyncCallback()).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示新消息，通知入口
	 */
	public void newAccMsg(String json){
		try {
			// Same order as newGroupMsg: result first, then the loader with a fresh one-user
			// callback.
			result = json;
			new AsyncDataLoader(newAccMessageAsyncCallback()).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public CommandUtil(Context context){
		// Setting.setSettings runs on each construction, before any handler can be called.
		ctx = context;
		//初始化配置文件
		Setting.setSettings(ctx);
	}
	
	/**
	 * 任命版主
	 */
	public void moderator(String json){
		try {
			// org.json getters throw when a key is missing or has the wrong type, so every field
			// read here is required except isAttention. A single bad field drops the whole notice
			// through the catch below. None of these strings are decoded.
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			String content = obj.getString("content");
			
			PlateVO vo = new PlateVO();
			vo.setId(obj.getLong("id"));
			vo.setPlateName(obj.getString("plateName"));
			vo.setBoardCardCount(obj.getInt("boardCardCount"));
			vo.setActiveCardCount(obj.getInt("activeCardCount"));
			vo.setModeratorId(obj.getLong("moderatorId"));
			vo.setModeratorName(obj.getString("moderatorName"));
			vo.setViewImg(obj.getString("viewImg"));
			// The sign flag is read from the key siSign as it stands.
			vo.setSign(obj.getBoolean("siSign"));
			
			// isAttention is optional and defaults to true when absent.
			if (obj.has("isAttention")) {
				vo.setAttention(obj.getBoolean("isAttention"));
			}else {
				vo.setAttention(true);
			}
			// The notice opens PostsActivity with the plate wrapped in NotificationVO.
			NotificationUtil.getInstance(ctx).showNotice(title, content, PostsActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 群组申请
	 */
	public void groupApplyMsg(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			// The notice body comes from applyFeedback. Unlike joinGroup, none of the group
			// strings here pass through Base64Util.
			String content = obj.getString("applyFeedback");
			
			GroupVO vo = new GroupVO();
			vo.setId(obj.getLong("id"));
			vo.setCount(obj.getInt("count"));
			vo.setCountUpper(obj.getInt("countUpper"));
			vo.setName(obj.getString("name"));
			vo.setManagerId(obj.getLong("managerId"));
			vo.setManagerName(obj.getString("managerName"));
			vo.setImg_path(obj.getString("imgPath"));
			vo.setProfile(obj.getString("profile"));
			// The JSON boolean is stored as 1 for true and 0 for false.
			boolean isJoin = obj.getBoolean("isJoin");
			if(isJoin){
				vo.setIsJoin(1);
			}else{
				vo.setIsJoin(0);
			}
			NotificationUtil.getInstance(ctx).showNotice(title, content, GroupDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 管理人员删除通知
	 */
	public void deleteGroupMember(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			String content = obj.getString("tip_content");
			//解码
			title = Base64Util.getInstance().decode(title);
			content= Base64Util.getInstance().decode(content);
			MessageGroupService messageGroupService = new MessageGroupService(ctx);
			MessageGroupVO messageGroup = new MessageGroupVO();
			messageGroup.setContent(content);
			// Stored as a MANAGEDELETED summary row stamped with the current time, with an empty
			// image and one unread. The notice then opens MessageGroupActivity with
			// NotificationVO(false).
			messageGroup.setType("MANAGEDELETED");
			messageGroup.setTitle(title);
			messageGroup.setCtime(TimeUtil.getNowtime());
			messageGroup.setNoread(1);
			messageGroup.setTopImg("");
			messageGroupService.saveMessageGroup(messageGroup);
			NotificationUtil.getInstance(ctx).showNotice(title, content, MessageGroupActivity.class, new NotificationVO(false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 帖子删除通知
	 */
	public void deletePost(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			String content = obj.getString("tip_content");
			//解码
			title = Base64Util.getInstance().decode(title);
			content= Base64Util.getInstance().decode(content);
			MessageGroupService messageGroupService = new MessageGroupService(ctx);
			MessageGroupVO messageGroup = new MessageGroupVO();
			messageGroup.setContent(content);
			// Same flow as deleteGroupMember, except the summary row type is MODERATEDELETED.
			messageGroup.setType("MODERATEDELETED");
			messageGroup.setTitle(title);
			messageGroup.setCtime(TimeUtil.getNowtime());
			messageGroup.setNoread(1);
			messageGroup.setTopImg("");
			messageGroupService.saveMessageGroup(messageGroup);
			NotificationUtil.getInstance(ctx).showNotice(title, content, MessageGroupActivity.class, new NotificationVO(false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接口服务器返回命令：新帖子
	 */
	public void newPost(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			title = Base64Util.getInstance().decode(title);
			PostsVO vo = new PostsVO();
			vo.setId(obj.getLong("id"));
			// moderatorId is optional; a missing key stores 0.
			if (obj.has("moderatorId")) {
				vo.setModeratorId(obj.getLong("moderatorId"));
			}else {
				vo.setModeratorId(0L);
			}
			vo.setAnswerCount(obj.getInt("answerCount"));
			vo.setCardType(obj.getString("cardType"));
			vo.setAuthorName(Base64Util.getInstance().decode(obj.getString("authorName")));
			vo.setAuthorId(obj.getLong("authorId"));
			vo.setCreatedate(obj.getString("createdate"));
			vo.setCardTitle(Base64Util.getInstance().decode(obj.getString("cardTitle")));
			vo.setClickCount(obj.getInt("clickCount"));
			boolean isPicture = obj.getBoolean("isPicture");
			if(isPicture){
				vo.setIsPicture(1);
			}else{
				vo.setIsPicture(0);
			}
			vo.setNewAnswertime(obj.getString("newAnswertime"));
			String htmlPath = obj.getString("htmlPath");
			// An empty htmlPath is stored as an empty string without decoding; any other value is
			// decoded. A missing key still throws.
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
			vo.setContent(Base64Util.getInstance().decode(obj.getString("cardContent")));
			// The notice title comes from the payload's title field, and the body is the decoded
			// card title.
			NotificationUtil.getInstance(ctx).showNotice(title, vo.getCardTitle(), PostsDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接口服务器返回命令：参加活动
	 */
	public void joinAcyivity(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			title = Base64Util.getInstance().decode(title);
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
			// Official activities get fixed author data: level 0, sex 男 and title 官方活动. The notice
			// body then reads 官方活动 instead of the activity name. The level and sex keys are read
			// only for non-official activities, so only those payloads need them.
			boolean isGF = obj.getBoolean("isGf");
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
			// isJoin is optional and defaults to true.
			if (obj.has("isJoin")) {
				vo.setJoin(obj.getBoolean("isJoin"));
			}else {
				vo.setJoin(true);
			}
			NotificationUtil.getInstance(ctx).showNotice(title, vo.getTitle(), ActivityDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接口服务器返回命令：申请成功
	 */
	public void joinGroup(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			title = Base64Util.getInstance().decode(title);
			GroupVO vo = new GroupVO();
			vo.setId(obj.getLong("id"));
			vo.setCount(obj.getInt("count"));
			vo.setCountUpper(obj.getInt("countUpper"));
			// Unlike groupApplyMsg, name, manager name, image path and profile are decoded here.
			vo.setName(Base64Util.getInstance().decode(obj.getString("name")));
			vo.setManagerId(obj.getLong("managerId"));
			vo.setManagerName(Base64Util.getInstance().decode(obj.getString("managerName")));
			vo.setImg_path(Base64Util.getInstance().decode(obj.getString("imgPath")));
			vo.setProfile(Base64Util.getInstance().decode(obj.getString("profile")));
			boolean isJoin = obj.getBoolean("isJoin");
			if(isJoin){
				vo.setIsJoin(1);
			}else{
				vo.setIsJoin(0);
			}
			
			// The notice body is the decoded group name.
			NotificationUtil.getInstance(ctx).showNotice(title, vo.getName(), GroupDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接口服务器返回命令：新活动
	 */
	public void newActivity(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			title = Base64Util.getInstance().decode(title);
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
			// Same official-activity rule as joinAcyivity: when isGf is true, the level and sex
			// keys are skipped and the title becomes 官方活动.
			boolean isGF = obj.getBoolean("isGf");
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
			if (obj.has("isJoin")) {
				vo.setJoin(obj.getBoolean("isJoin"));
			}else {
				vo.setJoin(true);
			}
			NotificationUtil.getInstance(ctx).showNotice(title, vo.getTitle(), ActivityDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接口服务器返回命令：系统通知
	 */
	public void nofice(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			String content = obj.getString("content");
			title = Base64Util.getInstance().decode(title);
			content = Base64Util.getInstance().decode(content);
			// The notify record is stored unread. Its title is the decoded payload title, while
			// the decoded content appears only in the summary row and the notice.
			NotifyVO vo = new NotifyVO();
			vo.setCtime(obj.getString("createDate"));
			vo.setCuser(Base64Util.getInstance().decode(obj.getString("createUserName")));
			vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
			vo.setId(obj.getLong("id"));
			vo.setTitle(title);
			vo.setIsRead(0);
			NotifyService service = new NotifyService(ctx);
			service.saveNotify(vo);
			// A type N summary row titled 系统通知 points to the notify through serverId and copies
			// its creation time, so both share the server id.
			MessageGroupService messageGroupService = new MessageGroupService(ctx);
			MessageGroupVO messageGroup = new MessageGroupVO();
			messageGroup.setContent(content);
			messageGroup.setType("N");
			messageGroup.setTitle("系统通知");
			messageGroup.setCtime(vo.getCtime());
			messageGroup.setNoread(1);
			messageGroup.setServerId(vo.getId());
			messageGroup.setTopImg("");
			messageGroupService.saveMessageGroup(messageGroup);
			NotificationUtil.getInstance(ctx).showNotice(title, content, NotifyDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 处理接口服务器返回命令：新闻公告
	 */
	public void news(String json){
		try {
			JSONObject obj = JsonUtils.getJSONObject("data", json);
			String title = obj.getString("title");
			String content = obj.getString("content");
			title = Base64Util.getInstance().decode(title);
			content = Base64Util.getInstance().decode(content);
			NewsVO vo = new NewsVO();
			vo.setClickCount(obj.getInt("clickCount"));
			vo.setContent(content);
			vo.setCtime(obj.getString("createdate"));
			// createuser and viewImg are stored as sent, while title, content and htmlPath are
			// decoded.
			vo.setCuser(obj.getString("createuser"));
			vo.setHtmlPath(Base64Util.getInstance().decode(obj.getString("htmlPath")));
			vo.setServerId(obj.getLong("id"));
			vo.setTitle(title);
			boolean isTop = obj.getBoolean("isTop");
			// isTop is stored as 1 or 0, and every new item starts unread.
			if(isTop){
				vo.setIsTop(1);				
			}else{
				vo.setIsTop(0);
			}
			vo.setIsRead(0);
			vo.setViewImg(obj.getString("viewImg"));
			NewsService service = new NewsService(ctx);
			service.saveNews(vo);
			NotificationUtil.getInstance(ctx).showNotice(title, content, NewsDetailActivity.class, new NotificationVO(vo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接口服务器返回命令：网络广播
	 */
	public void broadcast(String json){
		try {
			// Unlike the other handlers, title and content are read from the top level of the
			// JSON, not from data. The notice carries no extra object and opens WelcomeActivity.
			String title = JsonUtils.getString("title", json);
			String content = JsonUtils.getString("content", json);
			
			title = Base64Util.getInstance().decode(title);
			content = Base64Util.getInstance().decode(content);
			NotificationUtil.getInstance(ctx).showNotice(title, content, WelcomeActivity.class, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 拿到CommandUtil实例
	 * @param context 上下文
	 */
	public static synchronized CommandUtil getInstance(Context context){
		// The context passed on the first call is kept for the life of the instance, and contexts
		// passed later are ignored. synchronized stops two threads from each building an instance.
		if(commandUtil == null){
			commandUtil = new CommandUtil(context);
		}
		return commandUtil;
	}
}
