/*
 * Shows the home screen: a pull-to-refresh list of topics, headed by a blank spacer row and a
 * banner slideshow, where each topic row shows up to eight article thumbnails. A pull, an
 * automatic refresh shortly after the view is built, or a tap on the logo all lead to
 * send_serch_topic. That request fills the shared topic list, gives the banner URLs to the
 * slideshow and redraws the adapter. Tapping a topic opens its content list. Tapping a thumbnail
 * first fetches that article by id and then opens its detail screen. Pull-to-refresh is allowed
 * only while the list rests at its top, which the scroll listener records in isRush.
 */
package com.lanvovia.administrator.cityface.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseFragment;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.LocalDisplay;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.SlideShowView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment of the home tab; it handles clicks on the logo and the add-topic icon itself, and
 * leaves row clicks to listeners inside TopicAdapter.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

	// 下拉刷新
	protected PtrFrameLayout mPtrFrameLayout;
	private TextView tv_more;
	private TextView tvcity;// 城市
	private ImageView ivaddtopic;
	private ListView lv_topic;// 主题列表
	/**
	 * Static, so the topics belong to the class rather than to one fragment and outlive a
	 * recreated view; the adapter reads it directly and the refresh callback rewrites it in place.
	 */
	private static ArrayList<Topic> listTopic = new ArrayList<Topic>();
	private TopicAdapter adapter;
	SlideShowView slideshowView;
	/**
	 * Set in initData so other classes can reach the live fragment, for example to call rushData
	 * or listDown.
	 */
	public static HomeFragment instance;
	public Handler mHandler;
	/**
	 * Returned by checkCanDoRefresh, so a pull starts a refresh only when this is true; it starts
	 * true so the first pull works before any scroll.
	 */
	private boolean isRush = true;
	private boolean isFirst = true;

	/**
	 * The order matters: initialize binds the views and adds the list headers, initUI then sets
	 * the adapter on that list, and setListener needs ivaddtopic and lv_topic to be bound already.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		// Skips all setup if the fragment is not attached, since the setup calls getResources and
		// getActivity.
		if (isAdded()) {
			initialize(v);
			initData();
			initUI();
			setListener();
		}
		return v;
	}

	@Override
	protected void findViewById(View v) {// 通过view找控件

	}

	@Override
	protected void initData() {// 初始化一些数据
		instance = this;
	}

	@Override
	protected void initUI() {// 初始化界面初始状态
		// Set after the headers are added in initialize, because older ListView versions refuse
		// addHeaderView once an adapter is set.
		adapter = new TopicAdapter();
		lv_topic.setAdapter(adapter);
	}

	@Override
	protected void setListener() {// 设置监听
		ivaddtopic.setOnClickListener(this);
		lv_topic.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state can re-enable refresh; scrolling or flinging always clears
				// isRush, so a drag that starts mid-scroll is not taken as a pull.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (lv_topic.getLastVisiblePosition() == lv_topic.getCount() - 1) {
					}
					// 判断滚动到顶部
					if (lv_topic.getFirstVisiblePosition() == 0) {
						// First visible position 0 is the blank spacer header, so refresh is
						// allowed only when the list is fully scrolled back to its top.
						isRush = true;
					} else {
						isRush = false;
					}
					break;

				default:
					isRush = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initialize(View view) {
		tvcity = (TextView) view.findViewById(R.id.tv_city);
		ivaddtopic = (ImageView) view.findViewById(R.id.iv_add_topic);
		lv_topic = (ListView) view.findViewById(R.id.lv_topic);
		view.findViewById(R.id.iv_logo).setOnClickListener(this);
		// Adds two header rows, the blank spacer and then the banner view, so adapter rows begin
		// at list position 2.
		lv_topic.addHeaderView(LayoutInflater.from(MainActivity.instance)
				.inflate(R.layout.list_blank, null));
		lv_topic.addHeaderView(getheadView());

		mPtrFrameLayout = (PtrFrameLayout) view
				.findViewById(R.id.material_style_ptr_frame);
		// material design header view
		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, LocalDisplay.dp2px(15), 0,
				LocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);

		// Keeps the loading header visible for at least one second even if the reply comes sooner,
		// then closes it over half a second; pinned content stays still while the header slides
		// over it.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setDurationToCloseHeader(500);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPinContent(true);
		// Starts the first load 200 ms after setup through autoRefresh, which goes through
		// onRefreshBegin and so sends the topic request.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh();
			}
		}, 200);

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View headerlv) {
				return isRush;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Each refresh, whether pulled, automatic or from rushData, sends a new topic
				// search; the header stays open until refreshComplete is called in one of its
				// callbacks.
				send_serch_topic();
			}
		});

	}

	/*
	 * 获取头部视图
	 */
	private View getheadView() {
		// Inflates the banner header; tapping the slideshow opens the content list with is_home
		// set to true rather than a particular topic.
		View view = LayoutInflater.from(MainActivity.instance).inflate(
				R.layout.home_list_head, null);
		slideshowView = (SlideShowView) view.findViewById(R.id.slideshowView);
		slideshowView.setonclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.instance,
						ContentListActivity.class);
				intent.putExtra("is_home", true);
				MainActivity.instance.baseStartActivity(intent);
			}
		});
		return view;
	}

	/*
	 * 获取查看更多
	 */
	private View getfootView() {
		View view = LayoutInflater.from(MainActivity.instance).inflate(
				R.layout.home_list_foot, null);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logo:
			// A tap on the logo reloads the home topics through the same refresh path as a pull.
			rushData();
			break;
		case R.id.iv_add_topic:
			// Only logged-in users reach the topic guide screen; anyone else is shown the
			// activity's dialog instead.
			if (TemDate.isLogin()) {
				MainActivity.instance.baseStartActivity(new Intent(
						MainActivity.instance, TopicGuideActivity.class));
			} else {
				MainActivity.instance.mDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 搜索主题
	 */
	private void send_serch_topic() {
		// The home search sends no parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		MyhttpClient.post(MainActivity.instance, UrlConfig.SEARCH_HOME_TOPIC,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (isAdded()) {
							// Closes the refresh header before parsing, so it closes even when
							// parsing fails or the server reports an error.
							mPtrFrameLayout.refreshComplete();
							try {
								String response = responseInfo.result;
								MyLog.i("首页主题列表返回", response);
								BaseListModel<Topic> result = new Gson().fromJson(
										response,
										new TypeToken<BaseListModel<Topic>>() {
										}.getType());
								if (result.isSuccess()) {
									// Clears the list first, so each successful refresh replaces
									// the topics rather than adding to them.
									listTopic.clear();
									for (int i = 0; i < result.getData().size(); i++) {
										listTopic.add(result.getData().get(i));
									}
									// Collects only the banner image URLs, in server order; for
									// example, three banners give a three-element array for the
									// slideshow.
									String[] data = new String[result.banner
											.size()];
									for (int i = 0; i < result.banner.size(); i++) {
										data[i] = result.banner.get(i)
												.getBannerImgUrl();
									}
									slideshowView.GetListImg(data);
									adapter.notifyDataSetChanged();
									// Hands the server's indexTotal to the activity, which uses it
									// for its home count.
									MainActivity.instance.setHomeNum(result.indexTotal);
								} else {
									// On a reply flagged as failed, the list, banner and count
									// stay as they were, and the model shows its own message.
									result.showMsg(MainActivity.instance);
								}

							} catch (JsonSyntaxException e) {
								MyLog.i("json解析错误", e.toString());
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isAdded()) {
							ToastUtil.show(MainActivity.instance,
									getResources().getString(
											R.string.network_error));
							mPtrFrameLayout.refreshComplete();
						}

					}
				});
	}

	/*
	 * 获得动态详情
	 */
	private void send_content_detail(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the article id under the key entity.id.
		params.put("entity.id", id);
		// Shows the activity's progress dialog; both the success callback and the failure callback
		// dismiss it.
		MainActivity.instance.showDialog();
		MyhttpClient.post(MainActivity.instance, UrlConfig.SERCH_ARTICLE,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MainActivity.instance.dismissDialog();
						try {
							String response = responseInfo.result;
							MyLog.i("动态详情返回", response);
							BaseListModel<Content> result = new Gson().fromJson(
									response,
									new TypeToken<BaseListModel<Content>>() {
									}.getType());
							if (result.isSuccess()) {
								// Opens the detail screen only when at least one article came
								// back, and passes just the first one, parcelled under key; an
								// empty list does nothing.
								if (result.getData().size() > 0) {
									Intent intent = new Intent(
											MainActivity.instance,
											ContentDetailActivity.class);
									Bundle mBundle = new Bundle();
									mBundle.putParcelable("key", result
											.getData().get(0));
									intent.putExtras(mBundle);
									MainActivity.instance
											.baseStartActivity(intent);
								}

							} else {
								result.showMsg(MainActivity.instance);
							}

						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Uses the activity's resources rather than the fragment's, so this
						// callback does not depend on the fragment still being attached.
						ToastUtil.show(MainActivity.instance, MainActivity.instance.getResources()
								.getString(R.string.network_error));
						MainActivity.instance.dismissDialog();
					}
				});
	}

	public void rushData() {
		// Shows the refresh header and starts a reload, the same as a pull; this method is public
		// so code outside the fragment can trigger it through instance.
		mPtrFrameLayout.autoRefresh();
	}

	/**
	 * Builds topic rows from the static listTopic; positions here exclude the list headers, so
	 * they index listTopic directly.
	 */
	public class TopicAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TopicAdapter() {
			mInflater = LayoutInflater.from(MainActivity.instance);
		}

		@Override
		public int getCount() {
			// The count comes straight from the shared list, so notifyDataSetChanged must follow
			// any change to listTopic.
			return listTopic.size();
		}

		@Override
		public Topic getItem(int position) {
			return listTopic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public TopicAdapter(LayoutInflater mInflater) {
			this.mInflater = mInflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and caches its views in a ViewHolder stored as the
			// row's tag; a recycled row takes its holder back from that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_home_topic, null);
				holder = new ViewHolder();
				holder.tvtitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvnum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.ivtopicimg = (ImageView) convertView
						.findViewById(R.id.iv_topic_img);
				holder.fl_num = convertView.findViewById(R.id.fl_num);
				holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				holder.ll_topic = convertView.findViewById(R.id.ll_topic);
				holder.iv_content_img_0 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_0);
				holder.iv_content_img_1 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_1);
				holder.iv_content_img_2 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_2);
				holder.iv_content_img_3 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_3);
				holder.iv_content_img_4 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_4);
				holder.iv_content_img_5 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_5);
				holder.iv_content_img_6 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_6);
				holder.iv_content_img_7 = (ImageView) convertView
						.findViewById(R.id.iv_content_img_7);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Stores the adapter position on the clickable views, which topicOnclick later reads
			// back as an Integer.
			holder.tvtitle.setTag(position);
			holder.ivtopicimg.setTag(position);
			holder.ll_topic.setTag(position);
			holder.tv_tip.setTag(position);

			holder.ll_topic.setOnClickListener(topicOnclick);
			holder.tvtitle.setOnClickListener(topicOnclick);
			holder.tv_tip.setOnClickListener(topicOnclick);

			// The eight thumbnail containers are looked up again on every bind and are not cached
			// with the other views.
			holder.ll_content_0 = convertView.findViewById(R.id.ll_content_0);
			holder.ll_content_1 = convertView.findViewById(R.id.ll_content_1);
			holder.ll_content_2 = convertView.findViewById(R.id.ll_content_2);
			holder.ll_content_3 = convertView.findViewById(R.id.ll_content_3);
			holder.ll_content_4 = convertView.findViewById(R.id.ll_content_4);
			holder.ll_content_5 = convertView.findViewById(R.id.ll_content_5);
			holder.ll_content_6 = convertView.findViewById(R.id.ll_content_6);
			holder.ll_content_7 = convertView.findViewById(R.id.ll_content_7);
			// 设置tag
			for (int k = 0; k < listTopic.get(position).getArticleImages()
					.size(); k++) {
				// Tags each thumbnail container with the article id that contentOnclick will
				// request; the switch covers only indices 0 to 7, so a ninth or later image gets
				// no slot.
				switch (k) {
				case 0:
					holder.ll_content_0.setTag(listTopic.get(position)
							.getArticleImages().get(0).getArticleId());
					break;
				case 1:
					holder.ll_content_1.setTag(listTopic.get(position)
							.getArticleImages().get(1).getArticleId());
					break;
				case 2:
					holder.ll_content_2.setTag(listTopic.get(position)
							.getArticleImages().get(2).getArticleId());
					break;
				case 3:
					holder.ll_content_3.setTag(listTopic.get(position)
							.getArticleImages().get(3).getArticleId());
					break;
				case 4:
					holder.ll_content_4.setTag(listTopic.get(position)
							.getArticleImages().get(4).getArticleId());
					break;
				case 5:
					holder.ll_content_5.setTag(listTopic.get(position)
							.getArticleImages().get(5).getArticleId());
					break;
				case 6:
					holder.ll_content_6.setTag(listTopic.get(position)
							.getArticleImages().get(6).getArticleId());
					break;
				case 7:
					holder.ll_content_7.setTag(listTopic.get(position)
							.getArticleImages().get(7).getArticleId());
					break;
				default:
					break;
				}
			}

			// All eight containers share one listener, which works out which article to load from
			// each view's tag.
			holder.ll_content_0.setOnClickListener(contentOnclick);
			holder.ll_content_1.setOnClickListener(contentOnclick);
			holder.ll_content_2.setOnClickListener(contentOnclick);
			holder.ll_content_3.setOnClickListener(contentOnclick);
			holder.ll_content_4.setOnClickListener(contentOnclick);
			holder.ll_content_5.setOnClickListener(contentOnclick);
			holder.ll_content_6.setOnClickListener(contentOnclick);
			holder.ll_content_7.setOnClickListener(contentOnclick);

			holder.tvtitle.setText(listTopic.get(position).getTitle());
			holder.tvnum.setText(listTopic.get(position).getNoReadNum() + "");
			// The unread badge is hidden at zero; for example, 150 unread hides nothing and shows
			// N+, and 42 shows 42.
			if (listTopic.get(position).getNoReadNum() == 0) {
				holder.fl_num.setVisibility(View.GONE);
			} else {
				holder.fl_num.setVisibility(View.VISIBLE);
			}

			if (listTopic.get(position).getNoReadNum() > 99) {
				holder.tvnum.setText("N+");
			}
			// Hides all eight slots first, so a recycled row does not keep thumbnails from the
			// topic it showed before; the loop below turns back on only the slots in use.
			holder.ll_content_0.setVisibility(View.GONE);
			holder.ll_content_1.setVisibility(View.GONE);
			holder.ll_content_2.setVisibility(View.GONE);
			holder.ll_content_3.setVisibility(View.GONE);
			holder.ll_content_4.setVisibility(View.GONE);
			holder.ll_content_5.setVisibility(View.GONE);
			holder.ll_content_6.setVisibility(View.GONE);
			holder.ll_content_7.setVisibility(View.GONE);

			// A topic with a null or empty cover URL gets the bundled default cover, which is
			// loaded at the large size.
			if (listTopic.get(position).getSubjectImgUrl() == null
					|| listTopic.get(position).getSubjectImgUrl().equals("")) {
				ImageLoadUtil.load_img_big("drawable://" + R.mipmap.topic_default_cover, holder.ivtopicimg);
			} else {
				ImageLoadUtil.load_img_small(listTopic.get(position)
						.getSubjectImgUrl(), holder.ivtopicimg);
			}

			// The tip is hidden for 1 to 6 images; with none it shows the content tip, and with 7
			// or more it shows see more, so a topic with 7 images shows both the thumbnails and
			// the tip.
			if (listTopic.get(position).getArticleImages().size() > 0
					&& listTopic.get(position).getArticleImages().size() < 7) {
				holder.tv_tip.setVisibility(View.GONE);
			} else {
				holder.tv_tip.setVisibility(View.VISIBLE);
				if (listTopic.get(position).getArticleImages().size() == 0) {
					holder.tv_tip.setText(getResources().getString(
							R.string.content_tip));
				}
				if (listTopic.get(position).getArticleImages().size() >= 7) {
					holder.tv_tip.setText(getResources().getString(
							R.string.see_more));
				}

			}
			// Shows and loads one slot per article image in order; as with the tags, only indices
			// 0 to 7 have a slot.
			for (int j = 0; j < listTopic.get(position).getArticleImages()
					.size(); j++) {
				switch (j) {
				case 0:
					holder.ll_content_0.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(),
							holder.iv_content_img_0);
					break;
				case 1:
					holder.ll_content_1.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_1);
					break;
				case 2:
					holder.ll_content_2.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_2);
					break;
				case 3:
					holder.ll_content_3.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_3);
					break;
				case 4:
					holder.ll_content_4.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_4);
					break;
				case 5:
					holder.ll_content_5.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_5);
					break;
				case 6:
					holder.ll_content_6.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_6);
					break;
				case 7:
					holder.ll_content_7.setVisibility(View.VISIBLE);
					ImageLoadUtil.load_img_small(listTopic.get(position)
							.getArticleImages().get(j).getArticleImgUrl(), holder.iv_content_img_7);
					break;
				default:
					break;
				}
			}

			return convertView;
		}

		private OnClickListener contentOnclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the article id set during getView; the cast expects that id to be a
				// String.
				String id = (String) v.getTag();
				send_content_detail(id);
			}
		};
		private OnClickListener topicOnclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position comes from the tag set in getView, and it picks the Topic that is
				// parcelled under topic_id for the content list screen.
				int position = (Integer) v.getTag();
				Intent intent = new Intent(MainActivity.instance,
						ContentListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("topic_id", listTopic.get(position));
				intent.putExtras(mBundle);
				MainActivity.instance.baseStartActivity(intent);
			}
		};

		/**
		 * Caches the row's view lookups so a recycled row does not search its layout again; the
		 * eight content fields are refreshed on each bind.
		 */
		public final class ViewHolder {
			public TextView tvtitle;// 标题
			public TextView tvnum;// 未读数
			public ImageView ivtopicimg;// 图标
			public TextView tv_tip;
			public View ll_topic;
			public View fl_num;
			public View ll_content_0;
			public View ll_content_1;
			public View ll_content_2;
			public View ll_content_3;
			public View ll_content_4;
			public View ll_content_5;
			public View ll_content_6;
			public View ll_content_7;
			public ImageView iv_content_img_0;// 内容图标
			public ImageView iv_content_img_1;// 内容图标
			public ImageView iv_content_img_2;// 内容图标
			public ImageView iv_content_img_3;// 内容图标
			public ImageView iv_content_img_4;// 内容图标
			public ImageView iv_content_img_5;// 内容图标
			public ImageView iv_content_img_6;// 内容图标
			public ImageView iv_content_img_7;// 内容图标
		}
	}

	public void listDown() {
		// Scrolls to the last row; getCount includes the two header rows, so this is the final
		// list row.
		lv_topic.setSelection(lv_topic.getCount() - 1);
	}

}
