/*
 * Shows FilterOptionsoption items as images and keeps their selection state on the items
 * themselves, not in a separate flag list. setisChoice and getisChoice write and read that state
 * by position, and getView colors each background from it.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyririo.template.modules.FilterOptionsoption;
import com.cyririo.template.views.HandBookImageView;

public class HandFileroptionAdapter extends
		CustomBaseAdapter<FilterOptionsoption> {

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	public HandFileroptionAdapter(Context context) {
		super(context);
	}

	/**
	 * Only the item changes; the caller must call notifyDataSetChanged for the row to redraw.
	 */
	public void setisChoice(int p, boolean choice) {
		mDatas.get(p).setIsSelect(choice);
	}

	public boolean getisChoice(int p) {
		return mDatas.get(p).isSelect();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.handbookgroup_item,
					parent, false);
			holder = new ViewHolder();
			holder.img = (HandBookImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The option's title is used as the image URI.
		ImageLoader.getInstance().displayImage(mDatas.get(position).getTitle(),
				holder.img, options);
		// Selected options get the first background color and all others the second.
		if (mDatas.get(position).isSelect()) {
			holder.img.setBackgroundColor(Color.parseColor("#EEFB8033"));// 露出背景
																			// ，加透明值
		} else {
			holder.img.setBackgroundColor(Color.parseColor("#EE868686"));
		}
		return convertView;
	}

	class ViewHolder {
		HandBookImageView img;
	}
}
