package com.dorlerex.stub;

import com.dorlerex.wmh.im.codec.SimpleDecoder;
import com.dorlerex.wmh.im.codec.SimpleEncoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): the IM socket server. It speaks the app's framing (a JSON object
 * followed by "eof", through the app's own SimpleEncoder/SimpleDecoder). AUTH binds an account (or a logged-out
 * device's IMEI) to the connection; pushes to an account wait in its queue and go one at a time, each after the
 * client's MSGOK for the previous one. NEWSADD, ACTIVITYADD and NOTICEADD count a read.
 */
public class ImServer extends IoHandlerAdapter {

	private final StubServer server;
	private final Map<String, IoSession> sessions = new HashMap<String, IoSession>();
	private final Map<String, LinkedList<JSONObject>> queues = new HashMap<String, LinkedList<JSONObject>>();
	private final Map<String, Boolean> waiting = new HashMap<String, Boolean>();
	private NioSocketAcceptor acceptor;
	private long msgId;

	public ImServer(StubServer server) {
		this.server = server;
	}

	public void start(int port) throws java.io.IOException {
		acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SimpleEncoder(), new SimpleDecoder()));
		acceptor.setHandler(this);
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	/** Queues a push (type and data) to an account; it goes when the account is connected and has acknowledged the last. */
	public synchronized void push(String account, String type, JSONObject data) throws Exception {
		JSONObject msg = data.has("type") ? data : new JSONObject().put("data", data);
		msg.put("type", type).put("msg_id", ++msgId);
		queue(account).add(msg);
		next(account);
	}

	/** Pushes to every user of the seed and state (and every device connected without a login). */
	public synchronized void pushAll(String type, JSONObject data) throws Exception {
		List<String> all = new ArrayList<String>(sessions.keySet());
		for (JSONObject u : server.store.list("users")) {
			if (!all.contains(u.getString("account"))) {
				all.add(u.getString("account"));
			}
		}
		for (String account : all) {
			push(account, type, new JSONObject(data.toString()));
		}
	}

	public synchronized boolean connected(String account) {
		return sessions.containsKey(account);
	}

	/** The pushes waiting for an account (the first one sent and not yet acknowledged). */
	public synchronized LinkedList<JSONObject> queue(String account) {
		LinkedList<JSONObject> q = queues.get(account);
		if (q == null) {
			queues.put(account, q = new LinkedList<JSONObject>());
		}
		return q;
	}

	private void next(String account) {
		IoSession s = sessions.get(account);
		if (s != null && !Boolean.TRUE.equals(waiting.get(account)) && !queue(account).isEmpty()) {
			waiting.put(account, true);
			s.write(queue(account).getFirst().toString() + "eof");
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		String text = message.toString();
		JSONObject m = new JSONObject(text.substring(0, text.lastIndexOf("eof")));
		String type = m.optString("type"), account = m.optString("account");
		synchronized (this) {
			if ("AUTH".equals(type)) {
				sessions.values().remove(session);
				sessions.put(account, session);
				session.setAttribute("account", account);
				waiting.remove(account);
				next(account);
			} else if ("MSGOK".equals(type)) {
				// acks the connection's account: the client names its current user, which can differ (login before reconnect)
				account = (String) session.getAttribute("account");
				LinkedList<JSONObject> q = queue(account);
				if (!q.isEmpty() && q.getFirst().optString("msg_id").equals(m.optString("msg_id"))) {
					q.removeFirst();
				}
				waiting.remove(account);
				next(account);
			}
		}
		synchronized (server.store) {
			if ("NEWSADD".equals(type)) {
				count("news", m.optLong("news_id"));
			} else if ("ACTIVITYADD".equals(type)) {
				count("activities", m.optLong("activity_id"));
			} else if ("NOTICEADD".equals(type)) {
				count("notices", m.optLong("notice_id"));
			}
		}
	}

	private void count(String list, long id) throws Exception {
		JSONObject o = server.store.find(list, id);
		if (o != null) {
			o.put("clickCount", o.optInt("clickCount") + 1);
		}
	}

	@Override
	public synchronized void sessionClosed(IoSession session) {
		Object account = session.getAttribute("account");
		if (account != null && sessions.get(account) == session) {
			sessions.remove(account);
			waiting.remove(account);
		}
	}
}
