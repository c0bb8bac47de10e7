/*
 * Wraps NotifyDao for callers and turns failures into return values: lookups give null, and writes
 * report success as a boolean. Each service holds one DAO and therefore one user key.
 */
package com.dorlerex.wmh.service;

import android.content.Context;

import com.dorlerex.wmh.im.dao.NotifyDao;
import com.dorlerex.wmh.vo.NotifyVO;

import java.util.List;

public class NotifyService {
	private NotifyDao notifyDao;
	
	public NotifyService(Context ctx)
	{
		// The DAO reads the user account once here, so this service keeps that key for as long as
		// it lives.
		notifyDao = new NotifyDao(ctx);
	}
	
	/**
	 * 获得某个消息
	 * @return
	 */
	public NotifyVO getNotifyById(Long id)
	{
		NotifyVO vo = null;
		try
		{
			vo = notifyDao.getNotifyById(id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return vo;
	}
	
	/**
	 * 删除消息
	 * @param id
	 * @return
	 */
	public boolean deleteNotifyById(Long id)
	{
		try
		{
			notifyDao.deleteNotifyById(id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// False only if the DAO call itself throws. NotifyDao already catches and prints the
			// exceptions raised by its delete.
			return false;
		}
		return true;
	}
	
	/**
	 * 保存消息
	 * @param notify
	 * @return
	 */
	public boolean saveNotify(NotifyVO notify)
	{
		try
		{
			notifyDao.saveNotify(notify);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 获得消息推送列表
	 * @return
	 */
	public List<NotifyVO> getNotifyList()
	{
		List<NotifyVO> list = null;
		try
		{
			list = notifyDao.findNotify();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
}
