/*
 * Thin service over MessageGroupDao that saves, updates, deletes and lists message groups. Each
 * method passes its arguments straight to one DAO call and catches any Exception. Write methods
 * turn the outcome into a boolean, and the list query returns whatever the DAO yields. Failures
 * are printed as stack traces and never rethrown.
 */
package com.dorlerex.wmh.service;

import android.content.Context;

import com.dorlerex.wmh.im.dao.MessageGroupDao;
import com.dorlerex.wmh.vo.MessageGroupVO;

import java.util.List;

public class MessageGroupService {
	/**
	 * Built once from the constructor's Context and shared by every method of this service.
	 */
	private MessageGroupDao messageGroupDao;
	
	public MessageGroupService(Context ctx)
	{
		messageGroupDao = new MessageGroupDao(ctx);
	}
	/**
	 * 保存发送出去的消息组
	 * @param vo
	 * @return
	 */
	public boolean saveFromMessageGroup(MessageGroupVO vo)
	{
		// The boolean only reflects whether the DAO call threw: true means it returned normally,
		// and false means an Exception was caught and printed. Every save, delete and update
		// method below follows the same pattern.
		try
		{
			messageGroupDao.saveFromMessageGroup(vo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 保存接收的消息组
	 * @param vo
	 * @return
	 */
	public boolean saveToMessageGroup(MessageGroupVO vo)
	{
		try
		{
			messageGroupDao.saveToMessageGroup(vo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 删除消息组
	 * @param messagegroupId
	 * @return
	 */
	public boolean deleteMessageGroupById(Long messagegroupId){
		try
		{
			messageGroupDao.deleteMessageGroupById(messagegroupId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 保存消息组
	 * @param vo
	 * @return
	 */
	public boolean saveMessageGroup(MessageGroupVO vo)
	{
		try
		{
			messageGroupDao.saveMessageGroup(vo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 修改消息组未读数
	 * @param id
	 * @param messageCount
	 * @return
	 */
	public boolean updateMessageGroupNoread(Long id, int messageCount)
	{
		try
		{
			messageGroupDao.updateMessageGroupNoread(id, messageCount);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 修改消息组
	 * @param vo
	 * @return
	 */
	public boolean updateMessageGroup(MessageGroupVO vo)
	{
		try
		{
			messageGroupDao.updateMessageGroup(vo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 获得消息组列表
	 * @param type
	 * @return
	 */
	public List<MessageGroupVO> getMessageGroupList(String type)
	{
		// Starting at null means a failed query returns null rather than an empty list, so callers
		// must check for null.
		List<MessageGroupVO> list = null;
		try
		{
			list = messageGroupDao.findMessageGroup(type);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
}
