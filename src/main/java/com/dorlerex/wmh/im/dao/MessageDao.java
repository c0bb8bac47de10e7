/*
 * Reads and writes chat messages in the local SQLite database for the account stored in key when
 * the object is built. Each method opens a database through DatabaseHelperUtil, runs SQL built by
 * SQLUtil and closes the database in finally, so every call stands alone. Errors are printed
 * rather than rethrown.
 */
package com.dorlerex.wmh.im.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.DatabaseHelperUtil;
import com.dorlerex.wmh.tools.SQLUtil;
import com.dorlerex.wmh.vo.ChatMessageVO;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	private String key = "";
	private SQLiteDatabase mdb;
	private Context ctx;

	/**
	 * If the settings or the user cannot be loaded, the error is printed and key keeps its initial
	 * value.
	 */
	public MessageDao(Context ctx){
		try {
			this.ctx = ctx;
			Setting.setSettings(ctx);
			key = Setting.getUser().getAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<ChatMessageVO> getMessageList(String usersKey) throws Exception {
		Cursor cursor = null;
		ChatMessageVO vo;
		List<ChatMessageVO> list = new ArrayList<ChatMessageVO>();
		try {
			mdb = DatabaseHelperUtil.getInstance().getRSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageListSQL(usersKey, key);
			cursor = mdb.rawQuery(sql, null);
			// Column indexes 0 to 12 must follow the select order of getMessageListSQL; any
			// mismatch fills the wrong fields.
			while (cursor.moveToNext()) {
				vo = new ChatMessageVO();
				vo.setId(cursor.getLong(0));
				vo.setServerId(cursor.getLong(1));
				vo.setType(cursor.getString(2));
				vo.setCreatetime(cursor.getString(3));
				vo.setCreateuser(cursor.getString(4));
				vo.setCreateuserId(cursor.getLong(5));
				vo.setReadStatus(cursor.getString(6));
				vo.setSendStatus(cursor.getString(7));
				vo.setContent(cursor.getString(8));
				vo.setLength(cursor.getInt(9));
				vo.setTopImg(cursor.getString(10));
				vo.setUsersKey(cursor.getString(11));
				vo.setKey(cursor.getString(12));
				list.add(vo);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			if(cursor != null){
				cursor.close();
			}
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	public void saveMessage(ChatMessageVO vo) throws Exception {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().getMessageSaveSQL();
			// Arguments bind in the placeholder order of getMessageSaveSQL; the local id is not
			// among them, and the account key goes last.
			mdb.execSQL(sql, new Object[]{
					vo.getServerId(),
					vo.getType(),
					vo.getCreatetime(),
					vo.getCreateuser(),
					vo.getCreateuserId(),
					vo.getReadStatus(),
					vo.getSendStatus(),
					vo.getContent(),
					vo.getLength(),
					vo.getTopImg(),
					vo.getUsersKey(),
					key});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	public void updateMessageNoRead(Long id) throws Exception {
		try {
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(ctx);
			String sql = SQLUtil.getInstance().updateMessageReadStatusSQL(id);
			mdb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelperUtil.getInstance().close();
		}
	}
}
