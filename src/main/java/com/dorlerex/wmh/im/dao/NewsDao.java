/*
 * Stores and reads news rows in local SQLite, taking every statement from SQLUtil and every
 * connection from the DatabaseHelperUtil singleton. Each method opens a readable or writable
 * database, runs its statement and then closes the helper. getNewsLastServerId and findNews read,
 * and the other four methods write. Every method except deleteNewsList prints and swallows SQL
 * failures instead of passing them up, despite the throws clauses.
 */
package com.dorlerex.wmh.im.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlerex.wmh.tools.DatabaseHelperUtil;
import com.dorlerex.wmh.tools.SQLUtil;
import com.dorlerex.wmh.vo.NewsVO;

import java.util.ArrayList;
import java.util.List;

public class NewsDao {
	/**
	 * Reassigned by every method right after it opens the database, so its value is never carried
	 * from one call to the next.
	 */
	private SQLiteDatabase mdb;
	private Context ctx;
	
	public NewsDao(Context ctx)
	{
		this.ctx = ctx;
	}
	
	/**
	 * 修改新闻对象状态
	 * @param newsServerId
	 */
	public void updateNewsStatus(Long newsServerId){
		// The status statement is built by SQLUtil from the server id alone, and the helper is
		// closed whether or not it runs.
		String sql = SQLUtil.getInstance().getUpdateNewsStatus(newsServerId);
		try
		{
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
			mdb.execSQL(sql);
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
	
	/**
	 * 查询新闻最新ID
	 * @return
	 * @throws Exception Long
	 */
	public Long getNewsLastServerId() throws Exception 
	{
		Cursor c = null;
		Long lastId = 0L;
		// Opened outside the try, so a failure to open reaches the caller instead of being
		// printed.
		mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
		String sql = SQLUtil.getInstance().geNewsLastIdSQL();
		try
		{
			c = mdb.rawQuery(sql, null);
			// With no rows, moveToFirst returns false and lastId stays 0, so callers get 0 for an
			// empty table.
			if( c != null && c.moveToFirst() )
			{
				lastId = c.getLong(0);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if( c != null ) c.close();
			DatabaseHelperUtil.getInstance().close();
		}
		return lastId;
	}
	/**
	 * 查询新闻
	 * @return
	 * @throws Exception List<NewsVO>
	 */
	public List<NewsVO> findNews()throws Exception
	{
		Cursor c = null;
		mdb = DatabaseHelperUtil.getInstance().getRSQLiteDatabase(this.ctx);
		String sql = SQLUtil.getInstance().getNewsfindSQL();
		List<NewsVO> data = new ArrayList<NewsVO>();
		try
		{
			c = mdb.rawQuery(sql, null);
			// Columns are read by position, so indexes 0 to 10 must match the order of SQLUtil's
			// select: id, server id, ctime, cuser, title, content, view image, top flag, html
			// path, click count, read flag.
			while(c.moveToNext())
			{
				NewsVO news = new NewsVO();
				news.setId(c.getLong(0));
				news.setServerId(c.getLong(1));
				news.setCtime(c.getString(2));
				news.setCuser(c.getString(3));
				news.setTitle(c.getString(4));
				news.setContent(c.getString(5));
				news.setViewImg(c.getString(6));
				news.setIsTop(c.getInt(7));
				news.setHtmlPath(c.getString(8));
				news.setClickCount(c.getInt(9));
				news.setIsRead(c.getInt(10));
				data.add(news);
			}
			// The finally block still closes the cursor and helper after this return. After an
			// exception the method returns null, while a query with no rows gives an empty list.
			return data;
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
		return null;
	}
	/**
	 * 保存一条新闻信息
	 * @param news
	 * @throws Exception void
	 */
	public void saveNews(NewsVO news) throws Exception {
		try
		{
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
			String sql = SQLUtil.getInstance().getNewsSaveSQL();
			// Deleting by server id before inserting makes a save replace any stored copy; saving
			// server id 7 twice leaves one row.
			String delSql = SQLUtil.getInstance().getNewsDelByIdSQL(news.getServerId());
			mdb.execSQL(delSql);
			// The ten values must follow the placeholder order of SQLUtil's insert; the local id
			// is not bound.
			mdb.execSQL(sql, new Object[]{news.getServerId(), news.getCtime(), news.getCuser(), news.getTitle(), news.getContent(), news.getViewImg(), news.getIsTop(), news.getHtmlPath(), news.getClickCount(), news.getIsRead()});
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
	/**
	 * 删除新闻集合
	 * @throws Exception void
	 */
	public void deleteNewsList()throws Exception 
	{
		mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
		String sql = SQLUtil.getInstance().getNewsDelSQL();
		// There is no try here, so an execSQL failure reaches the caller.
		mdb.execSQL(sql);
		DatabaseHelperUtil.getInstance().close();
	}
	/**
	 * 保存新闻集合
	 * @param newsList
	 * @throws Exception void
	 */
	public void saveNewsList(List<NewsVO> newsList) throws Exception 
	{
		try
		{
			mdb = DatabaseHelperUtil.getInstance().getWSQLiteDatabase(this.ctx);
			String sql = SQLUtil.getInstance().getNewsSaveSQL();
			// One transaction covers the whole list, so if any insert throws, none of the rows are
			// kept. Unlike saveNews, no rows with matching server ids are deleted first.
			mdb.beginTransaction();
			try
			{
				for(NewsVO news : newsList)
				{
					mdb.execSQL(sql, new Object[]{news.getServerId(), news.getCtime(), news.getCuser(), news.getTitle(), news.getContent(), news.getViewImg(), news.getIsTop(), news.getHtmlPath(), news.getClickCount(), news.getIsRead()});
				}
				// This call only runs once every insert has succeeded, and endTransaction commits
				// only if it was reached.
				mdb.setTransactionSuccessful();
			}
			finally
			{
				// 插入出错时也结束事务（回滚），不让事务一直占着数据库锁
				mdb.endTransaction();
			}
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
