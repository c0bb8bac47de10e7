/*
 * Builds SQL strings for the local tables. Insert statements leave ? placeholders for the dao to
 * bind. Other statements splice values in directly: Long ids as their decimal text, and String
 * values through q.
 */
package com.dorlerex.wmh.tools;

import android.database.DatabaseUtils;
import android.text.TextUtils;

/**
 * @description 本地数据库（wmh.db）的建表语句和各 dao 用到的 SQL。
 * 表：t_news 新闻，t_message 聊天记录，t_message_group 消息会话列表，t_notify 系统通知；
 * user_key 为当前登录账号，按账号隔离消息、会话和通知。
 * 列顺序与 dao 中 cursor.getXxx(index) 的读取顺序一致，insert 的 ? 与 dao 绑定的参数一一对应。
 */
public class SQLUtil {
	private static SQLUtil sqlUtil;

	public static synchronized SQLUtil getInstance() {
		if (sqlUtil == null)
			sqlUtil = new SQLUtil();
		return sqlUtil;
	}

	/** 字符串转成 SQL 字面量（转义单引号），null 转成 NULL */
	private static String q(String s) {
		// sqlEscapeString wraps the value in single quotes and doubles any quotes inside, so it's
		// becomes 'it''s'.
		return s == null ? "NULL" : DatabaseUtils.sqlEscapeString(s);
	}

	/* ---------------- 新闻 ---------------- */

	private static final String NEWS_COLUMNS = "id, server_id, ctime, cuser, title, content, view_img, is_top, html_path, click_count, is_read";

	public String getNewsCreateSQL() {
		// id is the local auto-increment key, and server_id holds the server's news id.
		return "CREATE TABLE IF NOT EXISTS t_news (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, ctime TEXT, cuser TEXT, "
				+ "title TEXT, content TEXT, view_img TEXT, is_top INTEGER DEFAULT 0, html_path TEXT, click_count INTEGER DEFAULT 0, "
				+ "is_read INTEGER DEFAULT 0)";
	}

	/** 10 个参数：serverId, ctime, cuser, title, content, viewImg, isTop, htmlPath, clickCount, isRead */
	public String getNewsSaveSQL() {
		return "INSERT INTO t_news (server_id, ctime, cuser, title, content, view_img, is_top, html_path, click_count, is_read) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	public String getNewsfindSQL() {
		// Newest server id first.
		return "SELECT " + NEWS_COLUMNS + " FROM t_news ORDER BY server_id DESC";
	}

	/** 本地最早一条新闻的服务器 id（“加载更多”取比它更早的），没有新闻时为 0 */
	public String geNewsLastIdSQL() {
		// MIN over an empty table is NULL, which IFNULL turns into 0.
		return "SELECT IFNULL(MIN(server_id), 0) FROM t_news";
	}

	public String getUpdateNewsStatus(Long newsServerId) {
		// A null newsServerId yields server_id = null, which matches no row.
		return "UPDATE t_news SET is_read = 1 WHERE server_id = " + newsServerId;
	}

	public String getNewsDelByIdSQL(Long serverId) {
		return "DELETE FROM t_news WHERE server_id = " + serverId;
	}

	public String getNewsDelSQL() {
		// t_news has no user_key column, so this clears the news for every account.
		return "DELETE FROM t_news";
	}

	/* ---------------- 聊天记录 ---------------- */

	public String getMessageCreateSQL() {
		// users_key names the conversation and user_key names the logged-in account that owns the
		// row.
		return "CREATE TABLE IF NOT EXISTS t_message (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, type TEXT, "
				+ "createtime TEXT, createuser TEXT, createuser_id INTEGER, read_status TEXT, send_status TEXT, content TEXT, "
				+ "length INTEGER DEFAULT 0, top_img TEXT, users_key TEXT, user_key TEXT)";
	}

