/*
 * List adapter for skill entries. Each row inflates hand_skill_item once and keeps its image and
 * two text views in a ViewHolder on the view's tag. On every bind it loads the skill image through
 * UILUtils and fills the name and description.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.cyririo.template.modules.SkillsHandBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

/**
 * Shows each skill's image, name and description in hand_skill_item.
 */
public class HandSkillAdapter extends CustomBaseAdapter<SkillsHandBean> {

    public HandSkillAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored on
        // its tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hand_skill_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.skillimage = (ImageView) convertView.findViewById(R.id.skillimage);
            viewHolder.skillname = (CustomFontTextView) convertView.findViewById(R.id.skillname);
            viewHolder.skilldescription = (CustomFontTextView) convertView.findViewById(R.id.skilldescription);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three fields are set on every bind, so a recycled row never keeps the previous
        // skill's content.
        UILUtils.displayImage(mDatas.get(position).getSkillimage(), viewHolder.skillimage);
        viewHolder.skillname.setText(mDatas.get(position).getSkillname());
        viewHolder.skilldescription.setText(mDatas.get(position).getSkilldescription());
        return convertView;
    }

    class ViewHolder {
        ImageView skillimage;
        CustomFontTextView skillname;
        CustomFontTextView skilldescription;
    }
}
