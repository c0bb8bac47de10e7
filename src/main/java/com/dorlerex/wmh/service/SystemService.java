/*
 * Keeps a long-lived MINA TCP connection to a configured server, authenticates on it, sends a
 * heartbeat every minute, acknowledges and dispatches pushed messages, and forwards read-count
 * updates that arrive as broadcasts. onCreate registers the receiver, reads the device id, creates
 * a partial wake lock, and then connects and starts the heartbeat loop on a background thread. The
 * fields connector, serverSession and connected are shared by the heartbeat thread, MINA I/O
 * threads and broadcast threads. sessionCreated sets them, while closeConnect, sessionClosed and
 * failed message handling clear them and dispose the connector. Once destroyed is set, the
 * heartbeat loop disposes the connector, releases the wake lock and exits.
 */
package com.dorlerex.wmh.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.im.Longconnect;
import com.dorlerex.wmh.im.SocketUtil;
import com.dorlerex.wmh.im.codec.SimpleDecoder;
import com.dorlerex.wmh.im.codec.SimpleEncoder;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.CommandUtil;
import com.dorlerex.wmh.tools.ConfigUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.vo.ConfigVO;
import com.dorlerex.wmh.vo.UserVO;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

/**
 * @api {intent} com.intent.action.SystemReceiver com.intent.action.SystemReceiver
 * @apiName 心跳广播
 * @apiGroup SystemReceiver
 *
 * @apiParam {String} type 广播类型.<br>
 * SERVICE_BROADCAST_LOGIN  :登录时发送此广播触发心跳机制.<br>
 * SERVICE_BROADCAST_NEWSADD :刷新新闻阅读次数广播
 * @apiParam {Long} news_id 新闻id
 */
public class SystemService extends Service {

	private static final String TAG = "SystemService";
	private PowerManager.WakeLock wakeLock;
	private static Context ctx;
	private String imei=null;
	private NioSocketConnector connector = null;// 链接对象
	private IoSession serverSession = null;// 会话对象
	/**
	 * connect() holds this monitor for the whole setup and waits on it for up to ten seconds, so
	 * concurrent connect() calls run one at a time.
	 */
	private byte[] lock = new byte[0]; // 锁对象
	/**
	 * Set true in sessionCreated and false whenever the session is dropped; the heartbeat loop
	 * reconnects while it is false.
	 */
	private boolean connected = false; // 是否连接 , 默认为false
	/**
	 * Volatile because onDestroy writes it on the main thread while the heartbeat thread reads it
	 * after each sleep.
	 */
	private volatile boolean destroyed = false; // 服务是否已销毁


	private SystemReceiver systemReceiver;
	/**
	 * Owns connection setup and the heartbeat; assigned on the background thread started in
	 * onCreate and used by the receiver for every socket action.
	 */
	private SocketLongconnect cl;
	
