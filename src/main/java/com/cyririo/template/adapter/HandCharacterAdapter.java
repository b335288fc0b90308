/*
 * Binds RolesHandBean items into hand_character_item rows. Each row's child views are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip the lookups. Each call loads the
 * item's image through UILUtils and sets its name.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.cyririo.template.modules.RolesHandBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

public class HandCharacterAdapter extends CustomBaseAdapter<RolesHandBean> {

    public HandCharacterAdapter(Context context) {
        super(context);
    }

    private class ViewHolder {
        private CustomFontTextView star_left;
        private CustomFontTextView star_right;
        private ImageView pets_img;
        private CustomFontTextView name;
        private CustomFontTextView subname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is none to recycle; otherwise its holder comes
        // from the tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.hand_character_item, parent, false);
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

        // The image and name are set on every call, so a recycled row shows the current item
        // rather than the one it last held.
        UILUtils.displayImage(mDatas.get(position).getImage(), holder.pets_img);
        holder.name.setText(mDatas.get(position).getName());

        return convertView;
    }
}
