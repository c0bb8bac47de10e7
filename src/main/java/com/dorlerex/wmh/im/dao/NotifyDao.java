/*
 * Stores notification rows in SQLite, scoped to the current user. The constructor loads the
 * settings and keeps the user's account in key. Lookups, the list query and deletes pass key into
 * SQLUtil's builders, and saves bind it as the last value. Each method opens the helper's
 * database, runs one statement and closes the helper in its finally block. updateNotifyIsRead is
 * the only method whose SQL is written inline with bound placeholders.
 */
package com.dorlerex.wmh.im.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.DatabaseHelperUtil;
import com.dorlerex.wmh.tools.SQLUtil;
import com.dorlerex.wmh.vo.NotifyVO;

import java.util.ArrayList;
import java.util.List;

public class NotifyDao {
	private SQLiteDatabase mdb;
	private Context ctx;
	/**
	 * Filled from the user's account in the constructor, and left at its initial value if loading
	 * the settings throws.
	 */
	private String key = "";
	
	public NotifyDao(Context ctx)
	{
		try{
			this.ctx = ctx;
			// The settings must be loaded before getUser can supply the account.
			Setting.setSettings(ctx);
			key = Setting.getUser().getAccount();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除消息
	 * @param id
	 */
	public void deleteNotifyById(Long id){
		try{
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
			String delSql = SQLUtil.getInstance().getNotifyDelByIdSQL(id,key);
			mdb.execSQL(delSql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	/**
	 * 修改消息未读数
	 * @param id
	 * @param key
	 */
	public void updateNotifyIsRead(Long id, String key){
		try{
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
			// Binds the key argument, not the field, so the caller chooses whose row is marked
			// read.
			String sql = "UPDATE t_notify SET is_read = 1 WHERE id = ? AND user_key = ?";
			mdb.execSQL(sql, new Object[]{id, key});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DatabaseHelperUtil.getInstance().close();
		}
	}
	
	
	/**
	 * 查询某个接收消息
	 * @param msId
	 * @return
	 */
	public NotifyVO getNotifyById(Long msId)
	{
		Cursor c = null;
		NotifyVO notify = null;
		// Opened outside the try, so an open failure reaches the caller.
		mdb = DatabaseHelperUtil.getInstance().getRSQLiteDatabase(this.ctx);
		try
		{
			String sql = SQLUtil.getInstance().getNotifyByIdSQL(msId,key);
			c = mdb.rawQuery(sql, null);
			// When no row matches this id for the user, notify stays null and null is returned.
			if( c.moveToFirst() )
			{
				notify = new NotifyVO();
				notify.setId(c.getLong(0));
				notify.setTitle(c.getString(1));
				notify.setContent(c.getString(2));
				notify.setHtmlPath(c.getString(3));
				notify.setCtime(c.getString(4));
				notify.setCuser(c.getString(5));
				notify.setIsRead(c.getInt(6));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if( c != null ) c.close();
			DatabaseHelperUtil.getInstance().close();
		}
		return notify;

	}
	/**
	 * 查询系统消息推送列表
	 * @return
	 * @throws Exception
	 */
	public List<NotifyVO> findNotify() throws Exception 
	{
		Cursor c = null;
		mdb = DatabaseHelperUtil.getInstance().getRSQLiteDatabase(this.ctx);
		String sql = SQLUtil.getInstance().getNotifyListSQL(key);
		List<NotifyVO> snList = new ArrayList<NotifyVO>();
		try
		{
			c = mdb.rawQuery(sql, null);
			// Columns 0 to 6 are mapped in the same order as in getNotifyById, and that order must
			// match SQLUtil's select.
			while(c.moveToNext())
			{
				NotifyVO nVO = new NotifyVO();
				nVO.setId(c.getLong(0));
				nVO.setTitle(c.getString(1));
				nVO.setContent(c.getString(2));
				nVO.setHtmlPath(c.getString(3));
				nVO.setCtime(c.getString(4));
				nVO.setCuser(c.getString(5));
				nVO.setIsRead(c.getInt(6));
				snList.add(nVO);
			}
			return snList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if( c != null ) c.close();
			DatabaseHelperUtil.getInstance().close();
		}
		// Reached only after an exception, so a failed query gives null while an empty result
		// gives an empty list.
		return null;
	}

	/**
	 * 保存系统消息
	 * @param vo
	 * @throws Exception void
	 */
	public void saveNotify(NotifyVO vo) throws Exception 
	{
		try
		{
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
			String sql = SQLUtil.getInstance().getNotifySaveSQL();
			// The notification's own id is bound first, and key goes last to tag the row with the
			// current user.
			mdb.execSQL(sql, new Object[]{vo.getId(), vo.getTitle(), vo.getContent(), vo.getHtmlPath(), vo.getCtime(), vo.getCuser(), vo.getIsRead(), key});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			DatabaseHelperUtil.getInstance().close();
		}
	}
}
