/*
 * Shows entries from a list of string maps in petsbook_item rows. Each row gets an image handed to
 * UILUtils from the Image value, a title placed on the left or right side by Title_align, and the
 * Name text. getView reuses a ViewHolder kept in the row tag and clears both title sides before
 * filling one.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.HashMap;
import java.util.List;

public class PetsBookAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Each map needs the Image, Title_align, Title and Name keys that getView reads.
     */
    private List<HashMap<String, String>> mList;

    public PetsBookAdapter(Context context, List<HashMap<String, String>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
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
            // Views are looked up only when a new row is inflated; the holder is stored as the tag
            // and read back for recycled rows.
            convertView = mInflater.inflate(R.layout.petsbook_item, parent, false);
            holder = new ViewHolder();
            holder.star_left = (CustomFontTextView) convertView.findViewById(R.id.star_left);
            holder.star_right = (CustomFontTextView) convertView.findViewById(R.id.star_right);
            holder.pets_img = (ImageView) convertView.findViewById(R.id.pets_img);
            holder.name = (CustomFontTextView) convertView.findViewById(R.id.name);
            holder.subname = (CustomFontTextView) convertView.findViewById(R.id.subname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The Image value is passed to UILUtils.displayImage on every bind so a recycled row gets
        // this position's picture.
        UILUtils.displayImage(mList.get(position).get("Image"), holder.pets_img);


        // "Title_align" must be present, since equals on null throws NullPointerException. "right"
        // and any value other than "left" put the title in star_right; the other side is cleared.
        holder.star_left.setText("");
        holder.star_right.setText("");
        if (mList.get(position).get("Title_align").equals("right")) {
            holder.star_right.setText(mList.get(position).get("Title"));
        } else if (mList.get(position).get("Title_align").equals("left")) {
            holder.star_left.setText(mList.get(position).get("Title"));
        } else {
            holder.star_right.setText(mList.get(position).get("Title"));
        }

        // The name is rewritten on each bind, so a recycled row never keeps another entry's name.
        holder.name.setText(mList.get(position).get("Name"));

        return convertView;
    }

    private class ViewHolder {
        private CustomFontTextView star_left;
        private CustomFontTextView star_right;
        private ImageView pets_img;
        private CustomFontTextView name;
        private CustomFontTextView subname;
    }


}
