/*
 * Fetches a list of the most-praised images and shows each one, with its date text, in a list
 * view; the first item's date also sets the page title. Tapping an item fetches that item's
 * article by id and, when the reply holds at least one, opens the detail screen with the first.
 * Both requests show the loading dialog and close it in either callback. The response handler, the
 * item click listener and the adapter share listMaxImage, and the adapter reads it directly.
 */
package com.lanvovia.administrator.cityface.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.MaxImage;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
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

public class MouthMaxActivity extends BaseActivity {

    private ListView lv_mouth;
    /**
     * Null until the first successful reply; the list view gets an adapter only after this is
     * assigned.
     */
    private ArrayList<MaxImage> listMaxImage;
    private TextView title;

    @Override
    protected void initData() {
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_mouth_max);
        lv_mouth= (ListView) findViewById(R.id.lv_mouth);

    }

    @Override
    protected void initUI() {
        title = (TextView)findViewById(R.id.title_center_text);
        // The request is asynchronous, so the default title set next shows until a successful
        // reply replaces it.
        send();

        title.setText("城市脸谱");
    }

    @Override
    protected void setListener() {
        lv_mouth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                send_content_detail(listMaxImage.get(position).getArticleId());
            }
        });
    }
    private void send(){
        HashMap<String,String> params=new HashMap<>();
        showDialog();
        MyhttpClient.post(this, UrlConfig.MAX_IMG_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try{
                    String string=responseInfo.result;
                    MyLog.i("一个月最大点赞图片返回",string);
                    BaseListModel<MaxImage> result= new Gson().fromJson(string, new TypeToken<BaseListModel<MaxImage>>() {}.getType());
                    if(result.isSuccess()==true){
                        // A new adapter is made on each successful reply; it reads the field, not
                        // a copy.
                        listMaxImage=result.getData();
                        MouthAdpater adpater=new MouthAdpater();
                        lv_mouth.setAdapter(adpater);
                        adpater.notifyDataSetChanged();
                        if(listMaxImage.size()>0){
                             // The date text of the first item is split on literal dots, with the
                             // pattern escaped because split takes a regex. The first part goes
                             // before 年 and the second before 月, so the text needs at least one
                             // dot or arr[1] throws.
                             String[] arr=( listMaxImage.get(0).getEveryday()).split("\\.");
                            title.setText(arr[0]+"年"+arr[1]+"月脸谱");
                        }

                    }else{
                        result.showMsg(MouthMaxActivity.this);
                    }
                }catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                    // A reply that is not valid JSON shows the same message as a network failure.
                    ToastUtil.show(MouthMaxActivity.this,getResources().getString(R.string.network_error));
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.show(MouthMaxActivity.this,getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }
    /**
     * Sends the article id; the reply is parsed as a list of Content, and only its first entry is
     * used.
     */
    private void send_content_detail(String id){
        HashMap<String,String> params=new HashMap<>();
        params.put("entity.id",id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.SERCH_ARTICLE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try{
                    String string=responseInfo.result;
                    MyLog.i("动态详情返回",string);
                    BaseListModel<Content> result= new Gson().fromJson(string, new TypeToken<BaseListModel<Content>>() {}.getType());
                    if(result.isSuccess()==true){
                        // An empty result opens nothing and shows nothing.
                        if (result.getData().size() > 0){
                            Intent intent = new Intent(MouthMaxActivity.this,ContentDetailActivity.class);
                            Bundle mBundle=new Bundle();
                            mBundle.putParcelable("key",result.getData().get(0));
                            intent.putExtras(mBundle);
                            baseStartActivity(intent);
                        }

                    }else{
                        result.showMsg(MouthMaxActivity.this);
                    }
                }catch (JsonSyntaxException e) {
                    // Here a parse error is only logged, unlike the list request, which also shows
                    // a toast.
                    MyLog.i("json解析错误", e.toString());
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.show(MouthMaxActivity.this,getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }
    /**
     * An inner class, so it can read listMaxImage of the enclosing activity; count and items
     * follow whatever list that field holds at call time.
     */
    public class MouthAdpater extends BaseAdapter{

        private LayoutInflater mInflater = LayoutInflater.from(MouthMaxActivity.this);
        @Override
        public int getCount() {
            return listMaxImage.size();
        }

        @Override
        public Object getItem(int position) {
            return listMaxImage.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder mHolder;
            // A fresh row is inflated and its holder stored as the tag only when no view is
            // recycled; recycled rows reuse the stored holder.
            if(convertView==null){
                // Inflated with a null parent, so the layout parameters on the row's root in XML
                // are not applied.
                convertView=mInflater.inflate(R.layout.item_maximg,null);
                mHolder=new Holder();
                mHolder.max_img=(ImageView)convertView.findViewById(R.id.iv_max_img);
                mHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
                convertView.setTag(mHolder);
            }else{
                mHolder=(Holder)convertView.getTag();
            }
            // Each call rebinds both fields, so a recycled row shows only the current item.
            ImageLoadUtil.load_img_round(listMaxImage.get(position).getMaxImgUrl(),mHolder.max_img);
            mHolder.tv_time.setText(listMaxImage.get(position).getEveryday());
            return convertView;
        }
        public class Holder{
            public ImageView max_img;
            public TextView tv_time;
        }
    }
}