	@Override
	public void onCreate() {
		systemReceiver = new SystemReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.intent.action.SystemReceiver");
		registerReceiver(systemReceiver, intentFilter);
		super.onCreate();
		// Static context used by the connection callbacks to load the config and the user.
		ctx = SystemService.this;
		Setting.setSettings(ctx);
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    // Device id sent with every auth, heartbeat, acknowledgement and read-count message.
	    imei= tm.getDeviceId();
	    PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running, so the one-minute heartbeat sleep and send
		// go on with the screen off; the heartbeat thread acquires it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SystemService.class.getName());			
		// Connecting can block for up to ten seconds in connect(), so it runs off the main thread.
		new Thread() {			
			@Override    
			public void run() {
				
				try {					
					cl = new SocketLongconnect();		
					Thread socketThread = new Thread(cl);					
					// connect() runs before the heartbeat thread starts, so the first heartbeat,
					// one minute later, finds a session if the connection succeeded.
					cl.connect();
					socketThread.setName("socket");
					socketThread.start();
								
				
					} catch (Exception e) {
						e.printStackTrace();					
					}
				}
		}.start();
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// 销毁时注销广播，停止心跳并断开链接（唤醒锁由心跳线程释放），再重新启动SystemService
		try {			
			unregisterReceiver(systemReceiver);
			// Set before disposal, so the heartbeat thread stops on its next wake instead of
			// reconnecting.
			destroyed = true;
			disposeConnector();
			// Asks the system to start a new instance of this service.
			startAapplicationService();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startAapplicationService(){
		Intent intent = new Intent(this, SystemService.class);
		startService(intent);
	}

	// 释放链接对象的I/O线程和选择器；dispose要等I/O线程结束，故另起线程，不在I/O线程（sessionIdle、sessionClosed）中等待
	private void disposeConnector() {
		// Swapping the field to null first lets a later connect() install a new connector while
		// the old one is disposed in the background; repeated calls find null and do nothing.
		final NioSocketConnector old = connector;
		connector = null;
		if (old != null) {
			new Thread() {
				@Override
				public void run() {
					old.dispose();
				}
			}.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {		
		super.onStart(intent, startId);
	
	}
	
	// 登录广播receiver
	public class SystemReceiver extends BroadcastReceiver {	


		/**
		 * Acts on the type extra. LOGIN rebuilds the connection, and NEWSADD, ACTIVITYADD and
		 * NOTICEADD each send one read-count message over the current session; other types are
		 * ignored. Socket work goes to new threads because onReceive runs on the main thread.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {				
				final Context ctx = context;
				String action = intent.getAction();
				if (action.equals("com.intent.action.SystemReceiver")) {
					Bundle bundle=intent.getExtras();
					// A broadcast without extras leaves bundle null; the resulting exception is
					// caught below and the broadcast is dropped.
					String type=bundle.getString("type");
					if("SERVICE_BROADCAST_LOGIN".equals(type)){
						Global.log("SystemService", "登录广播触发，开始重新建立Socket链接");
						// 后台登录后重新建立链接
						new Thread() {
							@Override    
							public void run() {
								
								try {						
									// closeConnect drops the current session and connector and
									// then reconnects, so the new session authenticates with the
									// user loaded in sessionCreated.
									cl.closeConnect();
									
									} catch (Exception e) {
										e.printStackTrace();
								}
							}
						}.start();
					}else if("SERVICE_BROADCAST_NEWSADD".equals(type)){
						Global.log("SystemService", "新闻阅读次数+1广播触发");
						// getLong yields 0 when news_id is absent.
						Long newsId=bundle.getLong("news_id");						
						UserVO user = Setting.getUser();	
						ConfigVO config = ConfigUtil.getInstance()
								.loadConfig(ctx);						
						JSONObject obj = SocketUtil.getInstance().getNewsread(user, "NEWSADD",
										imei,config.getCompanyKey(),newsId);
						// Every outgoing message ends with the text eof after the JSON.
						final String param = obj.toString() + "eof";					
						new Thread() {
							@Override    
							public void run() {								
								try {
									 // With no session, getSession() returns null and the
									 // exception is caught, so the update is lost rather than
									 // queued.
									 cl.getSession().write(param);								
								} catch (Exception e) {
									e.printStackTrace();
								}						
							}
						}.start();
					
					}else if("SERVICE_BROADCAST_ACTIVITYADD".equals(type)){
						Global.log("SystemService", "活动阅读次数+1广播触发");
						Long activityId=bundle.getLong("activity_id");
						UserVO user = Setting.getUser();	
						ConfigVO config = ConfigUtil.getInstance()
								.loadConfig(ctx);						
						JSONObject obj = SocketUtil.getInstance().getActivityread(user, "ACTIVITYADD",
								imei,config.getCompanyKey(),activityId);
						final String param = obj.toString() + "eof";					
						new Thread() {
							@Override    
							public void run() {								
								try {
									 cl.getSession().write(param);								
								} catch (Exception e) {
									e.printStackTrace();
								}						
							}
						}.start();
					}
					else if("SERVICE_BROADCAST_NOTICEADD".equals(type)){
						Global.log("SystemService", "活动阅读次数+1广播触发");
						// The id comes from the notify_id extra.
						Long noticeId=bundle.getLong("notify_id");
						UserVO user = Setting.getUser();	
						ConfigVO config = ConfigUtil.getInstance()
								.loadConfig(ctx);						
						JSONObject obj = SocketUtil.getInstance().getNoticeread(user, "NOTICEADD",
								imei,config.getCompanyKey(),noticeId);
						final String param = obj.toString() + "eof";					
						new Thread() {
							@Override    
							public void run() {								
								try {
									 cl.getSession().write(param);								
								} catch (Exception e) {
									e.printStackTrace();
								}						
							}
						}.start();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();

			}

		}

	}
	
	/**
	 * Runs the heartbeat loop and owns connection setup and teardown through the Longconnect
	 * methods; its MINA handler updates the outer fields.
	 */
	public class SocketLongconnect implements Runnable, Longconnect {

		// 心跳发送线程
		@Override
		@SuppressLint("Wakelock")
		public void run() {
			// Held for the whole life of the loop and released only when the loop exits after
			// destroy.
			wakeLock.acquire();
			while (true) {
				// One minute between heartbeats; because destroyed is checked after the sleep,
				// shutdown can lag by up to a minute.
				SystemClock.sleep(1 * 60 * 1000);
				// 服务已销毁：停止心跳，释放唤醒锁和销毁后才建立的链接
				if (destroyed) {
					disposeConnector();
					wakeLock.release();
					return;
				}
				try {
					// With no recorded session, closeConnect reconnects and can block up to ten
					// seconds; the check below then decides whether to send.
					if (!connected || serverSession == null) {
						Global.log(TAG, "当前未链接上,重新链接");
						closeConnect();
					}
					if (serverSession != null
							&& serverSession.isConnected()) {
						UserVO user = Setting.getUser();
						ConfigVO config = ConfigUtil.getInstance()
								.loadConfig(ctx);
						// The heartbeat is a RATE message; messageReceived skips incoming messages
						// of type RATE.
						JSONObject obj = SocketUtil.getInstance().getRate(user, "RATE",imei,config.getCompanyKey());
						final String param = obj.toString() + "eof";
									serverSession.write(param);

									Global.log(TAG, "发送的心跳信息是:" + param);
					} else {
						Global.log(TAG, "Session不处于连接状态,不发送心跳");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public IoSession getSession() {
			return serverSession;
		}

		@Override
		public ConnectFuture connect() {
			// Stays null if setup throws before the connect call, and the caller receives null.
			ConnectFuture cf = null;
			synchronized (lock) {
				try {
					Global.log(TAG, "准备链接到服务器");
					ConfigVO config = ConfigUtil.getInstance().loadConfig(ctx);
					String ip = config.getSocketAddress();
					Integer port = config.getSocketPort();
					Global.log(TAG,
							"链接的ip地址是:" + ip + "，端口是:" + port);
					// 创建链接对象 ，socket链接
					connector = new NioSocketConnector(Runtime.getRuntime()
							.availableProcessors() + 1);
					connector.getSessionConfig().setTcpNoDelay(true);
					// Socket buffers of 32767 bytes, the same size as the session read buffer set
					// in sessionCreated.
					connector.getSessionConfig().setReceiveBufferSize(
							32767);
					connector.getSessionConfig()
							.setSendBufferSize(32767);
					// messageReceived acts only on objects that this codec delivers as String.
					connector.getFilterChain().addLast(
							"codec",
							new ProtocolCodecFilter(new SimpleEncoder(),
									new SimpleDecoder()));
					connector.setHandler(new ServerSessionHandler());
					connector.setDefaultRemoteAddress(new InetSocketAddress(
							ip, port));// 设置链接服务器地址
					// 链接connector返回一个cf
					cf = connector.connect();
					// 最多等待10秒
					lock.wait(10000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return cf;
		}

		@Override
		public void closeConnect() {
			try {
				if (serverSession != null) {
					serverSession.close(true);
				}
				// Cleared before disposal, so sessionClosed for the old session sees a mismatch
				// and returns.
				serverSession = null;
				connected = false;
				disposeConnector();
			} catch (Exception e) {
				e.printStackTrace();
			}
			connect();
		}

		class ServerSessionHandler extends IoHandlerAdapter {

			@Override
			public void exceptionCaught(IoSession sesion, Throwable throwable)
					throws Exception {
				// String.valueOf keeps Log.e from receiving a null message.
				Log.e(TAG, String.valueOf(throwable.getMessage()));
			}

			@Override
			public void messageReceived(IoSession session, Object object)
					throws Exception {		
				try {					
					if (object instanceof String) {
						String param = object.toString();
						Global.log(TAG, "Handler中收到的消息:" + param);
						String type = JsonUtils.getString("type", param);
						// Every non-RATE message is acknowledged with MSGOK and its msg_id before
						// dispatch, even types that have no branch below.
						if (!"RATE".equals(type)) {
							String msgid = JsonUtils.getString("msg_id", param);
							UserVO user = Setting.getUser();
							String companyKey = ConfigUtil.getInstance()
									.loadConfig(ctx).getCompanyKey();
							JSONObject obj = SocketUtil.getInstance().getMsgok(user,
									"MSGOK",imei,companyKey);
							// accumulate adds msg_id; if the object already held msg_id, the two
							// values would become an array.
							obj.accumulate("msg_id", msgid);
							String towrite = obj.toString() + "eof";
										Global.log(TAG, "回复消息收到确认:"
												+ towrite);
							session.write(towrite);
							if ("BROADCAST".equals(type)) {
								CommandUtil.getInstance(ctx).broadcast(param);
							} else if ("NEWS".equals(type)) {
								CommandUtil.getInstance(ctx).news(param);
							} else if ("GROUPMSG".equals(type)) {
								CommandUtil.getInstance(ctx)
										.newGroupMsg(param);
							} else if ("NOTICE".equals(type)) {
								CommandUtil.getInstance(ctx).nofice(param);
							} else if ("ACCMSG".equals(type)) {
								CommandUtil.getInstance(ctx)
										.newAccMsg(param);
							}else if ("MODERATEDELETED".equals(type)) {
								CommandUtil.getInstance(ctx).deletePost(param);
							}
							else if ("MODERATOR".equals(type)) {
								CommandUtil.getInstance(ctx).moderator(param);
							}else if ("CARD".equals(type)) {
								CommandUtil.getInstance(ctx).newPost(param);
							}else if ("ACTIVITY".equals(type)) {
								CommandUtil.getInstance(ctx).newActivity(param);
							}else if ("JOINACTIVITY".equals(type)) {
								CommandUtil.getInstance(ctx).joinAcyivity(param);
							}else if ("JOINGROUP".equals(type)) {
								CommandUtil.getInstance(ctx).joinGroup(param);
							}
							else if ("MANAGEDELETED".equals(type)) {
								CommandUtil.getInstance(ctx).deleteGroupMember(param);
							}
							else if ("MANAGE".equals(type)) {
								CommandUtil.getInstance(ctx).groupApplyMsg(param);
							}
								
							

						} else {
							Global.log(TAG, "心跳报文收到后不进行业务逻辑处理");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (serverSession != null) {
						serverSession.close(true);
					}
					serverSession = null;
					connected = false;
					disposeConnector();
				}
			}

			@Override
			public void sessionClosed(IoSession session) throws Exception {
				Global.log(TAG, "链接被断开");		
				try {
					//closeConnect已经换上新的连接，不动新连接
					if (session != serverSession) {
						return;
					}
					if (serverSession != null) {
						serverSession.close(true);
					}
					serverSession = null;
					connected = false;
					disposeConnector();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void sessionCreated(IoSession session) throws Exception {
				// The heartbeat loop and getSession read these fields.
				serverSession = session;
				connected = true;
				// 800 / 10 gives 80 seconds without reads or writes before sessionIdle. That is
				// longer than the 60-second heartbeat interval, so a live link sends a heartbeat
				// before it goes idle.
				serverSession.getConfig().setIdleTime(IdleStatus.BOTH_IDLE,
						800 / 10);
				serverSession.getConfig().setReadBufferSize(32767);
				Global.log(TAG, "链接被创建");		
				ConfigVO config = ConfigUtil.getInstance().loadConfig(ctx);
				// Reloads settings so getUser reflects the latest login before AUTH is built.
				Setting.setSettings(ctx);
				UserVO user =  Setting.getUser();
				JSONObject obj = SocketUtil.getInstance().getAuth(user, "AUTH",
						imei,config.getCompanyKey());
				final String param = obj.toString() + "eof";
							Global.log(TAG, "发送的鉴权信息是:" + param);
							// Authentication is the first message sent on every new session.
							session.write(param);
			}

			@Override
			public void sessionIdle(IoSession session, IdleStatus idleStatus)
					throws Exception {
				Global.log(TAG, "链接超时");
				// Replaces the idle connection; connect() then waits up to ten seconds on this I/O
				// thread.
				closeConnect();
			}

		}

	}

}
