/*
 * Central screen navigation for the app. Each method builds an explicit Intent for one Activity
 * class, puts its arguments into a Bundle under fixed string keys, and starts the screen from the
 * caller's Context. The target screen must read the same key with the same type, so renaming a key
 * here without changing the receiver leaves that screen without its argument. Value objects go in
 * through putSerializable, so the started screen gets a deserialized copy, not the caller's
 * instance. goMainPageActivity is the one method that branches: it reads the stored user through
 * Setting and opens either the own-profile screen or another user's page. Callers reach the
 * methods through one lazily created shared instance.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.CommentVO;
import com.dorlerex.wmh.vo.FriendVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.wmh.vo.PlateVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.wmh.vo.ShopVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.wmh.vo.VersionVO;
import com.dorlerex.xjykdx.activity.ActivityDetailActivity;
import com.dorlerex.xjykdx.activity.ActivityPubActivity;
import com.dorlerex.xjykdx.activity.AttentionFansActivity;
import com.dorlerex.xjykdx.activity.BordApplyActivity;
import com.dorlerex.xjykdx.activity.BusinessActivity;
import com.dorlerex.xjykdx.activity.ChatActivity;
import com.dorlerex.xjykdx.activity.CommentDetailActivity;
import com.dorlerex.xjykdx.activity.CommentWebActivity;
import com.dorlerex.xjykdx.activity.CustomerServiceActivity;
import com.dorlerex.xjykdx.activity.FindJobActivity;
import com.dorlerex.xjykdx.activity.FindPwdActivity;
import com.dorlerex.xjykdx.activity.GroupChatActivity;
import com.dorlerex.xjykdx.activity.GroupDetailActivity;
import com.dorlerex.xjykdx.activity.GroupManagerApplyActivity;
import com.dorlerex.xjykdx.activity.GroupMemberActivity;
import com.dorlerex.xjykdx.activity.GroupMessageSetActivity;
import com.dorlerex.xjykdx.activity.HomeActivity;
import com.dorlerex.xjykdx.activity.ImageZoomDialog;
import com.dorlerex.xjykdx.activity.InfoDetailActivity;
import com.dorlerex.xjykdx.activity.InformationActivity;
import com.dorlerex.xjykdx.activity.LoginRegisterActivity;
import com.dorlerex.xjykdx.activity.MailListActivity;
import com.dorlerex.xjykdx.activity.MainPageActivity;
import com.dorlerex.xjykdx.activity.MainPageDetailActivity;
import com.dorlerex.xjykdx.activity.MessageGroupActivity;
import com.dorlerex.xjykdx.activity.MovieListActivity;
import com.dorlerex.xjykdx.activity.MsgRemindMainActivity;
import com.dorlerex.xjykdx.activity.MyInfoActivity;
import com.dorlerex.xjykdx.activity.MyShopDetailActivity;
import com.dorlerex.xjykdx.activity.MyShopListActivity;
import com.dorlerex.xjykdx.activity.NewsDetailActivity;
import com.dorlerex.xjykdx.activity.NotifyDetailActivity;
import com.dorlerex.xjykdx.activity.PlateMsgSetActivity;
import com.dorlerex.xjykdx.activity.PostsActivity;
import com.dorlerex.xjykdx.activity.PostsDetailActivity;
import com.dorlerex.xjykdx.activity.PostsPubActivity;
import com.dorlerex.xjykdx.activity.ScoreRuleActivity;
import com.dorlerex.xjykdx.activity.ShopDetailActivity;
import com.dorlerex.xjykdx.activity.ShopExchangeActivity;
import com.dorlerex.xjykdx.activity.ShopListActivity;
import com.dorlerex.xjykdx.activity.ShowPhotoActivity;
import com.dorlerex.xjykdx.activity.UpdatePwdActivity;
import com.dorlerex.xjykdx.activity.UpdateVersionActivity;
import com.dorlerex.xjykdx.activity.WaiMaiActivity;
import com.dorlerex.xjykdx.activity.WriteMailActivity;

import java.io.Serializable;
import java.util.List;

/**
 * The class holds no state apart from the shared instance. Every method returns as soon as the
 * launch is requested. Because startActivity is used rather than startActivityForResult, no result
 * ever comes back to the caller.
 */
public class WindowsUtil {
	/**
	 * Stays null until the first getInstance call creates it, then the same object is returned for
	 * the life of the process.
	 */
	private static WindowsUtil windowsUtil;

	/**
	 * The lock makes the null check and the creation one step, so two threads racing on first use
	 * cannot each build an instance. The lock is still taken on every later call.
	 */
	public static synchronized WindowsUtil getInstance() {
		if (windowsUtil == null)
			windowsUtil = new WindowsUtil();
		return windowsUtil;
	}
	
