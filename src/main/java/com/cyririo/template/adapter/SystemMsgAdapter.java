/*
 * Lists system messages from string maps in systemmsg_item rows, each with an avatar from
 * authoravatar and the author, message and dateline texts. getView inflates a row and caches its
 * views in a ViewHolder only when no recycled view arrives, and then rebinds every field.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.gf.R;

import java.util.HashMap;
import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String, String>> mList;
    private Context context;

    public SystemMsgAdapter(Context context, List<HashMap<String, String>> list) {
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

            convertView = mInflater.inflate(R.layout.systemmsg_item, parent, false);
            holder = new ViewHolder();
            holder.iv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            // Monospace typefaces are set only at inflation. A recycled row keeps the typeface it
            // was given, so rebinding only needs to set the text.
            holder.tv_title.setTypeface(Typeface.MONOSPACE);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tv_message.setTypeface(Typeface.MONOSPACE);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time.setTypeface(Typeface.MONOSPACE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uri.parse needs a non-null string, so each map must hold authoravatar; the
        // SimpleDraweeView then displays that URI.
        holder.iv_avatar.setImageURI(Uri.parse(mList.get(position).get("authoravatar")));

        // The title line shows the author name.
        holder.tv_title.setText(mList.get(position).get("author"));

        holder.tv_message.setText(mList.get(position).get("message"));
        holder.time.setText(mList.get(position).get("dateline"));

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView iv_avatar;
        TextView tv_title;
        TextView tv_message;
        TextView time;
    }
}
