/*
 * Binds each Content in a shared list to a card in the hot-picture grid: avatar, optional first
 * image, nickname, praise and comment counts, praised state and text. The holder looks up each
 * card's views once per inflated item. One click listener, set from outside, is attached to every
 * card root as it is created.
 */
package com.lanvovia.administrator.cityface.find;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;

import java.util.ArrayList;

public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {
    /**
     * Kept by reference, so changes to the caller's list are what this adapter shows, and
     * getItemCount reads its size on each call.
     */
    private ArrayList<Content> products;

    private ImageView ivheadimg;//头像
    private TextView tvnickname;//昵称
    private TextView tvcreattime;//时间
    private ImageView ivcontent;//内容图片
    private RelativeLayout rlcontent;//图片外层布局
    private TextView tvconetent;//内容文字
    private TextView tvcomentnum;//评论次数
    private TextView tvprisenum;//赞次数
    private ImageView ivmore;//更多

    /**
     * Read when a card is created, so setOnclick must be called before the adapter is attached;
     * cards already created keep the listener they got.
     */
    private View.OnClickListener onclick;   //摁下事件监听

    public MasonryAdapter(ArrayList<Content> list) {
        products = list;
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_picture, parent, false);
        root.setOnClickListener(onclick);
        //RecyclerView不能直接设置OnItemClickListener，对item设置
        return new MasonryView(root);
    }
    public void setOnclick(View.OnClickListener onclick)
    {
        this.onclick=onclick;
    }

    @Override
    public void onBindViewHolder(MasonryView holder, int position) {
        ImageLoadUtil.load_img_head(products.get(position).getHeadImgUrl(),holder.ivheadimg);
        // With at least one image, the first is loaded with a small-size parameter appended to its
        // URL and the text is cut to 3 lines; without images, the image is hidden and the text
        // gets 5 lines.
        if(products.get(position).getImages().size()>0){
            holder.ivcontent.setVisibility(View.VISIBLE);
            ImageLoadUtil.load_img_list(products.get(position).getImages().get(0).imageUrl+ "&size=Small",holder.ivcontent);
            holder.tvconetent.setMaxLines(3);
        }else {
            holder.ivcontent.setVisibility(View.GONE);
            holder.tvconetent.setMaxLines(5);
        }

        holder.tvnickname.setText(products.get(position).getNickname());
        holder.tvprisenum.setText(String.valueOf(products.get(position).getPraiseTimes()));
        holder.tvcomentnum.setText(String.valueOf(products.get(position).getCommentTimes()));
        // The click listener reads this position tag back to pick the item.
        holder.tvnickname.setTag(position);
        // Both branches set the state because holders are reused; a praiseAndShare of 1 selects
        // the icon, and any other value clears it.
        if (products.get(position).getPraiseAndShare() == 1) {
            holder.ivprise.setSelected(true);
        } else {
            holder.ivprise.setSelected(false);
        }
        // An empty text hides the text view; each branch sets visibility so a reused card does not
        // keep the last item's state.
        if(products.get(position).getContent().equals("")){
            holder.tvconetent.setVisibility(View.GONE);
        }else{
            holder.tvconetent.setVisibility(View.VISIBLE);
            holder.tvconetent.setText(products.get(position).getContent());
        }

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    private void initialize() {
    }

    public static class MasonryView extends RecyclerView.ViewHolder {

        ImageView ivheadimg;//头像
        TextView tvnickname;//昵称
        TextView tvcreattime;//时间
        ImageView ivprise;//赞图片
        ImageView ivcontent;//内容图片
        RelativeLayout rlcontent;//图片外层布局
        TextView tvconetent;//内容文字
        TextView tvcomentnum;//评论次数
        TextView tvprisenum;//赞次数
        ImageView ivmore;//更多
        TextView tv_title;

        public MasonryView(View v) {
            super(v);
            ivheadimg=(ImageView)v.findViewById(R.id.iv_headimg);
            tvnickname=(TextView)v.findViewById(R.id.tv_nickname);
            tvcreattime=(TextView)v.findViewById(R.id.tv_creat_time);
            ivcontent=(ImageView)v.findViewById(R.id.iv_content);
            rlcontent=(RelativeLayout)v.findViewById(R.id.rl_content);
            tvconetent=(TextView)v.findViewById(R.id.tv_conetent);
            tvcomentnum=(TextView)v.findViewById(R.id.tv_coment_num);
            tvprisenum=(TextView)v.findViewById(R.id.tv_prise_num);
            ivmore=(ImageView)v.findViewById(R.id.iv_more);
            tv_title=(TextView)v.findViewById(R.id.tv_title);
            ivprise=(ImageView)v.findViewById(R.id.iv_prise);
        }
    }
}
