/*
 * Shows a paged list of users who liked a topic, fetched from the server by the topic id passed in
 * the intent. initData reads the id, findViewById wires an XListView to an adapter backed by
 * listPriser, and initUI fires the first request. Pull-to-refresh resets to page 1 and clears the
 * list, while load-more advances page before requesting. send_priser rolls page back on a
 * rejected, unparsable or failed response so the next attempt retries the same page, and pageCount
 * from the response stops further requests once page passes it. Tapping an avatar opens that
 * user's content screen.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Priser;
import com.lanvovia.administrator.cityface.ui.DialogShare;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 点赞者列表
 * 
 */
public class PriserListActivity extends BaseActivity implements XListView.IXListViewListener {

	private ArrayList<Priser> listPriser;
	private XListView lv_follower;
	/**
	 * One-based page number of the next request.
	 */
	private int page = 1;
	/**
	 * Stays 0 until a successful response with at least one item sets it, and while 0 send_priser
	 * does no upper-bound check.
	 */
	private int pageCount = 0;
	private PriserAdapter adapter;
	private String id;

	@Override
	protected void initData() {
		this.listPriser = new ArrayList<Priser>();
		id = getIntent().getStringExtra("topic_id");
	}

	@Override
	protected void findViewById() {
		this.setContentView(R.layout.activity_followers_list);
		lv_follower = (XListView) this.findViewById(R.id.lv_follower);
		lv_follower.setPullLoadEnable(true);
		lv_follower.setPullRefreshEnable(true);
		adapter = new PriserAdapter();
		lv_follower.setAdapter(adapter);
		lv_follower.setXListViewListener(this);
	}

	@Override
	protected void initUI() {
		((TextView) this.findViewById(R.id.title_center_text)).setText("赞");
		showDialog();
		send_priser();
	}

	@Override
	protected void setListener() {
	}

	private void send_priser() {
		HashMap<String, String> params = new HashMap<String, String>();
		// With pageCount 3 and page advanced to 4 by onLoadMore, this shows a toast and stops the
		// spinners without sending a request.
		if (pageCount > 0) {
			if (page > pageCount) {
				ToastUtil.show(MainActivity.instance, "没有更多数据");
				onLoad();
				return;
			}
		}
		params.put("entityQuery.paging.page", String.valueOf(page));
		params.put("articleId", id);

		MyhttpClient.post(this, UrlConfig.SEARCH_PRISER, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Spinners and the dialog are stopped before parsing, so they end even when the
				// JSON fails to parse.
				onLoad();
				dismissDialog();
				try {
					String result = responseInfo.result;
					MyLog.i("点赞者列表返回", result);
					Type type = new TypeToken<BaseListModel<Priser>>() {
					}.getType();
					BaseListModel<Priser> baseModel = new Gson().fromJson(result, type);
					if (baseModel.isSuccess()) {
						for (int i = 0; i < baseModel.getData().size(); i++) {
							listPriser.add(baseModel.getData().get(i));
							// Every item carries the total page count, and the last item's value
							// wins; an empty data list leaves the previous pageCount unchanged.
							pageCount = baseModel.getData().get(i).getPageCount();
						}
						adapter.notifyDataSetChanged();
					} else {
						baseModel.showMsg(PriserListActivity.this);
						// Undoes the increment made by onLoadMore so the same page is retried;
						// page never drops below 1.
						if (page > 1) page--;
					}
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
					if (page > 1) page--;
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				onLoad();
				// Same rollback as for a rejected response, so a network failure does not skip a
				// page.
				if (page > 1) page--;
				ToastUtil.show(PriserListActivity.this, PriserListActivity.this.getResources().getString(R.string.network_error));
				dismissDialog();
			}
		});

	}

	private void onLoad() {
		lv_follower.stopRefresh();
		lv_follower.stopLoadMore();
		lv_follower.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		// The list is emptied and redrawn before the request because onSuccess only appends, so
		// the old rows would otherwise remain above page 1.
		listPriser.clear();
		adapter.notifyDataSetChanged();
		send_priser();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so send_priser checks the page about to be
		// fetched.
		this.page++;
		send_priser();
	}

	public class PriserAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(PriserListActivity.this);
		DialogShare mDialogShare;

		@Override
		public int getCount() {
			return listPriser.size();
		}

		@Override
		public Priser getItem(int position) {
			return listPriser.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so nothing here relies on stable item ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder mHolder;
			// Rows are inflated once and their child views cached in a ViewHolder tag, then reused
			// when the list recycles convertView.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_follower, null);
				mHolder = new ViewHolder();
				mHolder.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
				mHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// The click handler reads the position from this tag at click time, so a recycled row
			// opens the user it currently shows rather than the one it was first bound to.
			mHolder.iv_headimg.setTag(position);
			mHolder.iv_headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Intent intent = new Intent(PriserListActivity.this, UserContentActivity.class);
					intent.putExtra("uid", listPriser.get(position).getCustomerId());
					baseStartActivity(intent);
				}
			});
			ImageLoadUtil.load_img_head(listPriser.get(position).getPraiseImgUrl(), mHolder.iv_headimg);
			mHolder.tv_nickname.setText(listPriser.get(position).getNickname());
			mHolder.tv_content.setText(listPriser.get(position).getContent());
			return convertView;
		}

		public final class ViewHolder {
			public ImageView iv_headimg;
			public TextView tv_nickname, tv_content;
		}
	}
}
