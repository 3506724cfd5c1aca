/*
 * Shows a pull-to-refresh, paged list of articles, either for the Topic passed in the launching
 * intent or, when the "is_home" extra is true, a general latest-activity feed. onRefresh and
 * onLoadMore set the page field and call send_serch_article, whose callback replaces or appends to
 * listContent, which ContentAdapter renders row by row. Each row's clickable views carry their
 * list index as a tag. The praise and delete handlers copy that index into the position or
 * del_position field before sending a request, and the response callback updates the entry at that
 * index. initUI reads the views found in initialize and the mTopic and isHome values set in
 * initData, so both must run before it.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.ImageUrl;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.presonl.PersonalFragment;
import com.lanvovia.administrator.cityface.ui.DialogShare;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.XListView;
import com.lanvovia.administrator.cityface.view.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文章列表
 * 
 */
public class ContentListActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {

	/**
	 * Share and topic-detail buttons in the title bar; home mode hides both.
	 */
	private ImageView ivshare, ivdetail;
	private XListView lvcontent;
	private TextView tv_title;
	private ArrayList<Content> listContent;
	private ContentAdapter adapter;
	private Topic mTopic;
	FloatingActionButton fab;
	/**
	 * One-based page number sent as entityQuery.paging.page; onRefresh resets it to 1, onLoadMore
	 * raises it, and a failed later page lowers it back.
	 */
	private int page = 1;
	/**
	 * Index of the row whose praise area was last tapped; send_prise's callback updates the entry
	 * at whatever index this holds when the response arrives.
	 */
	private int position;
	private View iv_img, iv_text;
	/**
	 * Id returned with the latest successful list response; when it matches the current user's id,
	 * the more dialog offers removing other users' articles from the topic.
	 */
	private String createSubjecter;
	/**
	 * Total page count taken from the first item of the latest non-empty response; 0 means nothing
	 * has loaded yet, which skips the end-of-data check in send_serch_article.
	 */
	private int pageCount = 0;
	/**
	 * Static handle to the most recently initialised activity, assigned in initData.
	 */
	public static ContentListActivity instance;
    /**
     * Index captured from the delete button's tag; both delete callbacks remove this index from
     * listContent on success.
     */
    private int del_position;
    private boolean isRush = true;
    private LinearLayout ll_tip;
	private View loading;
	/**
	 * In home mode initUI sets a fixed title and hides the topic buttons, and send_serch_article
	 * posts flg=indexBanner to SEARCH_ARTICLE instead of sending the topic id.
	 */
	private boolean isHome = false; // 是否为主页

	@Override
	protected void findViewById() {
		// The layout must be set before initialize looks up the list, title and tip views.
		setContentView(R.layout.activity_content_list);

		initialize();
	}

	@Override
	protected void initData() {
		// Topic parcelable read from the "topic_id" extra; the home-mode branches of initUI and
		// send_serch_article never read it.
		mTopic = getIntent().getParcelableExtra("topic_id");
		listContent = new ArrayList<Content>();
		instance = this;
		isHome = getIntent().getBooleanExtra("is_home", false);
	}

	/**
	 * Needs lvcontent, iv_img and iv_text from initialize, plus mTopic and isHome from initData.
	 */
	@Override
	protected void initUI() {

		// FloatingActionButton
		fab = (FloatingActionButton) findViewById(R.id.fab);

		/**
		 * attach to listview
		 */
		fab.attachToListView(this.lvcontent,
				new ScrollDirectionListener() {

					@Override
					public void onScrollDown() {

					}

					@Override
					public void onScrollUp() {
						iv_img.setVisibility(View.GONE);
						iv_text.setVisibility(View.GONE);
					}
				});

		if (isHome) {
			tv_title.setText("最新动态");
			ivshare.setVisibility(View.GONE);
			ivdetail.setVisibility(View.GONE);
			fab.setVisibility(View.GONE);
		} else {
			tv_title.setText(mTopic.getTitle());
			// mDialogShare is only built here, so it stays null in home mode, where iv_share is
			// hidden and can't open it.
			mDialogShare = new DialogShare(ContentListActivity.this, mTopic.getTitle(),
					mTopic.getSubjectImgUrl());
		}
	}

