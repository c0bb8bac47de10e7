/*
 * Wraps MessageDao so that chat-message reads and writes never throw. Exceptions are printed and
 * become false, or a null list for the message query.
 */
package com.dorlerex.wmh.service;

import android.content.Context;

import com.dorlerex.wmh.im.dao.MessageDao;
import com.dorlerex.wmh.vo.ChatMessageVO;

import java.util.List;

public class MessageService {
	private MessageDao messageDao;
	
	public MessageService(Context ctx)
	{
		messageDao = new MessageDao(ctx);
	}
	
	/**
	 * 获得某个消息组下的聊天记录
	 * @param userskey
	 */
	public List<ChatMessageVO> getMessageList(String userskey)
	{
		// Stays null when the DAO throws, so a failed lookup returns null, not an empty list.
		List<ChatMessageVO> list = null;
		try
		{
			list = messageDao.getMessageList(userskey);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 保存一条聊天记录
	 * @param vo
	 */
	public boolean saveMessage(ChatMessageVO vo)
	{
		try
		{
			// As in the other methods, true only says the save did not throw.
			messageDao.saveMessage(vo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 更新消息未读状态
	 * @param id
	 */
	public boolean updateMessageNoRead(Long id)
	{
		try
		{
			messageDao.updateMessageNoRead(id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
