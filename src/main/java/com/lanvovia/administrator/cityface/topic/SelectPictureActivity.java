/*
 * Lets the user pick several pictures from the phone's MediaStore images and returns their file
 * paths. initData loads every image path, newest first, into listPicture. findViewById builds the
 * grid over that list, and initUI and setListener need the views it creates, so the four must run
 * in that order. A tap on a cell goes through onPictureClick, which changes selectedPicture,
 * redraws the grid and refreshes the finish button count. Subclasses can replace onPictureClick,
 * since every field is protected.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 选择图片（多选）：手机里的图片，新的在前，最多 UpShowActivity.max_num 张。
 * 完成时返回 RESULT_OK 和 "intent_selected_picture"（文件路径的 ArrayList）；返回键为 RESULT_CANCELED。
 * presonl.SelectSingelPictureActivity 继承它做单选。
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {
    protected ArrayList<String> listPicture;      // 全部图片路径
    protected ArrayList<String> selectedPicture;  // 已选的路径
    protected int max;
    protected GridView gv_picture;
    protected TextView btn_finish;
    protected BaseAdapter adapter;

    @Override
    protected void initData() {
        // Read once, so a later change to UpShowActivity.max_num does not affect a screen that is
        // already open.
        max = UpShowActivity.max_num;
        selectedPicture = new ArrayList<String>();
        listPicture = new ArrayList<String>();
        // Only the DATA column is asked for, so it is column 0 below. A null cursor leaves the
        // list empty and the grid blank.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                listPicture.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_select_picture);
        gv_picture = (GridView) findViewById(R.id.gv_picture);
        btn_finish = (TextView) findViewById(R.id.btn_finish);
        // The adapter reads listPicture and selectedPicture directly, so initData must already
        // have filled them.
        adapter = new PictureAdapter();
        gv_picture.setAdapter(adapter);
    }

    @Override
    protected void initUI() {
        // Needs btn_finish from findViewById and shows the empty count, for example 完成(0/9) when
        // max is 9.
        updateFinish();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header rows, so the position indexes listPicture directly.
                onPictureClick(listPicture.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_finish:
                // The list keeps the order of selection; removing a path leaves the others in
                // order. Back (layout_back) finishes without setting any result.
                setResult(RESULT_OK, new Intent().putExtra("intent_selected_picture", selectedPicture));
                finish();
                break;
        }
    }

    /**
     * Toggles the picture, up to max pictures.
     */
    protected void onPictureClick(String path) {
        // Matching uses String equality. For example, with max 9 and 9 selected, tapping a new
        // path only shows the toast, while tapping a selected one drops the count to 8.
        if (selectedPicture.contains(path)) {
            selectedPicture.remove(path);
        } else if (selectedPicture.size() < max) {
            selectedPicture.add(path);
        } else {
            ToastUtil.show(this, "最多选择" + max + "张");
            return;
        }
        // Skipped on the toast path because nothing changed; every cell is redrawn so its check
        // mark matches selectedPicture.
        adapter.notifyDataSetChanged();
        updateFinish();
    }

    private void updateFinish() {
        // For example 完成(3/9) after three picks with max 9.
        btn_finish.setText("完成(" + selectedPicture.size() + "/" + max + ")");
    }

    /**
     * Grid adapter over listPicture; each cell shows the image and a check mark when its path is
     * in selectedPicture.
     */
    public class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listPicture.size();
        }

        @Override
        public Object getItem(int position) {
            return listPicture.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when there is no view to reuse; its ViewHolder is kept
            // as the view's tag so later binds skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectPictureActivity.this).inflate(
                        R.layout.item_select_picture, parent, false);
                holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
                holder.cb_check = convertView.findViewById(R.id.cb_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = listPicture.get(position);
            ImageLoadUtil.load_img_big("file://" + path, holder.iv_picture);
            // Set on every bind because a reused cell still carries the visibility from the
            // picture it showed before.
            holder.cb_check.setVisibility(selectedPicture.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        public final class ViewHolder {
            public ImageView iv_picture;
            public View cb_check;
        }
    }
}