	/** 12 个参数：serverId, type, createtime, createuser, createuserId, readStatus, sendStatus, content, length, topImg, usersKey, key */
	public String getMessageSaveSQL() {
		return "INSERT INTO t_message (server_id, type, createtime, createuser, createuser_id, read_status, send_status, content, "
				+ "length, top_img, users_key, user_key) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	/** 与某个用户（或群）的聊天记录，按先后顺序 */
	public String getMessageListSQL(String usersKey, String key) {
		// Ordering by the auto-increment id returns messages in insertion order, not by
		// createtime.
		return "SELECT id, server_id, type, createtime, createuser, createuser_id, read_status, send_status, content, length, "
				+ "top_img, users_key, user_key FROM t_message WHERE users_key = " + q(usersKey) + " AND user_key = " + q(key)
				+ " ORDER BY id";
	}

	public String updateMessageReadStatusSQL(Long id) {
		// 'Y' is the read value, and only the row with this local id changes.
		return "UPDATE t_message SET read_status = 'Y' WHERE id = " + id;
	}

	/* ---------------- 消息会话 ---------------- */

	public String getMessageGroupCreateSQL() {
		// noread is an integer that defaults to 0 and is changed through
		// getMessageGroupUpdateNoreadSQL.
		return "CREATE TABLE IF NOT EXISTS t_message_group (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, server_id INTEGER, "
				+ "title TEXT, content TEXT, ctime TEXT, top_img TEXT, noread INTEGER DEFAULT 0, user_key TEXT)";
	}

	/** 8 个参数：type, serverId, title, content, ctime, topImg, noread, key */
	public String getMessageGroupSaveSQL() {
		return "INSERT INTO t_message_group (type, server_id, title, content, ctime, top_img, noread, user_key) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	}

	/** 会话列表，最新的在前；type 为空时列出全部 */
	public String getMessageGroupSQL(String key, String type) {
		// For example, key "u1" with type "x" adds AND type = 'x'; a null or empty type lists
		// every type for that account.
		return "SELECT id, type, server_id, title, content, ctime, top_img, noread FROM t_message_group WHERE user_key = " + q(key)
				+ (TextUtils.isEmpty(type) ? "" : " AND type = " + q(type)) + " ORDER BY id DESC";
	}

	/** 删除提示没有 server_id，列表读出来是 0，按 0 删除它们 */
	public String getMessageGroupDelByIdSQL(Long serverId, String key) {
		// Only this statement maps NULL to 0; the count and update statements below compare
		// server_id directly and never match rows whose server_id is NULL.
		return "DELETE FROM t_message_group WHERE IFNULL(server_id, 0) = " + serverId + " AND user_key = " + q(key);
	}

	public String getNewMessageCountSQL(Long serverId, String key) {
		// Yields one row for each matching conversation, or no row when the account has no such
		// conversation.
		return "SELECT noread FROM t_message_group WHERE server_id = " + serverId + " AND user_key = " + q(key);
	}

	public String getMessageGroupUpdateNoreadSQL(Long serverId, String key, int newNoread) {
		// newNoread is written as given, so callers compute the new count themselves, for example
		// from the result of getNewMessageCountSQL.
		return "UPDATE t_message_group SET noread = " + newNoread + " WHERE server_id = " + serverId + " AND user_key = " + q(key);
	}

	public String getMessageGroupUpdateSQL(Long serverId, String key, String content, String topImg, String ctime) {
		// The three texts go through q, so a null value becomes SQL NULL in the row.
		return "UPDATE t_message_group SET content = " + q(content) + ", top_img = " + q(topImg) + ", ctime = " + q(ctime)
				+ " WHERE server_id = " + serverId + " AND user_key = " + q(key);
	}

	/* ---------------- 系统通知 ---------------- */

	private static final String NOTIFY_COLUMNS = "id, title, content, html_path, ctime, cuser, is_read";

	/** id 为服务器的通知 id */
	public String getNotifyCreateSQL() {
		// id is neither a primary key nor unique, so rows are told apart by id together with
		// user_key.
		return "CREATE TABLE IF NOT EXISTS t_notify (id INTEGER, title TEXT, content TEXT, html_path TEXT, ctime TEXT, cuser TEXT, "
				+ "is_read INTEGER DEFAULT 0, user_key TEXT)";
	}

	/** 8 个参数：id, title, content, htmlPath, ctime, cuser, isRead, key */
	public String getNotifySaveSQL() {
		return "INSERT INTO t_notify (id, title, content, html_path, ctime, cuser, is_read, user_key) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	}

	public String getNotifyListSQL(String key) {
		// Highest id first.
		return "SELECT " + NOTIFY_COLUMNS + " FROM t_notify WHERE user_key = " + q(key) + " ORDER BY id DESC";
	}

	public String getNotifyByIdSQL(Long id, String key) {
		// Scoped by account, so the same id may return a row for one user and none for another.
		return "SELECT " + NOTIFY_COLUMNS + " FROM t_notify WHERE id = " + id + " AND user_key = " + q(key);
	}

	public String getNotifyDelByIdSQL(Long id, String key) {
		// Deletes only the given account's copy of the notice.
		return "DELETE FROM t_notify WHERE id = " + id + " AND user_key = " + q(key);
	}
}
