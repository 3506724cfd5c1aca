/*
 * Shows the topics of one banner set in a list. The set id comes from the launching intent, and
 * one POST fetches that set's topics. The parsed rows are appended to listTopic, and the inner
 * adapter draws them from that same list. Tapping a row copies its fields into a Topic and opens
 * ContentListActivity with it. initUI needs findViewById to have run first, since it attaches the
 * adapter to lv_topic.
 */
package com.lanvovia.administrator.cityface.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.MyTopic;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommentBannerActivity extends BaseActivity {

    /**
     * Backing list shared by the response handler, which only appends to it, and the adapter,
     * which reads it by position.
     */
    private ArrayList<MyTopic> listTopic;
    private ListView lv_topic;
    private int page = 1;
    private int pageCount = 0;
    private String id;
    private TopicAdapter topicAdapter;

    @Override
    protected void initData() {
        listTopic = new ArrayList<>();
        // The set id is sent as the only request parameter with no check here, so a missing extra
        // leaves it null.
        id = getIntent().getStringExtra("topic_id");

    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_recomment_banner);

        lv_topic = (ListView) findViewById(R.id.lv_topic);
    }

    @Override
    protected void initUI() {

        // The adapter is attached before the request goes out, so the later notifyDataSetChanged
        // has a list view to refresh.
        topicAdapter = new TopicAdapter(this);
        lv_topic.setAdapter(topicAdapter);
        ((TextView) findViewById(R.id.title_center_text)).setText("摄影");
        send_serch_banner_subjects();
    }

    @Override
    protected void setListener() {
    }


    private void send_serch_banner_subjects() {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity.bannerSet.id", id);
        // The dialog opened here is dismissed first thing in both callbacks, so a parse error on
        // the success path still closes it.
        showDialog();
        MyhttpClient.post(this, UrlConfig.SERCH_BANNER_SUBJECTS, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    String data = responseInfo.result;
                    MyLog.i("推荐banner列表返回", data);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // MyTopic elements rather than plain maps.
                    BaseListModel<MyTopic> result = gson.fromJson(data, new TypeToken<BaseListModel<MyTopic>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        // Rows are appended rather than replacing what is there: with 3 rows shown
                        // and 2 returned, the list holds 5.
                        for (int i = 0; i < result.getData().size(); i++) {
                            listTopic.add(result.getData().get(i));
                        }
                        // Notified once after the loop, so the list redraws one time per response.
                        topicAdapter.notifyDataSetChanged();
                    } else {
                        result.showMsg(RecommentBannerActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(RecommentBannerActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }


    /**
     * Declared as an inner class so it can read listTopic and start activities through the outer
     * activity.
     */
    public class TopicAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TopicAdapter(Context mContext) {
            this.mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return listTopic.size();
        }


        @Override
        public MyTopic getItem(int position) {
            return listTopic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A new row is inflated only when no recycled view is passed in. Its child views are
            // looked up once and kept in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_topic, null);
                mHolder = new ViewHolder();
                mHolder.ivcover = (ImageView) convertView.findViewById(R.id.iv_cover);
                mHolder.tvtopicname = (TextView) convertView.findViewById(R.id.tv_topic_name);
                mHolder.tvcontentnum = (TextView) convertView.findViewById(R.id.tv_content_num);
                mHolder.ll_main = convertView.findViewById(R.id.ll_main);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The current position is written to the tag on every bind, and the click handler
            // reads it back. A view first shown for row 0 and reused for row 12 therefore opens
            // row 12.
            mHolder.ll_main.setTag(position);
            mHolder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecommentBannerActivity.this, ContentListActivity.class);
                    int i = (int) v.getTag();
                    // The row's MyTopic fields are copied into a Topic, which is passed as a
                    // Parcelable under the key "topic_id". That is the same key this activity
                    // reads as a string.
                    Topic mTopic = new Topic();
                    mTopic.setId(listTopic.get(i).getId());
                    mTopic.setTitle(listTopic.get(i).getTitle());
                    mTopic.setCustomer(listTopic.get(i).getCustomer());
                    mTopic.setNoReadNum(27717);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("topic_id", mTopic);
                    intent.putExtras(mBundle);
                    baseStartActivity(intent);
                }
            });
            mHolder.tvtopicname.setText(listTopic.get(position).getTitle());
            mHolder.tvcontentnum.setText("已发布" + listTopic.get(position).getArticles() + "条动态");
            // The cover is loaded on every bind, so a recycled view does not keep the previous
            // row's image.
            ImageLoadUtil.load_img_big(listTopic.get(position).getSubjectImgUrl(), mHolder.ivcover);

            return convertView;
        }


        /**
         * Holds the four child views so that later binds skip the findViewById lookups.
         */
        public final class ViewHolder {
            private TextView tvcontentnum;
            private TextView tvtopicname;
            private ImageView ivcover;
            private View ll_main;
        }
    }

}