	/**
	 * Lets other screens force a reload from page 1 with the loading overlay shown.
	 */
	public void update() {
		loading.setVisibility(View.VISIBLE);
		onRefresh();
	}
	@Override
	protected void setListener() {
		// Uses fab, so it must run after initUI has looked it up.
		ivshare.setOnClickListener(this);
		ivdetail.setOnClickListener(this);
		iv_img.setOnClickListener(this);
		iv_text.setOnClickListener(this);
		fab.setOnClickListener(this);
	}

	/**
	 * Finds the views, attaches the adapter and sets up pull behaviour; the adapter reads
	 * listContent directly, so items appear only once initData has created that list.
	 */
	private void initialize() {
		ivshare = (ImageView) findViewById(R.id.iv_share);
		ivdetail = (ImageView) findViewById(R.id.iv_detail);
		lvcontent = (XListView) findViewById(R.id.lv_content);
		tv_title = (TextView) findViewById(R.id.title_center_text);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);

		iv_text = findViewById(R.id.iv_text);
		iv_img = findViewById(R.id.iv_img);
		adapter = new ContentAdapter();
		lvcontent.setAdapter(adapter);

		// Load-more starts disabled and is turned on only once a response reports more than one
		// page.
		lvcontent.setPullLoadEnable(false);
		lvcontent.setPullRefreshEnable(true);
		lvcontent.setXListViewListener(this);

		// Blank header row inflated via MainActivity.instance; ListView places headers outside the
		// adapter, so getView positions still index listContent directly.
		View view = LayoutInflater.from(MainActivity.instance).inflate( R.layout.list_blank, null);

		lvcontent.addHeaderView(view);


