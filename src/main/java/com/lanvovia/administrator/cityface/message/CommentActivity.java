/*
 * Lists comment messages in a pull-to-refresh XListView, loading them page by page from the server
 * into listMyCommentPrise, which the inner adapter reads directly. send posts the current page
 * with msgType COMMENT, parses the JSON into MyCommentPrise items, appends them, records the page
 * count and switches load-more on or off. onRefresh resets to page 1 and onLoadMore advances the
 * page, and both then call send. Tapping a row looks up its article by id and opens
 * ContentDetailActivity. Tapping an avatar opens the sender's UserContentActivity.
 */
package com.lanvovia.administrator.cityface.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.MyCommentPrise;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.UserContentActivity;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * The adapter has no list of its own and reads the activity's listMyCommentPrise. getCount
     * reports 0 while that list is still null.
     */
    public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listMyCommentPrise==null?0:listMyCommentPrise.size();
		}

		@Override
		public Object getItem(int position) {
			return listMyCommentPrise.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A new row inflates its views once and caches them in a ViewHolder on the view's tag.
			// A recycled row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommentActivity.this).inflate(
						 R.layout.item_my_comment, null);
				holder.head_img = (ImageView) convertView.findViewById(R.id.iv_headimg);
				holder.nickName = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
				holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
				holder.chatDate = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iv_content=(ImageView)convertView.findViewById(R.id.iv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar's tag is rewritten on every bind, so the click handler reads the position
			// of the row currently shown and fetches that sender's id from the list.
			holder.head_img.setTag(position);
			holder.head_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position=(Integer) v.getTag();
					Intent i=new Intent(CommentActivity.this,UserContentActivity.class);
					i.putExtra("uid", listMyCommentPrise.get(position).getSenderId());
					baseStartActivity(i);
				}
			});
			ImageLoadUtil.load_img_head(listMyCommentPrise.get(position).headImgUrl,holder.head_img);
			ImageLoadUtil.load_img_small(listMyCommentPrise.get(position).getArticleUrl(), holder.iv_content);
			holder.nickName.setText(listMyCommentPrise.get(position).getSender());
			holder.tv_content.setText(listMyCommentPrise.get(position).getArticleContent());
			holder.tv_comment.setText(listMyCommentPrise.get(position).getCommentContent());
			holder.chatDate.setText(listMyCommentPrise.get(position).getCreatTime());
			return convertView;
		}

		public final class ViewHolder {
			public ImageView head_img;
			public TextView nickName;
			public TextView tv_comment;
			public TextView tv_content;
			public TextView chatDate;
			public ImageView iv_content;
		}

	}

	private XListView lv_comment;//我的评论表
    private CommentAdapter adapter;
	/**
	 * page is the 1-based page last requested. A pageCount of 0 means no response has arrived yet,
	 * so send skips its end-of-data check until then.
	 */
	private int page = 1;
	private int pageCount = 0;
	private ArrayList<MyCommentPrise> listMyCommentPrise;
	
	@Override
	protected void initData() {
		listMyCommentPrise=new ArrayList<MyCommentPrise>();      
	}

	@Override
	protected void findViewById() {
		setContentView(R.layout.activity_comment);
		lv_comment = (XListView) findViewById(R.id.lv_comment);
		adapter = new CommentAdapter();
		lv_comment.setAdapter(adapter);
		// Load-more starts disabled and is enabled only after a response reports more than one
		// page.
		lv_comment.setPullLoadEnable(false);
		lv_comment.setPullRefreshEnable(true);
		lv_comment.setXListViewListener(this);
	}

	@Override
	protected void initUI() {
		showDialog();
		send();
		((TextView) findViewById(R.id.title_center_text)).setText("评论");
	}

	@Override
	protected void setListener() {
	    lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition, long itemId) {
                // 列表第一项是下拉刷新头部
                int position=itemPosition-1;
				// A row whose articleId is empty shows a toast saying the post was deleted,
				// instead of making a request.
				if(!listMyCommentPrise.get(position).articleId.equals("")){
					send_content_detail(listMyCommentPrise.get(position).articleId);
				}else{
					ToastUtil.show(CommentActivity.this, "此动态已删除");
				}
			}
	    	
	    });
	}
	/**
	 * Fetches one article by its id. On success it opens the first returned Content, passed as a
	 * Parcelable under "key". An empty result only dismisses the dialog.
	 */
	private void send_content_detail(String id){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("entity.id", id);
		showDialog();
		MyhttpClient.post(this, UrlConfig.SERCH_ARTICLE, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try{
						String response = responseInfo.result;
						MyLog.i("动态详情返回", response);
						BaseListModel<Content> result = new Gson().fromJson(response,
								new TypeToken<BaseListModel<Content>>(){}.getType());
						if(result.isSuccess()){
							if(result.getData().size()>0){
								Intent intent=new Intent(CommentActivity.this, ContentDetailActivity.class);
								Bundle mBundle=new Bundle();
							    mBundle.putParcelable("key",result.getData().get(0));
				                intent.putExtras(mBundle);
				                baseStartActivity(intent);
							}		
						}else{
							result.showMsg(CommentActivity.this);
						}
						}catch(JsonSyntaxException e){
			    			// The dialog has already been dismissed, so a parse error only logs.
			    			MyLog.i("json解析错误", e.toString());
			    		}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.show(CommentActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}
				});
		
	}
	private void send(){
		HashMap<String, String> params = new HashMap<String, String>();
		// No request is made once page passes the known total. For example, with pageCount 3,
		// onLoadMore raises page to 4, so this branch shows "no more data" and stops the spinners.
		// page stays at 4.
		if(pageCount>0 && page>pageCount){
			ToastUtil.show(MainActivity.instance, "没有更多数据");
			onLoad();
		}else{
			params.put("entityQuery.paging.page", String.valueOf(page));
			params.put("entity.msgType", "COMMENT");
			MyhttpClient.post(this, UrlConfig.SEND_COMMEND_PRAISE,params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The spinners are stopped first, so they end whatever the parse
							// result.
							onLoad();
							dismissDialog();
							try{
							String response = responseInfo.result;
							MyLog.i("评论列表返回", response);
							BaseListModel<MyCommentPrise> result = new Gson().fromJson(response,
									new TypeToken<BaseListModel<MyCommentPrise>>(){}.getType());
							if(result.isSuccess()){
								// 将返回数据加入列表，并记录总页数
								for(int i=0;i<result.getData().size();i++){
									listMyCommentPrise.add(result.getData().get(i));
									// Each item carries the total page count and the last item's
									// value is kept. An empty page leaves the previous pageCount
									// unchanged.
									pageCount=result.getData().get(i).pageCount;
								}
								
								// This checks the total page count, not the pages remaining. On
								// the last page load-more therefore stays enabled, and the end
								// check at the top of send handles the overrun.
								if(pageCount>1){
									lv_comment.setPullLoadEnable(true);
								}else{
									lv_comment.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
							}else{
							 result.showMsg(CommentActivity.this);
							 // The page number is rolled back so the next load-more asks for the
							 // same page again. For example, page 3 fails and becomes 2, then
							 // onLoadMore requests 3 again. The guard keeps page at 1 or more.
							 if(page>1)page--;
							}
							}catch(JsonSyntaxException e){
				    			MyLog.i("json解析错误", e.toString());
				    			if(page>1)page--;
				    		}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							onLoad();
							// Same rollback as for a server error, so a network failure does not
							// skip a page.
							if(page>1)page--;
							ToastUtil.show(CommentActivity.this,
									getResources().getString(R.string.network_error));
							dismissDialog();
						}
					});
		}
		
	}

	/**
	 * Stops both the refresh header and the load-more footer, because a single response may end
	 * either action. The refresh time label is set to "just now".
	 */
	private void onLoad() {
		lv_comment.stopRefresh();
		lv_comment.stopLoadMore();
		lv_comment.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The list is emptied and redrawn before the request, so the screen stays empty until page
		// 1 arrives or fails.
		listMyCommentPrise.clear();
		adapter.notifyDataSetChanged();
		page=1;
		send();		
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and send rolls it back if the request fails.
		page++;
		send();
	}

}
