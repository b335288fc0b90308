/*
 * Shows CommunityMenuBean images and keeps one selected flag per item in mImage_bs, in the same
 * order as the data. setData resets the flags with the first item selected. changeState moves the
 * selection and refreshes, and getView colors each image's background from its flag.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.views.HandBookImageView;

import java.util.ArrayList;
import java.util.List;

public class HandBookGroupAdapter extends CustomBaseAdapter<CommunityMenuBean> {
	/**
	 * One flag per item, in data order; setData must rebuild it whenever the data changes.
	 */
	private List<Boolean> mImage_bs = new ArrayList<Boolean>();
	/**
	 * Index of the currently selected item.
	 */
	private int lastPosition = 0;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	public HandBookGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public void setData(List<CommunityMenuBean> datas) {
		super.setData(datas);
		// The first item starts selected, as on every new list; an empty list still gets one flag.
		mImage_bs.clear();
		lastPosition = 0;
		mImage_bs.add(0, true);
		for (int i = 1; i < datas.size(); i++) {
			mImage_bs.add(false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.handbookgroup_item,parent, false);
			holder = new ViewHolder();
			holder.img = (HandBookImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage( mDatas.get(position).getImage(), holder.img, options);
		// Selected items get the first background color and all others the second.
		if (mImage_bs.get(position)) {
			holder.img.setBackgroundColor(Color.parseColor("#EEFB8033"));// 露出背景 ，加透明值
		} else {
			holder.img.setBackgroundColor(Color.parseColor("#EE868686"));
		}
		return convertView;
	}

	public void changeState(int position) {
		// Clears the old selection, then toggles the new one. E.g. from 0, changeState(2) leaves
		// only item 2 set. Calling changeState(2) again first clears item 2 and then toggles it
		// back, so it stays set.
		if (lastPosition != -1)
			mImage_bs.set(lastPosition, false);
		mImage_bs.set(position, !mImage_bs.get(position));
		lastPosition = position;
		notifyDataSetChanged();
	}

	class ViewHolder {
		HandBookImageView img;
	}
}
