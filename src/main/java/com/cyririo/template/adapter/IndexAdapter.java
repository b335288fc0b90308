/*
 * Shows forum threads in community_wa_item rows, each thread a HashMap of string fields read by
 * keys such as title, author, tpic and digest. getView builds or reuses a ViewHolder, fills the
 * avatar, texts, a banner image and a digest marker, and attaches click listeners. The avatar
 * opens PersonalInfoActivity with the author's id, avatar URL and name, and the banner image goes
 * through imageBrower to ImagePagerActivity. Both launches use the Context given to the
 * constructor, and imageBrower also casts it to Activity, so that context must be an Activity.
 */
package com.cyririo.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class IndexAdapter extends BaseAdapter {

    /**
     * Kept for starting activities from the click listeners and from imageBrower.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Rows as maps; getCount returns its size, so the list must not be null.
     */
    private List<HashMap<String, String>> mList;

    public IndexAdapter(Context context, List<HashMap<String, String>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads rows from mList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.community_wa_item, parent, false);
            holder = new ViewHolder();

            holder.iv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_title = (CustomFontTextView) convertView.findViewById(R.id.tv_title);
            holder.tv_author = (CustomFontTextView) convertView.findViewById(R.id.tv_author);
            holder.tv_time = (CustomFontTextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (CustomFontTextView) convertView.findViewById(R.id.tv_content);
            holder.thread_images = (ImageView) convertView.findViewById(R.id.thread_images);
            holder.tv_like_count = (CustomFontTextView) convertView.findViewById(R.id.tv_like_count);
            holder.tv_reply_count = (CustomFontTextView) convertView.findViewById(R.id.tv_reply_count);
            holder.iv_cream = (ImageView) convertView.findViewById(R.id.iv_cream);
            // The banner height comes from the screen width reported by MyApplication, computed as
            // width × 5 / 16 in integer math, so a width of 1080 gives 5400 / 16 = 337 pixels. It
            // is set once at inflation, since a recycled row keeps its layout params.
            LinearLayout.LayoutParams lsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.getWidth() * 5 / 16);
            holder.thread_images.setLayoutParams(lsParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uri.parse needs a non-null string, so each map needs an authoravatar entry.
        holder.iv_avatar.setImageURI(Uri.parse(mList.get(position).get("authoravatar")));

        // A new listener is set on every bind so it captures this call's position; otherwise a
        // recycled row would open the profile of the row it showed before.
        holder.iv_avatar.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                Intent intent = new Intent();
                intent.putExtra("uid", mList.get(position).get("authorid"));
                intent.putExtra("avtUrl", mList.get(position).get("authoravatar"));
                intent.putExtra("username", mList.get(position).get("author"));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, PersonalInfoActivity.class);
                context.startActivity(intent);
            }
        });

        holder.tv_title.setText(mList.get(position).get("title"));

        holder.tv_author.setText(mList.get(position).get("author"));

        holder.tv_time.setText(mList.get(position).get("dateline"));

        holder.tv_content.setText(mList.get(position).get("message"));

        // A missing or empty tpic hides the banner with GONE so it takes no space. Otherwise the
        // banner is made visible again, which a recycled row hidden earlier needs.
        if (mList.get(position).get("tpic") == null || mList.get(position).get("tpic").equals("")) {
            holder.thread_images.setVisibility(View.GONE);
        } else {
            holder.thread_images.setVisibility(View.VISIBLE);
            UILUtils.displayImage(mList.get(position).get("tpic"), holder.thread_images);
        }

        holder.thread_images.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                ArrayList<String> s = new ArrayList<>();
                // No null check is needed here because a null tpic keeps the image GONE, so it
                // receives no clicks. An empty string, also hidden, is skipped as well.
                if (!mList.get(position).get("tpic").equals("")) {
                    s.add(mList.get(position).get("tpic"));
                    // The single URL opens at index 0 of the pager's list.
                    imageBrower(0, s);
                }
            }
        });

        // The like counter shows the views field.
        holder.tv_like_count.setText(mList.get(position).get("views"));

        holder.tv_reply_count.setText(mList.get(position).get("replies"));

        // Only a digest equal to "1" shows the marker; a missing key or any other value hides it,
        // which also resets a recycled row.
        if (mList.get(position).get("digest") == null) {
            holder.iv_cream.setVisibility(View.GONE);
        } else if (mList.get(position).get("digest").equals("1")) {
            holder.iv_cream.setVisibility(View.VISIBLE);
        } else {
            holder.iv_cream.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 打开图片查看器
     *
     * @param position
     * @param urls
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        // Passes the URL list and the starting index as the image_urls and image_index extras. The
        // overridePendingTransition call that follows casts context to Activity and throws
        // ClassCastException for any other Context.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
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

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. URIs already seen are
     * kept in a static synchronized list shared by every instance, so later loads of the same URI
     * show without the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
