/*
 * Shows one private conversation and extends it. On open, initData rebuilds the message rows from
 * the local chat database. initUI then asks the server once for the other user's new messages,
 * stores each one in the database and rebuilds the rows again. Sending posts the text and, on
 * success, stores it and appends it using the server's time. ChatAdapter reads the shared listMsg
 * list, so every change to that list is followed by notifyDataSetChanged.
 */
package com.lanvovia.administrator.cityface.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.message.bean.Chat;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.ChatList;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 私聊：和一个用户的聊天记录。消息经服务器收发，收发过的都存在本地数据库 (ChatDbUtils)。
 * Extras: "uid" 对方id, "head_img" 对方头像, "nickname" 对方昵称。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The live chat screen, read by MyOnPageChangeListener; null when none is open.
     */
    public static ChatActivity instance;
    /**
     * Page dots that MyOnPageChangeListener updates. This screen has no pager, so it stays null.
     */
    public LinearLayout ll_vp_selected_index;

    /**
     * Id of the other user. It is sent as the receiver when sending, as the sender when receiving,
     * and is the user_id key of every stored chat row.
     */
    private String uid;
    private String head_img;
    private String nickname;
    /**
     * Own id, taken from the session. The screen must be opened only while logged in, because
     * getUserInfo() is dereferenced in initData.
     */
    private String my_id;
    /**
     * The rows the adapter shows. loadHistory rebuilds this list from the database, and send
     * appends to it directly.
     */
    private ArrayList<ChatMessage> listMsg;
    private ListView lv_chat;
    private EditText et_msg;
    private ChatAdapter adapter;

    @Override
    protected void initData() {
        instance = this;
        uid = getIntent().getStringExtra("uid");
        head_img = getIntent().getStringExtra("head_img");
        nickname = getIntent().getStringExtra("nickname");
        my_id = TemDate.getInstance().getUserInfo().getId();
        listMsg = new ArrayList<ChatMessage>();
        // History is loaded here, before findViewById creates the adapter, so listMsg already
        // holds rows when the ListView first asks for its count.
        loadHistory();
    }

    // 本地存的这段对话，按时间先后
    private void loadHistory() {
        // Cleared first, so reloading after receive does not show the stored messages twice.
        listMsg.clear();
        // Rows are looked up by the pair of own id and the other user's id, so each conversation
        // is read separately.
        List<Chat> list = ChatDbUtils.getChatByuserid(my_id, uid);
        if (list != null) {
            for (Chat chat : list) {
                listMsg.add(toMessage(chat));
            }
        }
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_chat);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_msg = (EditText) findViewById(R.id.et_msg);
        adapter = new ChatAdapter();
        lv_chat.setAdapter(adapter);
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.title_center_text)).setText(nickname);
        // receive is called only here, so new messages arrive once per opening of the screen.
        receive();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                baseFinish();
                break;
            case R.id.btn_send:
                send(et_msg.getText().toString());
                break;
        }
    }

    /**
     * Sends the typed message through the server; once it is taken, stores it with the server's
     * time, as the other side gets it, and shows it.
     */
    private void send(final String content) {
        // Text made only of spaces trims to length 0, so nothing is posted and the input keeps its
        // text.
        if (content.trim().length() == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.receiver.id", uid);
        params.put("entity.content", content);
        // The dialog is dismissed in both callbacks, and before parsing in onSuccess, so a JSON
        // error cannot leave it showing.
        showDialog();
        MyhttpClient.post(this, UrlConfig.SEND_CHAT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    String response = responseInfo.result;
                    MyLog.i("私信发送返回", response);
                    BaseModel<ChatList> result = new Gson().fromJson(response, new TypeToken<BaseModel<ChatList>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        // is_send is true, and the time comes from the server's reply, not the
                        // device clock, so both sides store the same timestamp.
                        Chat chat = newChat(content, true, result.getData().getCreatTime());
                        ChatDbUtils.insertChat(chat);
                        // The new row is appended at the end without reloading the database.
                        listMsg.add(toMessage(chat));
                        adapter.notifyDataSetChanged();
                        // The input is cleared only on success; after a failure the typed text
                        // stays for another try.
                        et_msg.setText("");
                    } else {
                        result.showMsg(ChatActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.show(ChatActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }

    /**
     * Fetches the messages the other user sent that this device has not received yet, oldest
     * first; each is stored as received, and the conversation is shown again in time order.
     */
    private void receive() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.sender.id", uid);
        MyhttpClient.post(this, UrlConfig.RECEIVE_CHAT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String response = responseInfo.result;
                    MyLog.i("私信接收返回", response);
                    BaseListModel<ChatList> result = new Gson().fromJson(response, new TypeToken<BaseListModel<ChatList>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        for (ChatList line : result.getData()) {
                            // Each fetched message is stored as received (is_send false), with the
                            // server's creation time.
                            ChatDbUtils.insertChat(newChat(line.getContent(), false, line.getCreatTime()));
                        }
                        // listMsg is rebuilt from the database rather than appended to, so the new
                        // rows take the places the database order gives them among the older ones.
                        loadHistory();
                        adapter.notifyDataSetChanged();
                    } else {
                        result.showMsg(ChatActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // receive shows no progress dialog, so there is nothing to dismiss here.
                ToastUtil.show(ChatActivity.this, getResources().getString(R.string.network_error));
            }
        });
    }

    // 这段对话里的一条记录：is_send 为 true 是我发的
    private Chat newChat(String content, boolean is_send, Date time) {
        Chat chat = new Chat();
        chat.setMy_id(my_id);
        chat.setUser_id(uid);
        chat.setContent(content);
        chat.setIs_send(is_send);
        chat.setCreat_time(time);
        return chat;
    }

    // 一条记录转为一行：接收的是对方的，发送的是我的
    private ChatMessage toMessage(Chat chat) {
        ChatMessage msg = new ChatMessage();
        // userType is the inverse of is_send: true marks a row from the other user, which the
        // adapter shows on the left.
        msg.userType = !chat.isIs_send();
        msg.chatMsg = chat.getContent();
        msg.date = chat.getCreat_time();
        if (msg.userType) {
            msg.userID = uid;
            msg.headImgUrl = head_img;
            msg.nickName = nickname;
        } else {
            msg.userID = my_id;
            // Own head image and nickname are read from the session when each row is built, not
            // stored with the chat row.
            msg.headImgUrl = TemDate.getInstance().getImageUrl();
            msg.nickName = TemDate.getInstance().getUserInfo().getNickname();
        }
        return msg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static is cleared only if it still points to this screen, so a newer chat screen's
        // reference is not wiped.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Two row layouts: item_chat_left for the other user, item_chat_right for me.
     */
    public class ChatAdapter extends BaseAdapter {
        /**
         * Times are shown to the minute, without seconds.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        @Override
        public int getCount() {
            return listMsg.size();
        }

        @Override
        public Object getItem(int position) {
            return listMsg.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the other user and type 1 is me. Together with a view type count of 2, a
            // recycled convertView always has the layout matching its message.
            return listMsg.get(position).userType ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage msg = listMsg.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChatActivity.this).inflate(
                        msg.userType ? R.layout.item_chat_left : R.layout.item_chat_right, parent, false);
                holder.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoadUtil.load_img_head(msg.headImgUrl, holder.iv_headimg);
            // 只有对方的行有昵称
            if (holder.tv_nickname != null) {
                holder.tv_nickname.setText(msg.nickName);
            }
            holder.tv_chat.setText(msg.chatMsg);
            // The date shown is the stored creation time of the row.
            holder.tv_time.setText(format.format(msg.date));
            return convertView;
        }

        public final class ViewHolder {
            public ImageView iv_headimg;
            public TextView tv_nickname;
            public TextView tv_chat;
            public TextView tv_time;
        }
    }
}
