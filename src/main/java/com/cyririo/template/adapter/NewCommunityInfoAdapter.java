/*
 * Shows CommunityInfoBean threads from the inherited mDatas list in the same community_wa_item
 * layout, with a taller banner. getView reuses a ViewHolder from the row tag and shows or hides
 * the banner based on getTimage. It then fills author, subject, last post time, message and
 * counters, and shows the digest marker only for "1". Clicking the banner passes its URL to
 * imageBrower, which opens ImagePagerActivity, and clicking the avatar opens PersonalInfoActivity
 * with the author's id, avatar and name. Both starts use mContext with no FLAG_ACTIVITY_NEW_TASK,
 * and imageBrower casts mContext to Activity, so it must be an Activity.
 */
package com.cyririo.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.gf.R;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.ArrayList;

public class NewCommunityInfoAdapter extends CustomBaseAdapter<CommunityInfoBean> {

    public NewCommunityInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.community_wa_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_title = (CustomFontTextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_author = (CustomFontTextView) convertView.findViewById(R.id.tv_author);
            viewHolder.tv_time = (CustomFontTextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (CustomFontTextView) convertView.findViewById(R.id.tv_content);
            viewHolder.thread_images = (ImageView) convertView.findViewById(R.id.thread_images);
            viewHolder.tv_like_count = (CustomFontTextView) convertView.findViewById(R.id.tv_like_count);
            viewHolder.tv_reply_count = (CustomFontTextView) convertView.findViewById(R.id.tv_reply_count);
            viewHolder.iv_cream = (ImageView) convertView.findViewById(R.id.iv_cream);
            // The banner height is width × 9 / 16 in integer math, a 16:9 box; a width of 1080
            // gives 9720 / 16 = 607 pixels. It is set once per inflated row.
            LinearLayout.LayoutParams lsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.getWidth() * 9 / 16);
            viewHolder.thread_images.setLayoutParams(lsParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getTimage must not return null, since equals is called on it. An empty string hides the
        // banner, and any other value shows the banner and loads the image.
        if (mDatas.get(position).getTimage().equals("")) {
            viewHolder.thread_images.setVisibility(View.GONE);
        } else {
            viewHolder.thread_images.setVisibility(View.VISIBLE);
            UILUtils.displayImage(mDatas.get(position).getTimage(), viewHolder.thread_images);
        }

        // The listener is rebuilt on every bind so the click uses this call's position, not the
        // one the recycled row last showed.
        viewHolder.thread_images.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                ArrayList<String> s = new ArrayList<>();
                s.add(mDatas.get(position).getTimage());
                imageBrower(0, s);
            }
        });

        // getAuthoravatar must not return null, because Uri.parse needs a string.
        viewHolder.iv_avatar.setImageURI(Uri.parse(mDatas.get(position).getAuthoravatar()));
        viewHolder.iv_avatar.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                Intent intent = new Intent();
                intent.putExtra("uid", mDatas.get(position).getAuthorid());
                intent.putExtra("avtUrl", mDatas.get(position).getAuthoravatar());
                intent.putExtra("username", mDatas.get(position).getAuthor());
                intent.setClass(mContext, PersonalInfoActivity.class);
                mContext.startActivity(intent);
            }
        });
        viewHolder.tv_title.setText(mDatas.get(position).getSubject());
        viewHolder.tv_author.setText(mDatas.get(position).getAuthor());
        // The time field shows getLastpost.
        viewHolder.tv_time.setText(mDatas.get(position).getLastpost());
        viewHolder.tv_content.setText(mDatas.get(position).getMessage());
        // The like counter shows getViews.
        viewHolder.tv_like_count.setText(mDatas.get(position).getViews());
        viewHolder.tv_reply_count.setText(mDatas.get(position).getReplies());
        // getDigest must not be null. Any value other than "1" hides the marker, which also resets
        // a recycled row that showed it.
        if (mDatas.get(position).getDigest().equals("1"))
            viewHolder.iv_cream.setVisibility(View.VISIBLE);
        else
            viewHolder.iv_cream.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * 打开图片查看器
     *
     * @param position
     * @param urls
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        // Sends the list and the start index as the image_urls and image_index extras.
        // overridePendingTransition then applies R.anim.fade_in to the entering screen, with no
        // exit animation.
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, 0);
    }

    private class ViewHolder {
        SimpleDraweeView iv_avatar;
        CustomFontTextView tv_title;
        CustomFontTextView tv_author;
        CustomFontTextView tv_time;
        CustomFontTextView tv_content;
        ImageView thread_images;
        CustomFontTextView tv_like_count;
        CustomFontTextView tv_reply_count;
        ImageView iv_cream;
    }
}