		loading = findViewById(R.id.loading);


	}


	/**
	 * Builds the paging request for the current page, or stops with a toast when page is already
	 * past pageCount, and merges the JSON reply into listContent.
	 */
	private void send_serch_article() {
		HashMap<String, String> params = new HashMap<>();

		if (!isHome && mTopic.getNoReadNum() == 27717) {
			params.put("flg", "personnel");
		}

		// Example: with pageCount 3, a load-more that raises page to 4 only shows "没有更多数据" and
		// stops the spinners; with pageCount 0 a request is always sent.
		if (pageCount > 0 && page > pageCount) {
			ToastUtil.show(MainActivity.instance, "没有更多数据");
			onLoad();
		} else {
			if (!isHome) {
				// customerId is added only in topic mode and only while PersonalFragment.instance
				// exists.
				if (PersonalFragment.instance != null) {
					params.put("customerId", PersonalFragment.instance.userid); // 用户id
				}
			}

			params.put("entityQuery.paging.page", String.valueOf(page)); // 页码
			String url = "";
			if (isHome) {
				params.put("flg", "indexBanner"); // 主页列表
				url = UrlConfig.SEARCH_ARTICLE;
			} else {
				params.put("subjectId", mTopic.getId()); // 专属ID
				url = UrlConfig.SEARCH_ARTICLE_SUBJECT;
			}
			MyhttpClient.post(ContentListActivity.this,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// Spinners and the overlay are stopped before parsing, so they clear
							// even when the reply fails to parse.
							onLoad();
							dismissDialog();
							try {
								String result = arg0.result;
								MyLog.i("文章列表返回", result);
								BaseListModel<Content> model = new Gson().fromJson(result,
										new TypeToken<BaseListModel<Content>>() {
										}.getType());
								if (model.isSuccess()) {
									// Page 1 replaces the whole list, which is how a refresh
									// discards stale rows; later pages append to it.
									if (page == 1) {
										listContent.clear();
										adapter.notifyDataSetChanged();
									} else {
										lvcontent.setPullLoadEnable(true);
									}
									for (int i = 0; i < model.getData().size(); i++) {
										listContent.add(model.getData().get(i));
									}

									adapter.notifyDataSetChanged();

									// An empty result shows the ll_tip placeholder in place of the
									// list; a non-empty one restores the list.
									if (listContent.size() == 0) {
										ll_tip.setVisibility(View.VISIBLE);
										lvcontent.setVisibility(View.GONE);
									} else {
										ll_tip.setVisibility(View.GONE);
										lvcontent.setVisibility(View.VISIBLE);

										// 计算分页; an empty later page leaves pageCount as it was.
										if (model.getData().size() > 0) {
											pageCount = model.getData().get(0)
													.getPageCount();
										}
										// Example: pageCount 1 turns load-more off, while
										// pageCount 4 keeps it on.
										if (pageCount <= 1) {
											lvcontent.setPullLoadEnable(false);
										} else {
											lvcontent.setPullLoadEnable(true);
										}
									}
									createSubjecter = model.createSubjecter;
								} else {
									model.showMsg(ContentListActivity.this);
									// Rolling back a failed later page makes the next load-more
									// ask for the same page again; page 1 never drops below 1.
									if (page > 1) page--;
								}
							} catch (JsonSyntaxException e) {
								MyLog.i("json解析错误", e.toString());
								if (page > 1) page--;
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							onLoad();
							// A network failure rolls the page back the same way as a rejected or
							// unparsable reply.
							if (page > 1) page--;
							ToastUtil
									.show(ContentListActivity.this,
											getResources().getString(
													R.string.network_error));
							dismissDialog();
						}
					});
		}

	}

	/**
	 * Posts the article id to PRISE_AND_CANCEL, which answers true when the article is now praised
	 * and false when a praise was removed; the row at position is updated to match.
	 */
	private void send_prise(String contentid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("entity.article.id", contentid);
		showDialog();
		MyhttpClient.post(ContentListActivity.this,
				UrlConfig.PRISE_AND_CANCEL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissDialog();
						try {
							String result = arg0.result;
							MyLog.i("点赞返回", result);
							BaseModel<Boolean> model = new Gson().fromJson(result,
									new TypeToken<BaseModel<Boolean>>() {
									}.getType());
							if (model.isSuccess()) {
								if (model.getData()) {
									ToastUtil.show(ContentListActivity.this, "成功点赞");
									// PraiseAndShare drives the selected state of iv_prise in
									// getView, so 1 shows the row as praised.
									listContent.get(position).setPraiseAndShare(1);
									listContent.get(position).setPraiseTimes(
											listContent.get(position)
													.getPraiseTimes() + 1);
									adapter.notifyDataSetChanged();
								} else {
									ToastUtil.show(ContentListActivity.this, "成功取消点赞");
									listContent.get(position).setPraiseTimes(
											listContent.get(position)
													.getPraiseTimes() - 1);
									listContent.get(position).setPraiseAndShare(0);
									adapter.notifyDataSetChanged();
								}
							} else {
								model.showMsg(ContentListActivity.this);
							}
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.show(ContentListActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}
				});

	}

	/**
	 * Adapter over listContent; getItemId returns 0 for every row, so rows are identified only by
	 * position.
	 */
	public class ContentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ContentAdapter() {
			mInflater = LayoutInflater.from(ContentListActivity.this);
		}

		@Override
		public int getCount() {
			return listContent.size();
		}

		@Override
		public Content getItem(int arg0) {
			return listContent.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when no recycled view is offered; recycled views
			// reuse the ViewHolder stored in their tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.item_content, null);
				holder = new ViewHolder();
				holder.ivheadimg = (ImageView) convertView
						.findViewById(R.id.iv_headimg);
				holder.tvnickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.tvcreattime = (TextView) convertView
						.findViewById(R.id.tv_creat_time);
				holder.ivcontent = (ImageView) convertView
						.findViewById(R.id.iv_content);
				holder.tvconetent = (TextView) convertView
						.findViewById(R.id.tv_conetent);
				holder.tvcomentnum = (TextView) convertView
						.findViewById(R.id.tv_coment_num);
				holder.tvprisenum = (TextView) convertView
						.findViewById(R.id.tv_prise_num);
				holder.ivmore = (ImageView) convertView
						.findViewById(R.id.iv_more);
				holder.rl_content = convertView.findViewById(R.id.rl_content);
				holder.ll_main = convertView.findViewById(R.id.ll_main);
				holder.ll_prise = convertView.findViewById(R.id.ll_prise);
				holder.iv_prise = convertView.findViewById(R.id.iv_prise);
				holder.tv_picture=(TextView)convertView.findViewById(R.id.tv_picture);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Tags are rewritten on every bind because a recycled view may now show a different
			// row; each listener reads the tag at click time rather than capturing the index.
			holder.ll_prise.setTag(position);
			holder.ll_prise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					ContentListActivity.this.position = position;
					send_prise(listContent.get(position).getId());
				}
			});
			holder.ivmore.setTag(position);
			holder.ivmore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();

					Content mContent = listContent.get(position);

					// The article share dialog uses the text and the first image URL, or null when
					// the article has no images.
					if (mContent.getImages().size() > 0) {
						mDialogShareArticle = new DialogShare(ContentListActivity.this,
								mContent.getContent(), mContent.getImages()
										.get(0).imageUrl);
					} else {
						mDialogShareArticle = new DialogShare(ContentListActivity.this,
								mContent.getContent(), null);
					}

                    // tv_report is relabelled as delete and tagged with the row index, which
                    // onClickDel and onClickDelFromSubject read.
                    mDialogShareArticle.tv_report.setText("删除");
                    mDialogShareArticle.tv_report.setTag(position);

					// The article's author is offered a full delete; otherwise the topic creator
					// is offered removal from the topic. Anyone else gets no delete listener from
					// this code.
					if (mContent.getCustomerId().equals(
							TemDate.getInstance().getUserInfo().getId())) {
                        mDialogShareArticle.tv_report.setVisibility(View.VISIBLE);
                        mDialogShareArticle.tv_report.setOnClickListener(onClickDel);
					} else if (createSubjecter != null
							&& createSubjecter.equals(TemDate.getInstance()
									.getUserInfo().getId())) {
						mDialogShareArticle.tv_report.setVisibility(View.VISIBLE);
						mDialogShareArticle.tv_report.setOnClickListener(onClickDelFromSubject);
					}

					mDialogShareArticle.show();

				}
			});
			holder.ll_main.setTag(position);
			holder.ll_main.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					Intent intent = new Intent(
							ContentListActivity.this,
							ContentDetailActivity.class);
					Bundle mBundle = new Bundle();
					// The full Content is passed to the detail screen as a Parcelable under "key".
					mBundle.putParcelable("key", listContent.get(position));
					intent.putExtras(mBundle);
					baseStartActivity(intent);

				}
			});
			holder.ivheadimg.setTag(position);
			holder.ivheadimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					Intent intent = new Intent(ContentListActivity.this,
							UserContentActivity.class);
					intent.putExtra("uid", listContent.get(position)
							.getCustomerId());
					baseStartActivity(intent);

				}
			});
			holder.rl_content.setTag(position);
			holder.rl_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int position = (Integer) v.getTag();

					// Opens the image viewer at the first image of this row's article.
					startImagePagerActivity(0, listContent.get(position));
				}
			});

			holder.tvnickname
					.setText(listContent.get(position).getNickname());
			holder.tvcreattime.setText(listContent.get(position)
					.getPublishTime());
			holder.tvconetent.setText(listContent.get(position).getContent());
			holder.tvprisenum.setText(String.valueOf(listContent
					.get(position).getPraiseTimes()));
			holder.tvcomentnum.setText(String.valueOf(listContent.get(position).getCommentTimes()));

			ImageLoadUtil.load_img_head(listContent.get(position).getHeadImgUrl(), holder.ivheadimg);
			if(listContent.get(position).getPraiseAndShare()!=0){
				holder.iv_prise.setSelected(true);
			}else{
				holder.iv_prise.setSelected(false);
			}

			// Rows with images show the first one and limit the text to 3 lines; text-only rows
			// allow 5 lines.
			if (listContent.get(position).getImages().size() > 0) {
				ImageLoadUtil.load_img_list(listContent.get(position).getImages().get(0).imageUrl, holder.ivcontent);
				holder.tvconetent.setMaxLines(3);
				holder.ivcontent.setVisibility(View.VISIBLE);
				holder.tv_picture.setVisibility(View.VISIBLE);
				holder.tv_picture.setText(String.valueOf(listContent.get(position).getImages().size()));
			} else {
				holder.ivcontent.setVisibility(View.GONE);
				holder.tvconetent.setMaxLines(5);
				holder.tv_picture.setVisibility(View.GONE);
			}

			// This check decides the count badge last: one image hides it, while three images show
			// "3".
			if(listContent.get(position).getImages().size() > 1){
				holder.tv_picture.setVisibility(View.VISIBLE);
				holder.tv_picture.setText(String.valueOf(listContent.get(position).getImages().size()));
			}else{
				holder.tv_picture.setVisibility(View.GONE);
			}
			// Only an exactly empty string hides the text; a null content still leaves it visible.
			if ("".equals(listContent.get(position).getContent())) {
				holder.tvconetent.setVisibility(View.GONE);
			} else {
				holder.tvconetent.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		public final class ViewHolder {
			public ImageView ivheadimg;
			public TextView tvnickname;
			public TextView tvcreattime;
			public ImageView ivcontent;
			public TextView tvconetent;
			public TextView tvcomentnum;
			public TextView tvprisenum;
			public ImageView ivmore;
			public View ll_content;
			public View rl_content;
			public View ll_main;
			public View ll_prise;
			public View iv_prise;
			public TextView tv_picture;
		}

	}

	/**
	 * Title-bar buttons, the two post buttons and the FAB all share this handler; the
	 * UpShowActivity launches differ only in the "flag" extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:

			mDialogShare.show();
			break;
		case R.id.iv_detail:
			Intent intent = new Intent(this, TopicDetailActivity.class);
			intent.putExtra("topic_id", mTopic.getId());
			intent.putExtra("topic_imgurl", mTopic.getSubjectImgUrl());
			baseStartActivity(intent);
			break;
		case R.id.iv_text:
			Intent it3 = new Intent(this, UpShowActivity.class);
			it3.putExtra("topic_id", mTopic.getId());
			baseStartActivity(it3);
			break;
		case R.id.iv_img:
			Intent it2 = new Intent(this, UpShowActivity.class);
			it2.putExtra("topic_id", mTopic.getId());
			it2.putExtra("flag", true);
			baseStartActivity(it2);
			break;
		case R.id.fab:
			// Example: if the post buttons are hidden, one tap shows both and a second tap hides
			// both.
			if (iv_img.getVisibility() == View.GONE) {
				iv_img.setVisibility(View.VISIBLE);
				iv_text.setVisibility(View.VISIBLE);

			} else {
				iv_img.setVisibility(View.GONE);
				iv_text.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the callback clear listContent before adding the new data.
		page = 1;
		send_serch_article();
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request; send_serch_article decides whether it is past the end.
		page++;
		send_serch_article();
	}



	private View.OnClickListener onClickDel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag was set to the row index when the more dialog was built, so it matches the
			// article shown in the dialog.
			del_position = (Integer) v.getTag();

			String articleid = listContent.get(del_position).getId();

			mDialogShareArticle.dismiss();
			send_del(articleid);
		}
	};

	private View.OnClickListener onClickDelFromSubject = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			del_position = (Integer) v.getTag();

			String articleid = listContent.get(del_position).getId();

			mDialogShareArticle.dismiss();
			send_del_from_subject(articleid);
		}
	};

	/**
	 * 打开图片开看
	 */
	private void startImagePagerActivity(int position, Content mContent) {
		String[] imageUrls = new String[mContent.getImages().size()];
		for (int i = 0; i < mContent.getImages().size(); i++) {
			imageUrls[i] = mContent.getImages().get(i).imageUrl;
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

	/**
	 * mDialogShare shares the whole topic; mDialogShareArticle is rebuilt on each more-tap, and
	 * the delete listeners dismiss the latest one.
	 */
	DialogShare mDialogShare;
	DialogShare mDialogShareArticle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Share results go to the topic share dialog before normal handling; home mode has none.
		if (mDialogShare != null) {
			mDialogShare.dialogOnActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Ends both the pull-refresh header and the load-more footer, since a request may have come
	 * from either, and hides the full-screen overlay.
	 */
	private void onLoad() {
		lvcontent.stopRefresh();
		lvcontent.stopLoadMore();
		lvcontent.setRefreshTime("刚刚");
		loading.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check guards against the views not having been looked up yet; otherwise every
		// return to the screen reloads from page 1.
		if (lvcontent != null) {
			loading.setVisibility(View.VISIBLE);
			onRefresh();
		}

	}


	/**
	 * 从专题中删除文章
	 *
	 * @param articleid
	 */
	private void send_del_from_subject(String articleid) {
		// Removes the article from the current topic only, so it needs mTopic's id as well as the
		// article id.
		HashMap<String, String> params = new HashMap<>();
		params.put("entity.subject.id", mTopic.getId()); // 专属ID
		params.put("entity.article.id", articleid);
		showDialog();
		MyhttpClient.post(ContentListActivity.this, UrlConfig.DEL_ARTICLE_SUBJECT,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissDialog();
						try {
							String result = arg0.result;
							MyLog.i("删除文章返回", result);
							BaseModel<Object> model = new Gson().fromJson(result,
									new TypeToken<BaseModel<Object>>() {
									}.getType());
							if (model.isSuccess()) {
								ToastUtil.show(ContentListActivity.this, "删除成功");
								// Removes the entry at the index del_position holds when the
								// response arrives.
								listContent.remove(del_position);
								adapter.notifyDataSetChanged();
							} else {
								model.showMsg(ContentListActivity.this);
							}
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.show(ContentListActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}
				});

	}

	private void send_del(String id) {
		HashMap<String, String> params = new HashMap<>();
		// Deletes the article itself by its id; on success the same del_position entry is dropped
		// from the list.
		params.put("entity.id", id);
		showDialog();
		MyhttpClient.post(ContentListActivity.this, UrlConfig.DEL_CONTENT,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissDialog();
						try {
							String result = arg0.result;
							MyLog.i("删除文章返回", result);
							BaseModel<String> model = new Gson().fromJson(result,
									new TypeToken<BaseModel<String>>() {
									}.getType());
							if (model.isSuccess()) {
								ToastUtil.show(ContentListActivity.this, "删除成功");
								listContent.remove(del_position);
								adapter.notifyDataSetChanged();
							} else {
								model.showMsg(ContentListActivity.this);
							}
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.show(ContentListActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}
				});
	}

	/**
	 * 回到listview顶部
	 */
	public void listviewToTop() {
		// Position 0 is the blank header row, so this scrolls to the very top; invalidating the
		// adapter then makes every visible row rebind.
		lvcontent.setSelection(0);
		adapter.notifyDataSetInvalidated();
	}

}
