/*
 * Binds each MissionHandBean in the inherited mDatas list to a hand_mission_item row, filling
 * eight CustomFontTextView fields from the bean's getters. getView inflates a row only when no
 * recycled view is given, caches that row's views in a ViewHolder stored as its tag, and then
 * rebinds every text on each call.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.gf.R;
import com.cyririo.template.modules.MissionHandBean;
import com.cyririo.template.views.CustomFontTextView;

public class HandMissionAdapter extends CustomBaseAdapter<MissionHandBean> {
    public HandMissionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled convertView already carries its ViewHolder from an earlier call, so
        // findViewById runs only once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hand_mission_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (CustomFontTextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_detail = (CustomFontTextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.tv_man = (CustomFontTextView) convertView.findViewById(R.id.tv_man);
            viewHolder.tv_food = (CustomFontTextView) convertView.findViewById(R.id.tv_food);
            viewHolder.tv_gun = (CustomFontTextView) convertView.findViewById(R.id.tv_gun);
            viewHolder.tv_component = (CustomFontTextView) convertView.findViewById(R.id.tv_component);
            viewHolder.tv_exp = (CustomFontTextView) convertView.findViewById(R.id.tv_exp);
            viewHolder.tv_other = (CustomFontTextView) convertView.findViewById(R.id.tv_other);
            // The holder must be stored as the tag here, because the else branch reads it back
            // with an unchecked cast.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every text is set on each call, even for recycled rows, so no value from a previous
        // position stays visible.
        viewHolder.tv_name.setText(mDatas.get(position).getJobname());
        viewHolder.tv_detail.setText(mDatas.get(position).getJobdamage());
        viewHolder.tv_man.setText(mDatas.get(position).getAwardpopulation());
        viewHolder.tv_food.setText(mDatas.get(position).getAwardfood());
        viewHolder.tv_gun.setText(mDatas.get(position).getAwardammo());
        viewHolder.tv_component.setText(mDatas.get(position).getAwardpart());
        viewHolder.tv_exp.setText(mDatas.get(position).getAwardother1());
        // Six extra award values are joined with single spaces into one text. By Java string
        // concatenation, a null getter result shows as the word null, so values A, B, null, ...
        // give "A B null ...".
        viewHolder.tv_other.setText(mDatas.get(position).getAwardother2() + " " + mDatas.get(position).getAwardother3()
                + " " + mDatas.get(position).getAwardother4() + " " + mDatas.get(position).getAwardother5() + " " +
                mDatas.get(position).getAwardother6() + " " + mDatas.get(position).getAwardother7());

        return convertView;
    }

    class ViewHolder {
        CustomFontTextView tv_name;
        CustomFontTextView tv_detail;
        CustomFontTextView tv_man;
        CustomFontTextView tv_food;
        CustomFontTextView tv_gun;
        CustomFontTextView tv_component;
        CustomFontTextView tv_exp;
        CustomFontTextView tv_other;
    }
}
