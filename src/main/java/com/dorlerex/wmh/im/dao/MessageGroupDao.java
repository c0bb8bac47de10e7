/*
 * Keeps summary rows per conversation, tagged with the server id and the logged-in account,
 * holding the latest content, time, image and unread count. saveToMessageGroup and
 * saveFromMessageGroup replace a row by deleting it and then inserting; the first sets the unread
 * count to 0 and the second raises it by one. The other methods insert, update or delete a single
 * row, or list rows by type. The writers open the writable database and close it in finally, while
 * getNewMessageCount relies on mdb already being open.
 */
package com.dorlerex.wmh.im.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.DatabaseHelperUtil;
import com.dorlerex.wmh.tools.SQLUtil;
import com.dorlerex.wmh.vo.MessageGroupVO;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupDao {
	/**
	 * The current account; every query, insert, update and delete here is filtered by it or tagged
	 * with it.
	 */
	private String key = "";
	/**
	 * Shared between methods: getNewMessageCount reads it without opening it, so the caller must
	 * open it first.
	 */
	private SQLiteDatabase mdb;
	private Context ctx;

	public MessageGroupDao(Context ctx){
		try {
			this.ctx = ctx;
			Setting.setSettings(ctx);
			key = Setting.getUser().getAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveToMessageGroup(MessageGroupVO vo) {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageGroupSaveSQL();
			// Deleting before inserting leaves a single fresh row for this server id and account,
			// and that row starts with zero unread.
			String delSql = SQLUtil.getInstance().getMessageGroupDelByIdSQL(vo.getServerId(), key);
			mdb.execSQL(delSql);
			mdb.execSQL(sql, new Object[]{
					vo.getType(), 
					vo.getServerId(), 
					vo.getTitle(),
					vo.getContent(), 
					vo.getCtime(), 
					vo.getTopImg(),
					0,
					key});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	public void saveFromMessageGroup(MessageGroupVO vo) {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageGroupSaveSQL();
			String delSql = SQLUtil.getInstance().getMessageGroupDelByIdSQL(vo.getServerId(), key);
			// The count must be read before the delete, which removes the row holding it. Example:
			// a row with 2 unread is replaced by one with 3. With no row the query yields nothing,
			// noread stays 0 and the new row gets 1.
			int noread = getNewMessageCount(vo.getServerId());
			mdb.execSQL(delSql);
			mdb.execSQL(sql, new Object[]{
				vo.getType(), 
				vo.getServerId(), 
				vo.getTitle(),
				vo.getContent(), 
				vo.getCtime(), 
				vo.getTopImg(),
				noread + 1,
				key});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	// 使用当前已打开的数据库，不负责打开或关闭
	public int getNewMessageCount(Long serverId) throws Exception {
		Cursor cursor = null;
		int noread = 0;
		try {
			String sql = SQLUtil.getInstance().getNewMessageCountSQL(serverId, key);
			cursor = mdb.rawQuery(sql, null);
			// If several rows come back, the value from the last one is returned.
			while (cursor.moveToNext()) {
				noread = cursor.getInt(0);
			}
			return noread;
		} catch (Exception e) {
			e.printStackTrace();
			return noread;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	public void deleteMessageGroupById(Long serverId) {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageGroupDelByIdSQL(serverId, key);
			mdb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	/**
	 * Unlike saveToMessageGroup, no delete runs first, and the unread count is taken from vo.
	 */
	public void saveMessageGroup(MessageGroupVO vo) {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageGroupSaveSQL();
			mdb.execSQL(sql, new Object[]{
					vo.getType(), 
					vo.getServerId(), 
					vo.getTitle(),
					vo.getContent(), 
					vo.getCtime(), 
					vo.getTopImg(),
					vo.getNoread(),
					key});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	/**
	 * Sets the unread count to newNoread outright rather than adding to it.
	 */
	public void updateMessageGroupNoread(Long serverId, int newNoread) {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageGroupUpdateNoreadSQL(serverId, key, newNoread);
			mdb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	public void updateMessageGroup(MessageGroupVO vo) throws Exception {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			// Only the content, image and time are passed to the SQL builder, along with the
			// server id and the account.
			String sql = SQLUtil.getInstance().getMessageGroupUpdateSQL(
					vo.getServerId(), key, vo.getContent(), vo.getTopImg(), vo.getCtime());
			mdb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	public List<MessageGroupVO> findMessageGroup(String type) throws Exception {
		Cursor cursor = null;
		// The database is opened before the try, so an open failure reaches the caller instead of
		// returning null.
		mdb = DatabaseHelperUtil.getInstance().getRSQLiteDatabase(ctx);
		String sql = SQLUtil.getInstance().getMessageGroupSQL(key, type);
		MessageGroupVO vo;
		List<MessageGroupVO> data = new ArrayList<MessageGroupVO>();
		try {
			cursor = mdb.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				vo = new MessageGroupVO();
				vo.setId(cursor.getLong(0));
				vo.setType(cursor.getString(1));
				vo.setServerId(cursor.getLong(2));
				vo.setTitle(cursor.getString(3));
				vo.setContent(cursor.getString(4));
				vo.setCtime(cursor.getString(5));
				vo.setTopImg(cursor.getString(6));
				vo.setNoread(cursor.getInt(7));
				data.add(vo);
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			// A query error returns null, while a query with no rows returns an empty list, so
			// callers must handle both.
			return null;
		}finally {
			if(cursor != null){
				cursor.close();
			}
			DatabaseHelperUtil.getInstance().close();
		}
	}
}
