/*
 * List adapter over FilterOptions rows, where each row shows its title and an inner grid of its
 * options. On every bind, the grid gets a HandFileroptionAdapter built from that row's option
 * list. A tap in the grid flips that cell's flag through the inner adapter and repaints only that
 * grid.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.moegr.gf.R;
import com.cyririo.template.modules.FilterOptions;
import com.cyririo.template.views.MyGridView;

/**
 * One row per filter group: its title and a grid of its options. A tap toggles the option's own
 * select flag, so the caller reads the choices back from getData().
 */
public class HandFilterAdapter extends CustomBaseAdapter<FilterOptions> {

    public HandFilterAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_list_item, parent, false);
            holder = new ViewHolder();
            holder.filter_name = (TextView) convertView.findViewById(R.id.filter_name);
            holder.filter_name.setTypeface(Typeface.MONOSPACE);
            holder.filter_grid = (MyGridView) convertView.findViewById(R.id.filter_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.filter_name.setText(mDatas.get(position).getTitle());
        // A new inner adapter is made on every bind from the row's own option list, so nothing
        // from a recycled row's grid is carried over.
        final HandFileroptionAdapter mAdapter = new HandFileroptionAdapter(mContext);
        mAdapter.setData(mDatas.get(position).getOption());
        holder.filter_grid.setAdapter(mAdapter);
        holder.filter_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is captured as final, so a tap always acts on the adapter made in this
                // bind.
                mAdapter.setisChoice(position, !mAdapter.getisChoice(position));
                mAdapter.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView filter_name;
        MyGridView filter_grid;
    }
}
