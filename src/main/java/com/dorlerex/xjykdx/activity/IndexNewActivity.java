/*
 * Renders a home screen of four sections, a news gallery, an activity list, a group list and a
 * posts gallery, from one /hotinfos JSON response. The last response that passed the check is kept
 * through Setting, so initView draws it at once and then requests a fresh copy. Pull-down repeats
 * the request. Each accepted response is stored and passed to setData, which rebuilds the adapters
 * and the radio-button indicators whose ids match gallery positions modulo the item count.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorlerex.wmh.adapter.ActivityAdapter;
import com.dorlerex.wmh.adapter.GroupAdapter;
import com.dorlerex.wmh.adapter.IndexNewsPageAdapter;
import com.dorlerex.wmh.adapter.IndexPostAdapter;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.views.MListView;
import com.dorlerex.wmh.views.MyGallery;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.ActivityVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.wmh.vo.PostsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexNewActivity extends BaseActivity{

	private Context ctx;
	private RadioGroup pic_selected_btn;
	private TextView news_title_text;
	private MyGallery news_gallery;
	private MListView activity_list;
	private MListView group_list;
	private MyGallery post_gallery;
	private RadioGroup post_selected_btn;
	private HttpUtil httpUtil;
	private MyProgressDialog progressDialog;
	private PullToRefreshScrollView pull_refresh_scrollview;
	
	/**
	 * The gallery lists are kept apart from the adapters so the selection listeners can map
	 * positions back to items; each is replaced only when a response brings a non-empty array.
	 */
	private List<NewsVO> newsData=new ArrayList<NewsVO>();
	private List<ActivityVO> activityData=new ArrayList<ActivityVO>();
	private List<GroupVO> groupData=new ArrayList<GroupVO>();
	private List<PostsVO> postData=new ArrayList<PostsVO>();
	private IndexNewsPageAdapter newsAdapter;
	private ActivityAdapter activityAdapter;
	private GroupAdapter groupAdapter;
	private IndexPostAdapter postAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_index_view);
		ctx=this;
		httpUtil = new HttpUtil(ctx);
		// Must run before initView, which reads the cached index JSON through Setting.
		Setting.setSettings(ctx);
		initView();
		setLinsters();
	
		
	}
	
	private void initView() {
		news_gallery=(MyGallery)findViewById(R.id.news_gallery);
		pic_selected_btn=(RadioGroup)findViewById(R.id.pic_selected_btn);
		news_title_text=(TextView)findViewById(R.id.news_title_text);
		activity_list=(MListView)findViewById(R.id.activity_listview);
		group_list=(MListView)findViewById(R.id.group_listview);
		post_gallery=(MyGallery)findViewById(R.id.post_gallery);
		post_selected_btn=(RadioGroup)findViewById(R.id.post_selected_btn);
		pull_refresh_scrollview=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		// Only pull-down is enabled, which is why onPullUpToRefresh below just closes the refresh
		// state.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		progressDialog=MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);
		String indexInfo=Setting.getIndexInfo();
		// A cached response is drawn first so the sections are filled while the request below
		// runs.
		if(!TextUtils.isEmpty(indexInfo)){
			setData(indexInfo);
		}
		new AsyncDataLoader(loadInfoCallback).execute();
		
	}
	
	private AsyncDataLoader.Callback loadInfoCallback=new AsyncDataLoader.Callback() {
		String result;
		@Override
		public void onStart() {
			// Cleared on each run so a failed request does not leave the previous call's response
			// to be stored and rendered again.
			result=null;
			try {
				result=httpUtil.post("/hotinfos", new JSONObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
		}
		
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Ends the pull-down indicator whether or not the request succeeded.
			pull_refresh_scrollview.onRefreshComplete();
			if(ResultUtil.getInstance().checkResult(result, ctx)){
				// Saved only after passing the check, so the cache holds the last response that
				// passed.
				Setting.putIndexInfo(result);
				setData(result);
			}
		}
	};
	
	public void setData(String result){
		try {
			// All four arrays are read before any view changes, so a missing key throws
			// JSONException and leaves the screen as it was.
			JSONObject dataObj=JsonUtils.getJSONObject("data", result);
			JSONArray newsArray=dataObj.getJSONArray("news");
			JSONArray activityArray=dataObj.getJSONArray("activitys");
			JSONArray groupArray=dataObj.getJSONArray("groups");
			JSONArray postArray=dataObj.getJSONArray("cards");
			List<NewsVO> news=SynchronizationUtil.json2NewsList(newsArray);
			activityData=SynchronizationUtil.json2activityList(activityArray);
			groupData=SynchronizationUtil.json2GroupList(groupArray);
			List<PostsVO> posts=SynchronizationUtil.json2PostList(postArray);
			
			//为空时画廊保留旧适配器，选中监听仍用它的数据
			if(news.size()>0){
				newsData=news;
				news_gallery.setSelection(0);
				addRadioButton(newsData.size(),pic_selected_btn); 
				newsAdapter=new IndexNewsPageAdapter(ctx, newsData);
				news_gallery.setAdapter(newsAdapter);
			}
			// Unlike the galleries, both lists are replaced even when their arrays are empty.
			activityAdapter=new ActivityAdapter(ctx,activityData, 0);
			activity_list.setAdapter(activityAdapter);
			groupAdapter=new GroupAdapter(ctx,groupData, 0);
			group_list.setAdapter(groupAdapter);
			if(posts.size()>0){
				postData=posts;
				post_gallery.setSelection(0);
				addRadioButton(postData.size(),post_selected_btn);
				postAdapter=new IndexPostAdapter(ctx, postData, 0);
				post_gallery.setAdapter(postAdapter);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setLinsters() {
		news_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	// The position is taken modulo the item count: position 7 with 5 items shows the
            	// title of item 2 and checks radio id 2.
            	news_title_text.setText(newsData.get(position%newsData.size()).getTitle());
            	pic_selected_btn.check(position%newsData.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
		post_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	// Uses the same modulo mapping as the news gallery, against the posts list.
            	post_selected_btn.check(position%postData.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new AsyncDataLoader(loadInfoCallback).execute();
			}

		});
		// Pull-down reruns the same loader as the first load, including its progress dialog.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				new AsyncDataLoader(loadInfoCallback).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				pull_refresh_scrollview.onRefreshComplete();
				
			}
			
		});
	}
	
	/**
	 * Builds one indicator per item, with ids 0 to count-1, matching the modulo index the
	 * selection listeners pass to check.
	 */
	private void addRadioButton(int count,RadioGroup group)
    {
        //先清除旧的RadioButton
        group.removeAllViews();
        //再添加新的RadioButton
        for(int i = 0;i < count;i++)
        {
        	RadioButton rb=(RadioButton)LayoutInflater.from(this).
        			inflate(R.layout.radio_btn_view, null);
            // The id doubles as the index that RadioGroup.check selects; for example, a count of 3
            // gives ids 0, 1 and 2.
            rb.setId(i);
            
            group.addView(rb);
        }
    }
	
	
	
}
