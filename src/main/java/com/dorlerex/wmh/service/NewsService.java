/*
 * Service over NewsDao for locally stored news: the newest stored server ID, saving, status
 * changes, clearing and listing. Every DAO exception is caught; write methods report it as false
 * and reads fall back to a default.
 */
package com.dorlerex.wmh.service;

import android.content.Context;

import com.dorlerex.wmh.im.dao.NewsDao;
import com.dorlerex.wmh.vo.NewsVO;

import java.util.ArrayList;
import java.util.List;

public class NewsService {
	private NewsDao newsDao;
	public NewsService(Context ctx)
	{
		newsDao = new NewsDao(ctx);
	}
	/**
	 * 查询新闻最新ID
	 * @return
	 */
	public Long getNewsLastServerId()
	{
		// 0L survives only if the DAO throws; any value the DAO returns, null included, replaces
		// it.
		Long lastId = 0L;
		try
		{
			lastId = newsDao.getNewsLastServerId();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return lastId;
	}
	/**
	 * 修改新闻对象状态
	 * @param newsServerId
	 */
	public boolean updateNewsStatus(Long newsServerId){
		try
		{
			newsDao.updateNewsStatus(newsServerId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 保存新闻
	 * @param news
	 * @return
	 */
	public boolean saveNews(NewsVO news)
	{
		try
		{
			newsDao.saveNews(news);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 保存新闻集合
	 * @param nowsList
	 * @return
	 */
	public boolean saveNewsList(List<NewsVO> nowsList)
	{
		try
		{
			newsDao.saveNewsList(nowsList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 删除新闻
	 * @return
	 */
	public boolean deleteNewsList()
	{
		try
		{
			newsDao.deleteNewsList();
		}
		catch(Exception e)
		{
			// Unlike the other methods, this catch prints no stack trace, so a failed delete
			// leaves no log output.
			return false;
		}
		return true;
	}
	/**
	 * 查询所有新闻
	 * @return
	 */
	public List<NewsVO> findNewsList()
	{
		try
		{
			return newsDao.findNews();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get an empty list instead of null.
		return new ArrayList<NewsVO>();
	}
}
