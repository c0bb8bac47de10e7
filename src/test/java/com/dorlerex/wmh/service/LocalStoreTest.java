package com.dorlerex.wmh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlerex.wmh.im.dao.NotifyDao;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.MessageGroupVO;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.wmh.vo.NotifyVO;
import com.dorlerex.wmh.vo.UserVO;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store (wmh.db through SQLUtil's statements) as the app uses it through the services. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private Context ctx;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		logIn("zhangsan");
	}

	private void logIn(String account) {
		UserVO user = new UserVO();
		user.setId(7L);
		user.setAccount(account);
		Setting.setSettings(ctx);
		Setting.putUser(user);
	}

	@Test
	public void messagesAreKeptPerChatAndPerAccount() {
		MessageService service = new MessageService(ctx);
		service.saveMessage(message("u_2", "你好"));
		service.saveMessage(message("u_3", "别处"));
		service.saveMessage(message("u_2", "再见"));

		List<ChatMessageVO> chat = service.getMessageList("u_2");
		assertEquals(2, chat.size());
		ChatMessageVO first = chat.get(0);
		assertEquals(Arrays.asList("你好", "再见"), Arrays.asList(first.getContent(), chat.get(1).getContent()));
		assertEquals(Arrays.<Object>asList(9L, "TEXT", "2024-05-01 10:00:00", "李四", 2L, "S", 3, "top.png", "u_2"),
				Arrays.<Object>asList(first.getServerId(), first.getType(), first.getCreatetime(), first.getCreateuser(),
						first.getCreateuserId(), first.getSendStatus(), first.getLength(), first.getTopImg(), first.getUsersKey()));

		service.updateMessageNoRead(first.getId());
		chat = service.getMessageList("u_2");
		assertEquals(Arrays.asList("Y", "N"), Arrays.asList(chat.get(0).getReadStatus(), chat.get(1).getReadStatus()));

		logIn("lisi");
		assertTrue(new MessageService(ctx).getMessageList("u_2").isEmpty());
	}

	@Test
	public void conversationsCountUnreadAndGoAway() {
		MessageGroupService service = new MessageGroupService(ctx);
		service.saveFromMessageGroup(group("M", 2L, "第一条"));
		service.saveFromMessageGroup(group("M", 2L, "第二条"));
		service.saveFromMessageGroup(group("M", 3L, "另一个人"));
		service.saveMessageGroup(group("N", 50L, "系统通知"));

		List<MessageGroupVO> chats = service.getMessageGroupList("M");
		assertEquals(2, chats.size());
		assertEquals(3L, (long) chats.get(0).getServerId());
		MessageGroupVO two = chats.get(1);
		assertEquals(Arrays.<Object>asList(2L, "第二条", 2, "李四", "top.png", "2024-05-01 10:00:00"),
				Arrays.<Object>asList(two.getServerId(), two.getContent(), two.getNoread(), two.getTitle(), two.getTopImg(), two.getCtime()));
		assertEquals(3, service.getMessageGroupList(null).size());

		service.saveToMessageGroup(group("M", 2L, "我回复了"));
		two = service.getMessageGroupList("M").get(0);
		assertEquals(Arrays.<Object>asList(2L, "我回复了", 0), Arrays.<Object>asList(two.getServerId(), two.getContent(), two.getNoread()));

		service.updateMessageGroupNoread(3L, 5);
		MessageGroupVO update = group("M", 3L, "改过的");
		update.setCtime("2024-05-02 08:00:00");
		service.updateMessageGroup(update);
		MessageGroupVO three = service.getMessageGroupList("M").get(1);
		assertEquals(Arrays.<Object>asList(3L, "改过的", 5, "2024-05-02 08:00:00"),
				Arrays.<Object>asList(three.getServerId(), three.getContent(), three.getNoread(), three.getCtime()));

		service.deleteMessageGroupById(2L);
		assertEquals(1, service.getMessageGroupList("M").size());
		logIn("lisi");
		assertTrue(new MessageGroupService(ctx).getMessageGroupList(null).isEmpty());
	}

	@Test
	public void newsAreSavedOncePerServerIdAndMarkedRead() {
		NewsService service = new NewsService(ctx);
		assertEquals(0L, (long) service.getNewsLastServerId());
		service.saveNewsList(Arrays.asList(news(12L, "旧标题"), news(11L, "十一")));
		service.saveNews(news(12L, "新标题"));
		service.saveNews(news(13L, "十三"));

		List<NewsVO> list = service.findNewsList();
		assertEquals(Arrays.asList(13L, 12L, 11L), Arrays.asList(list.get(0).getServerId(), list.get(1).getServerId(), list.get(2).getServerId()));
		NewsVO n = list.get(1);
		assertEquals(Arrays.<Object>asList("新标题", "正文", "2024-05-01 10:00:00", "admin", "v.png", 1, "news/12.html", 40, 0),
				Arrays.<Object>asList(n.getTitle(), n.getContent(), n.getCtime(), n.getCuser(), n.getViewImg(), n.getIsTop(), n.getHtmlPath(),
						n.getClickCount(), n.getIsRead()));
		assertEquals(11L, (long) service.getNewsLastServerId());

		service.updateNewsStatus(12L);
		list = service.findNewsList();
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(list.get(0).getIsRead(), list.get(1).getIsRead(), list.get(2).getIsRead()));

		assertTrue(service.deleteNewsList());
		assertTrue(service.findNewsList().isEmpty());
		assertEquals(0L, (long) service.getNewsLastServerId());
	}

	@Test
	public void noticesAreListedFoundAndDeletedPerAccount() {
		NotifyService service = new NotifyService(ctx);
		service.saveNotify(notice(5L, "停水通知"));
		service.saveNotify(notice(6L, "停电通知"));

		List<NotifyVO> list = service.getNotifyList();
		assertEquals(Arrays.asList(6L, 5L), Arrays.asList(list.get(0).getId(), list.get(1).getId()));
		NotifyVO n = service.getNotifyById(5L);
		assertEquals(Arrays.<Object>asList(5L, "停水通知", "内容", "notice/5.html", "2024-05-01 10:00:00", "物业", 0),
				Arrays.<Object>asList(n.getId(), n.getTitle(), n.getContent(), n.getHtmlPath(), n.getCtime(), n.getCuser(), n.getIsRead()));
		new NotifyDao(ctx).updateNotifyIsRead(5L, "zhangsan");
		assertEquals(Arrays.asList(1, 0), Arrays.asList(service.getNotifyById(5L).getIsRead(), service.getNotifyById(6L).getIsRead()));

		service.deleteNotifyById(5L);
		assertNull(service.getNotifyById(5L));
		assertEquals(1, service.getNotifyList().size());
		logIn("lisi");
		assertNull(new NotifyService(ctx).getNotifyById(6L));
	}

	private static ChatMessageVO message(String usersKey, String content) {
		ChatMessageVO vo = new ChatMessageVO();
		vo.setServerId(9L);
		vo.setType("TEXT");
		vo.setCreatetime("2024-05-01 10:00:00");
		vo.setCreateuser("李四");
		vo.setCreateuserId(2L);
		vo.setReadStatus("N");
		vo.setSendStatus("S");
		vo.setContent(content);
		vo.setLength(3);
		vo.setTopImg("top.png");
		vo.setUsersKey(usersKey);
		return vo;
	}

	private static MessageGroupVO group(String type, Long serverId, String content) {
		MessageGroupVO vo = new MessageGroupVO();
		vo.setType(type);
		vo.setServerId(serverId);
		vo.setTitle("李四");
		vo.setContent(content);
		vo.setCtime("2024-05-01 10:00:00");
		vo.setTopImg("top.png");
		vo.setNoread(1);
		return vo;
	}

	private static NewsVO news(Long serverId, String title) {
		NewsVO vo = new NewsVO();
		vo.setServerId(serverId);
		vo.setTitle(title);
		vo.setContent("正文");
		vo.setCtime("2024-05-01 10:00:00");
		vo.setCuser("admin");
		vo.setViewImg("v.png");
		vo.setIsTop(1);
		vo.setHtmlPath("news/" + serverId + ".html");
		vo.setClickCount(40);
		return vo;
	}

	private static NotifyVO notice(Long id, String title) {
		NotifyVO vo = new NotifyVO();
		vo.setId(id);
		vo.setTitle(title);
		vo.setContent("内容");
		vo.setHtmlPath("notice/" + id + ".html");
		vo.setCtime("2024-05-01 10:00:00");
		vo.setCuser("物业");
		return vo;
	}
}
