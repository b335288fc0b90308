/*
 * Keeps a choices list parallel to the option maps, index for index, and getView reads both by the
 * same position. Images are loaded from each map's "title" entry by the shared ImageLoader with
 * memory and disk caching. setisChoice and getisChoice are the only ways to change or read a flag.
 * A caller that flips a flag has to call notifyDataSetChanged for the grid to repaint.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyririo.template.views.HandBookImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The option grid of one FilterListAdapter row: each item's "title" is drawn as an image, orange
 * when chosen. An item starts chosen when its "value" equals the row's saved value.
 */
public class FilterGridAdapter extends BaseAdapter {
    private List<HashMap<String, String>> mList;
    private LayoutInflater mInflater;
    /**
     * Same length and order as mList, filled once in the constructor.
     */
    private List<Boolean> choices = new ArrayList<Boolean>();
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    public FilterGridAdapter(Context context, List<HashMap<String, String>> list, String save) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        for (int i = 0; i < list.size(); i++) {
            // Each item needs a "value" key, because equals is called on it. A null save marks no
            // item as chosen, and repeated values can leave several items chosen.
            choices.add(list.get(i).get("value").equals(save));
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Changes only the flag, with no repaint.
     */
    public void setisChoice(int p, boolean choice) {
        choices.set(p, choice);
    }

    public boolean getisChoice(int p) {
        return choices.get(p);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.handbookgroup_item, parent, false);
            holder = new ViewHolder();
            holder.img = (HandBookImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image and colour are set on every bind, because a recycled cell still shows the
        // previous position's image and colour.
        ImageLoader.getInstance().displayImage(mList.get(position).get("title"), holder.img, options);
        if (choices.get(position)) {
            // Both colours share the same alpha, so only the hue changes with the flag.
            holder.img.setBackgroundColor(Color.parseColor("#EEFB8033"));
        } else {
            holder.img.setBackgroundColor(Color.parseColor("#EE868686"));
        }
        return convertView;
    }

    class ViewHolder {
        HandBookImageView img;
    }
}
