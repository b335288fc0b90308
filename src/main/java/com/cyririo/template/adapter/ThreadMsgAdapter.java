/*
 * Lists thread notifications from string maps in threadmsg_item rows: an avatar via
 * UILUtils.displayavaImage, the author, note and dateline texts, and colours picked by the news
 * flag. Clicking the avatar starts PersonalInfoActivity with the author's id, avatar URL and name.
 * The start uses the constructor's Context with FLAG_ACTIVITY_NEW_TASK, so that context need not
 * be an Activity.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.HashMap;
import java.util.List;

public class ThreadMsgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String, String>> mList;
    private Context context;

    public ThreadMsgAdapter(Context context, List<HashMap<String, String>> list) {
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
            convertView = mInflater.inflate(R.layout.threadmsg_item, parent, false);
            holder = new ViewHolder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_title = (CustomFontTextView) convertView.findViewById(R.id.tv_title);
            holder.tv_message = (CustomFontTextView) convertView.findViewById(R.id.tv_message);
            holder.time = (CustomFontTextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UILUtils.displayavaImage(mList.get(position).get("authoravatar"), holder.iv_avatar);

        // The listener is replaced on every bind so the click reads the map at this call's
        // position, even after the row is recycled.
        holder.iv_avatar.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                Intent intent = new Intent();
                intent.putExtra("uid", mList.get(position).get("authorid"));
                intent.putExtra("avtUrl", mList.get(position).get("authoravatar"));
                intent.putExtra("username", mList.get(position).get("author"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, PersonalInfoActivity.class);
                context.startActivity(intent);
            }
        });

        holder.tv_title.setText(mList.get(position).get("author"));

        // The message line shows the note value.
        holder.tv_message.setText(mList.get(position).get("note"));
        holder.time.setText(mList.get(position).get("dateline"));
        // The news key must be present, since equals is called on its value. "0" gives all three
        // texts one shared colour, and any other value gives title, message and time their own
        // colours. Both branches set every colour, so a recycled row never keeps the previous
        // row's look.
        if (mList.get(position).get("news").equals("0")) {
            holder.tv_title.setTextColor(Color.parseColor("#ff969696"));
            holder.tv_message.setTextColor(Color.parseColor("#ff969696"));
            holder.time.setTextColor(Color.parseColor("#ff969696"));
        } else {
            holder.tv_title.setTextColor(Color.parseColor("#ff000000"));
            holder.tv_message.setTextColor(Color.parseColor("#ff4c4c4c"));
            // The time colour is the same in both branches.
            holder.time.setTextColor(Color.parseColor("#ff969696"));
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_avatar;
        CustomFontTextView tv_title;
        CustomFontTextView tv_message;
        CustomFontTextView time;
    }
}
