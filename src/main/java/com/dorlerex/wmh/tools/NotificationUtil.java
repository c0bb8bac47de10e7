/*
 * Builds status-bar notifications that open a given activity with extras and posts them through
 * NotificationManager. One shared instance keeps the Context it was first created with. Most
 * notices take their id from the global counter Global.MESSAGE_NOTICE_CODE, use it as both the
 * notify id and the PendingIntent request code, then increment it, so each stays separate. Notices
 * for a class whose name contains GroupChatActivity reuse Global.NEW_MESSAGE_NOTICE_CODE, which
 * these methods never increment, so a newer one replaces the older. The sound switch is static and
 * shared by all calls.
 */
package com.dorlerex.wmh.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlerex.wmh.Global;
import com.dorlerex.xjykdx.activity.R;

import java.util.HashMap;
import java.util.Iterator;

public class NotificationUtil {

	/**
	 * 是否播放消息提示放声音
	 */
	private static boolean isPlaySound = true;
	/**
	 * NotificationUtil对象
	 */
	private static NotificationUtil notificationUtil;
	/**
	 * 上下文对象
	 */
	private Context ctx;

	/**
	 * 同步获取NotificationUtil对象
	 * 
	 * @param context
	 *            上下文对象
	 * @return NotificationUtil通知工具类
	 */
	public static synchronized NotificationUtil getInstance(Context context) {
		// The context passed on the first call is kept, and later contexts are ignored. The
		// constructor is public, so separate instances can still be created directly.
		if (null == notificationUtil) {
			notificationUtil = new NotificationUtil(context);
		}

		return notificationUtil;
	}

	/**
	 * NotificationUtil的构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public NotificationUtil(Context context) {
		this.ctx = context;
	}

	/**
	 * 展示消息
	 * 
	 * @param sTitle
	 *            消息标题
	 * @param sContent
	 *            消息正文
	 * @param cls
	 *            转跳的类
	 * @param paramObj
	 *            传递的参数
	 * @return void
	 */
	public void show(String sTitle, String sContent, Class cls, HashMap<String, String> paramObj) {
		try {
			Notification myInform = new Notification(R.drawable.icon, sTitle, System.currentTimeMillis());

			// With sound off, the notification carries no sound. Otherwise DEFAULT_ALL turns on
			// the default sound, vibration and lights.
			if (!isPlaySound) {
				myInform.sound = null;
			} else {
				myInform.defaults = Notification.DEFAULT_ALL;
			}

			Intent intent = new Intent(ctx, cls);
			if (null != paramObj) {
				Bundle bundle = new Bundle();
				// Every map entry is copied as a string extra. notice_id equals the id used in
				// notify below, and it is added only when a map is given.
				Iterator<String> t = paramObj.keySet().iterator();
				while (t.hasNext()) {
					String key = t.next().toString();
					bundle.putString(key, paramObj.get(key));
				}
				bundle.putInt("notice_id", Global.MESSAGE_NOTICE_CODE);
				intent.putExtras(bundle);
			}
			// The MAIN action and LAUNCHER category, together with these flags, match a launcher
			// tap, so opening the notice brings the app's task forward with cls as the target
			// component.
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setComponent(new ComponentName(ctx.getPackageName(), cls.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			// The request code equals the notify id. With FLAG_UPDATE_CURRENT, a PendingIntent
			// with the same code has its extras replaced, so distinct ids keep each notice's
			// extras apart.
			PendingIntent pt = PendingIntent.getActivity(ctx, Global.MESSAGE_NOTICE_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			myInform.setLatestEventInfo(ctx, sTitle, sContent, pt);
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(Global.MESSAGE_NOTICE_CODE, myInform);

			// Incrementing after posting gives the next notification a new id, so it does not
			// replace this one.
			Global.MESSAGE_NOTICE_CODE++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示消息
	 * 
	 * @param sTitle
	 *            消息标题
	 * @param sContent
	 *            消息正文
	 * @param cls
	 *            转跳的类
	 * @param objParam
	 *            推送的参数对象
	 * @return void
	 */
	public void showNotice(String sTitle, String sContent, Class cls, NotificationVO objParam) {
		try {
			Notification myInform = new Notification(R.drawable.icon, sTitle, System.currentTimeMillis());

			if (!isPlaySound) {
				myInform.sound = null;
			} else {
				myInform.defaults = Notification.DEFAULT_ALL;
			}

			Intent intent = new Intent(ctx, cls);
			if (null != objParam) {
				Bundle bundle = new Bundle();
				// The whole NotificationVO goes in as a single serializable extra rather than
				// separate strings.
				bundle.putSerializable("objParam", objParam);
				// Only the class name is checked, by substring, so any class whose name contains
				// GroupChatActivity takes the group chat id.
				if (cls.getName().contains("GroupChatActivity")) {
					bundle.putInt("notice_id", Global.NEW_MESSAGE_NOTICE_CODE);
				} else {
					bundle.putInt("notice_id", Global.MESSAGE_NOTICE_CODE);
				}
				intent.putExtras(bundle);
			}
			PendingIntent pt;
			if (cls.getName().contains("GroupChatActivity")) {
				pt = PendingIntent.getActivity(ctx, Global.NEW_MESSAGE_NOTICE_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pt = PendingIntent.getActivity(ctx, Global.MESSAGE_NOTICE_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			myInform.setLatestEventInfo(ctx, sTitle, sContent, pt);
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (cls.getName().contains("GroupChatActivity")) {
				// Group chat notices reuse the same id without incrementing, so each one replaces
				// the previous group chat notice.
				nm.notify(Global.NEW_MESSAGE_NOTICE_CODE, myInform);
			} else {
				nm.notify(Global.MESSAGE_NOTICE_CODE, myInform);
				Global.MESSAGE_NOTICE_CODE++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as showNotice, except that an id extra is added to the intent when type is share.
	 */
	public void mShowNotice(String sTitle, String sContent, Class cls, String type,Long id,NotificationVO objParam) {
		try {
			Notification myInform = new Notification(R.drawable.icon, sTitle, System.currentTimeMillis());

			if (!isPlaySound) {
				myInform.sound = null;
			} else {
				myInform.defaults = Notification.DEFAULT_ALL;
			}

			Intent intent = new Intent(ctx, cls);
			// type must not be null. A null type throws here, the catch swallows it, and no
			// notification is shown.
			if(type.equals("share")){
				intent.putExtra("id", id);
			}
			if (null != objParam) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("objParam", objParam);
				if (cls.getName().contains("GroupChatActivity")) {
					bundle.putInt("notice_id", Global.NEW_MESSAGE_NOTICE_CODE);
				} else {
					bundle.putInt("notice_id", Global.MESSAGE_NOTICE_CODE);
				}
				intent.putExtras(bundle);
			}
			PendingIntent pt;
			if (cls.getName().contains("GroupChatActivity")) {
				pt = PendingIntent.getActivity(ctx, Global.NEW_MESSAGE_NOTICE_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pt = PendingIntent.getActivity(ctx, Global.MESSAGE_NOTICE_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			myInform.setLatestEventInfo(ctx, sTitle, sContent, pt);
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (cls.getName().contains("GroupChatActivity")) {
				nm.notify(Global.NEW_MESSAGE_NOTICE_CODE, myInform);
			} else {
				nm.notify(Global.MESSAGE_NOTICE_CODE, myInform);
				Global.MESSAGE_NOTICE_CODE++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