	/**
	 * 关注与粉丝页面
	 * 
	 * @param ctx
	 */
	public void goAttentionFansActivity(Context ctx) {
		Intent i = new Intent(ctx, AttentionFansActivity.class);
		// Neither this method nor any other here adds FLAG_ACTIVITY_NEW_TASK, so ctx should be an
		// Activity. Android needs that flag to start an activity from an application or service
		// context.
		ctx.startActivity(i);
	}
	
	
	
	/**
	 * 创建群管理申请
	 * 
	 * @param ctx
	 */
	public void goGroupManagerApplyActivity(Context ctx, GroupVO vo) {
		Intent i = new Intent(ctx, GroupManagerApplyActivity.class);
		Bundle bundle = new Bundle();
		// The key "group" is also used by goGroupDetailActivity and goGroupChatActivity. All three
		// receivers read a GroupVO under this name.
		bundle.putSerializable("group", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}
	
	/**
	 * 版务申请（声望）
	 * 
	 * @param ctx
	 */
	public void goBordApplyActivity(Context ctx, PlateVO vo) {
		Intent i = new Intent(ctx, BordApplyActivity.class);
		Bundle bundle = new Bundle();
		// The key "plate" is shared with goPostsPubActivity and goPostsActivity, each carrying a
		// PlateVO.
		bundle.putSerializable("plate", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 论坛消息设置
	 * 
	 * @param ctx
	 */
	public void goPlateMsgSetActivity(Context ctx) {
		Intent i = new Intent(ctx, PlateMsgSetActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 系统消息设置、好友申请
	 * 
	 * @param ctx
	 */
	public void goMsgRemindMainActivity(Context ctx) {
		Intent i = new Intent(ctx, MsgRemindMainActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 找回密码
	 * 
	 * @param ctx
	 */
	public void goFindPwdActivity(Context ctx) {
		Intent i = new Intent(ctx, FindPwdActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 市内电影
	 * 
	 * @param ctx
	 */
	public void goMovieListActivity(Context ctx, String title) {
		Intent i = new Intent(ctx, MovieListActivity.class);
		Bundle bundle = new Bundle();
		// The title is passed through unchanged under "title", the same key used by the findJob,
		// information, commentWeb, messageGroup and customerService launches.
		bundle.putString("title", title);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 招聘求职
	 * 
	 * @param ctx
	 */
	public void goFindJobActivity(Context ctx, String title) {
		Intent i = new Intent(ctx, FindJobActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 资讯界面
	 * 
	 * @param ctx
	 */
	public void goInformationActivity(Context ctx, String title, String type) {
		Intent i = new Intent(ctx, InformationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		// The type string is forwarded as given, with no check. A null title or type is stored as
		// a null entry, and the receiver's getString returns null for it.
		bundle.putString("type", type);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 商家简介页面
	 * 
	 * @param ctx
	 */
	public void goBusinessActivity(Context ctx) {
		Intent i = new Intent(ctx, BusinessActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * ，创建邮件
	 * 
	 * @param ctx
	 */
	public void goWriteMailActivity(Context ctx) {
		Intent i = new Intent(ctx, WriteMailActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * ，发件人，收件人箱列表
	 * 
	 * @param ctx
	 */
	public void goMailListActivity(Context ctx) {
		Intent i = new Intent(ctx, MailListActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * ，外卖
	 * 
	 * @param ctx
	 */
	public void goWaiMaiActivity(Context ctx) {
		Intent i = new Intent(ctx, WaiMaiActivity.class);
		ctx.startActivity(i);
	}

	/***
	 * 群消息设置
	 * 
	 * @param ctx
	 */
	public void goGroupMessageSetActivity(Context ctx) {
		Intent i = new Intent(ctx, GroupMessageSetActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 资讯详情
	 * 
	 * @param ctx
	 * @param htmlPath
	 * @param title
	 */
	public void goCommentWebActivity(Context ctx, String htmlPath, String title) {
		Intent i = new Intent(ctx, CommentWebActivity.class);
		Bundle bundle = new Bundle();
		// The receiver gets the page location under "htmlPath" and the heading under "title". Both
		// are plain strings with no check here.
		bundle.putString("htmlPath", htmlPath);
		bundle.putString("title", title);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 积分规则
	 */
	public void goScoreRuleActivity(Context ctx) {
		Intent i = new Intent(ctx, ScoreRuleActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 修改密码
	 */
	public void goUpdatePwdActivity(Context ctx) {
		Intent i = new Intent(ctx, UpdatePwdActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 我的店铺
	 */
	public void goMyShopListActivity(Context ctx) {
		Intent i = new Intent(ctx, MyShopListActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 版本更新
	 * 
	 * @param ctx
	 */
	public void goUpdateVersionActivity(Context ctx, VersionVO vo) {
		Intent i = new Intent(ctx, UpdateVersionActivity.class);
		Bundle bundle = new Bundle();
		// The VersionVO is serialized under "version" for the update screen to read.
		bundle.putSerializable("version", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 我的店铺详情
	 * 
	 * @param shop
	 */
	public void goMyShopDetailActivity(Context ctx, ShopVO shop) {
		Intent i = new Intent(ctx, MyShopDetailActivity.class);
		Bundle bundle = new Bundle();
		// The key "shop" carries a ShopVO to three different screens: goMyShopDetailActivity,
		// goShopExchangeActivity and goShopDetailActivity.
		bundle.putSerializable("shop", shop);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 扫码兑换
	 * 
	 * @param shop
	 */
	public void goShopExchangeActivity(Context ctx, ShopVO shop) {
		Intent i = new Intent(ctx, ShopExchangeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 商家详情
	 * 
	 * @param shop
	 */
	public void goShopDetailActivity(Context ctx, ShopVO shop) {
		Intent i = new Intent(ctx, ShopDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 商家列表
	 * 
	 * @param ctx
	 */
	public void goShopListActivity(Context ctx) {
		Intent i = new Intent(ctx, ShopListActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 消息主界面(教务通知，系统消息)
	 * 
	 * @param ctx
	 * @param title
	 */
	public void goMessageGroupActivity(Context ctx, String title, String type) {
		Intent i = new Intent(ctx, MessageGroupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		// Same two keys as goInformationActivity, "title" and "type", but sent to
		// MessageGroupActivity.
		bundle.putString("type", type);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 跳转至消息界面
	 * 
	 * @param ctx
	 */
	public void goChatActivity(Context ctx, Long userId, String username,
			String topImg) {
		Intent i = new Intent(ctx, ChatActivity.class);
		Bundle bundle = new Bundle();
		// putLong takes a primitive long, so userId is unboxed here. A null userId throws
		// NullPointerException before any screen starts.
		bundle.putLong("userId", userId);
		bundle.putString("username", username);
		bundle.putString("topImg", topImg);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 通知详情
	 * 
	 * @param ctx
	 */
	public void goNotifyDetailActivity(Context ctx, Long serverId) {
		Intent i = new Intent(ctx, NotifyDetailActivity.class);
		Bundle bundle = new Bundle();
		// serverId is unboxed the same way, so it must be non-null. It is stored as a long under
		// "serverId".
		bundle.putLong("serverId", serverId);
		i.putExtras(bundle);
		ctx.startActivity(i);

	}

	/**
	 * 跳转主界面详情
	 * 
	 * @param cxt
	 */
	public void goMainPageDetailActivity(Context cxt, String type, Long id,
			boolean flag) {
		Intent i = new Intent(cxt, MainPageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		// The id parameter is stored under "userId", not "id", so MainPageDetailActivity must read
		// "userId". Passing null throws on unboxing.
		bundle.putLong("userId", id);
		bundle.putBoolean("flag", flag);
		i.putExtras(bundle);
		cxt.startActivity(i);
	}

	/***
	 * 主界面
	 * 
	 * @param ctx
	 */
	public void goMainPageActivity(Context ctx, String topImg, String username,
			String sex, Long userId) {
		// setSettings(ctx) runs before getUser(), so the user read on the next line comes after
		// Setting has been prepared from this context.
		Setting.setSettings(ctx);
		UserVO user = Setting.getUser();
		Intent i = null;
		// Example: if the stored user's id is 42 and userId is 42, MyInfoActivity opens with no
		// extras. If userId is 7, or no user is stored, MainPageActivity opens with userId 7 and
		// the profile fields. Comparing longValue() values means two distinct Long objects holding
		// the same number still match. When a user is stored, both userId and that user's id must
		// be non-null.
		if (user != null && userId.longValue() == user.getId().longValue()) {
			 i = new Intent(ctx, MyInfoActivity.class);	
		} else {
			i = new Intent(ctx, MainPageActivity.class);
			Bundle bundle = new Bundle();
			// The other user's page gets all four profile values. The own-profile branch sends
			// none, so that screen must get its data elsewhere.
			bundle.putString("topImg", topImg);
			bundle.putString("username", username);
			bundle.putString("sex", sex);
			bundle.putLong("userId", userId);
			i.putExtras(bundle);

		}
		ctx.startActivity(i);

	}

	/***
	 * 群成员
	 * 
	 * @param ctx
	 */
	public void goGroupMemberActivity(Context ctx, List<FriendVO> data,
			boolean flag, String name) {
		Intent i = new Intent(ctx, GroupMemberActivity.class);
		Bundle bundle = new Bundle();
		// The cast needs a List implementation that is Serializable, such as ArrayList. Any other
		// kind throws ClassCastException here, before the screen starts.
		bundle.putSerializable("data", (Serializable) data);
		// flag is stored as a boolean, and name under "name", next to the member list under
		// "data".
		bundle.putBoolean("flag", flag);
		bundle.putString("name", name);
		i.putExtras(bundle);
		ctx.startActivity(i);

	}

	/**
	 * 我要参与活动
	 * 
	 * @param ctx
	 */
	public void goActivityDetailActivity(Context ctx, ActivityVO vo) {
		Intent i = new Intent(ctx, ActivityDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("activity", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 商家查看我要参与的活动
	 * 
	 * @param ctx
	 */
	public void goActivityPubActivity(Context ctx) {
		Intent i = new Intent(ctx, ActivityPubActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * call 投诉建议
	 * 
	 * @param ctx
	 */
	public void goCustomerServiceActivity(Context ctx, String title) {
		Intent i = new Intent(ctx, CustomerServiceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 群详情界面
	 * 
	 * @param ctx
	 */
	public void goGroupDetailActivity(Context ctx, GroupVO vo) {
		Intent i = new Intent(ctx, GroupDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("group", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 跳转帖子评论详情
	 * 
	 * @param ctx
	 */
	public void goCommentDetailActivity(Context ctx, PostsVO vo, CommentVO comment){
		Intent i = new Intent(ctx, CommentDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("post", vo);
		// The comment screen receives both the parent post under "post", the same key
		// goPostsDetailActivity uses, and the selected comment under "comment".
		bundle.putSerializable("comment", comment);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}
	/**
	 * 跳转至畅聊界面
	 * 
	 * @param ctx
	 */
	public void goGroupChatActivity(Context ctx, GroupVO vo) {
		Intent i = new Intent(ctx, GroupChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("group", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 跳转至帖子详情
	 * 
	 * @param ctx
	 */
	public void goPostsDetailActivity(Context ctx, PostsVO vo) {
		Intent i = new Intent(ctx, PostsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("post", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 发布帖子
	 * 
	 * @param ctx
	 */
	public void goPostsPubActivity(Context ctx, PlateVO vo) {
		Intent i = new Intent(ctx, PostsPubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("plate", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 帖子预览界面
	 * 
	 * @param ctx
	 */
	public void goPostsActivity(Context ctx, PlateVO vo) {
		Intent i = new Intent(ctx, PostsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("plate", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 跳转到查看图片(多张查看)
	 * 
	 * @param context
	 */
	public void goShowPhotoActivity(Context context, String[] path, String type) {
		Intent i = new Intent(context, ShowPhotoActivity.class);
		Bundle bundle = new Bundle();
		// The whole array goes under "paths" and the type string under "img_type". A null array is
		// stored as a null entry.
		bundle.putStringArray("paths", path);
		bundle.putString("img_type", type);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	/**
	 * 新闻详情
	 * 
	 * @param ctx
	 */
	public void goNewsDetailActivity(Context ctx, NewsVO vo) {
		Intent i = new Intent(ctx, NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("news", vo);
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	public void showImageZoomDialog(Context context, String imgUrl) {
		Intent intent = new Intent(context, ImageZoomDialog.class);
		// putExtra on the Intent has the same effect as filling a Bundle and calling putExtras.
		// The image location is read back under "img_url".
		intent.putExtra("img_url", imgUrl);
		context.startActivity(intent);
	}

	/**
	 * 商家页面
	 * 
	 * @param ctx
	 */
	public void goInfoDetailActivity(Context ctx) {
		Intent i = new Intent(ctx, InfoDetailActivity.class);
		ctx.startActivity(i);
	}

	/**
	 * 登录页面
	 * 
	 * @param ctx
	 */
	public void goLoginActivity(Context ctx) {
		Intent i = new Intent(ctx, LoginRegisterActivity.class);
		Bundle bundle = new Bundle();
		// The flag is stored as the String "false", not a boolean, so the receiver must read it
		// with getString. This extra is the only difference from goLoginRegisterActivity, which
		// opens the same screen.
		bundle.putString("flag", "false");
		i.putExtras(bundle);
		ctx.startActivity(i);
	}

	/**
	 * 注册登录页面
	 * 
	 * @param ctx
	 */
	public void goLoginRegisterActivity(Context ctx) {
		Intent i = new Intent(ctx, LoginRegisterActivity.class);
		// The same LoginRegisterActivity is opened with no extras, so a getString("flag") there
		// returns null. This is how the receiver tells this entry apart from goLoginActivity.
		ctx.startActivity(i);
	}

	/***
	 * 主界面
	 * 
	 * @param cxt
	 */
	public void goMainActivity(Context cxt) {
		// No intent flags such as FLAG_ACTIVITY_CLEAR_TOP are added. Whether an existing
		// HomeActivity is reused or a new one is stacked on top depends on its declared launch
		// mode.
		Intent i = new Intent(cxt, HomeActivity.class);
		cxt.startActivity(i);

	}
}
