/*
 * Binds a list of CommunityInfoBean posts to list rows, one row per bean. getView inflates a row
 * once and caches its child views in a ViewHolder stored as the row's tag. On every bind it fills
 * the title, author, time, body and counts from the bean at that position. Tapping the post image
 * opens ImagePagerActivity on that single URL through imageBrower. Tapping the avatar opens
 * PersonalInfoActivity with the author's id, avatar URL and name. The context passed in must be an
 * Activity, because imageBrower casts it to set the transition.
 */
package com.cyririo.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.moegr.gf.R;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoAdapter extends BaseAdapter {
	/**
	 * Backing list, read live on each getCount and getView call, so changes to it show on the next
	 * redraw.
	 */
	private List<CommunityInfoBean> mList;
	private LayoutInflater mInflater;
	private Context context;

	public CommunityInfoAdapter(Context context,List<CommunityInfoBean> list) {
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		this.mList=list;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.community_wa_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.iv_avatar=(ImageView)convertView.findViewById(R.id.iv_avatar);
			holder.tv_title=(CustomFontTextView)convertView.findViewById(R.id.tv_title);
			holder.tv_author=(CustomFontTextView)convertView.findViewById(R.id.tv_author);
			holder.tv_time=(CustomFontTextView)convertView.findViewById(R.id.tv_time);
			holder.tv_content=(CustomFontTextView)convertView.findViewById(R.id.tv_content);
			holder.thread_images=(ImageView)convertView.findViewById(R.id.thread_images);
			holder.tv_like_count=(CustomFontTextView)convertView.findViewById(R.id.tv_like_count);
			holder.tv_reply_count=(CustomFontTextView)convertView.findViewById(R.id.tv_reply_count);
			holder.iv_cream=(ImageView)convertView.findViewById(R.id.iv_cream);
			// The image height is 5/16 of MyApplication.getWidth(); for example, 1080 gives
			// 1080*5/16 = 337 in integer division. It is set only on first inflation, because
			// recycled rows keep their params.
			LinearLayout.LayoutParams lsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyApplication.getWidth()*5/16);
			
			holder.thread_images.setLayoutParams(lsParams);
			
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder)convertView.getTag();
		// An empty image string hides the image view. The else branch must set it VISIBLE again,
		// because a recycled row may have been hidden by an earlier post.
		if(mList.get(position).getTimage().equals("")){
			holder.thread_images.setVisibility(View.GONE);
		}else{
			holder.thread_images.setVisibility(View.VISIBLE);
			UILUtils.displayImage(mList.get(position).getTimage(),holder.thread_images);
		}
		
		
		
		// Listeners are replaced on every bind so that they capture the current position, not the
		// position the recycled row first showed.
		holder.thread_images.setOnClickListener(new BaseViewOnClickListener() {
			
			@Override
			public void onClickOnce(View v) {
				ArrayList<String> urls = new ArrayList<String>();
                urls.add(mList.get(position).getTimage());
               imageBrower(0, urls);
			}
		});
		UILUtils.displayavaImage(mList.get(position).getAuthoravatar(),holder.iv_avatar);
		holder.iv_avatar.setOnClickListener(new BaseViewOnClickListener() {
			
			@Override
			public void onClickOnce(View v) {
				Intent intent = new Intent();
				intent.putExtra("uid", mList.get(position).getAuthorid());
				intent.putExtra("avtUrl", mList.get(position).getAuthoravatar());
				intent.putExtra("username", mList.get(position).getAuthor());
				intent.setClass(context, PersonalInfoActivity.class);
				context.startActivity(intent);
			}
		});
		
		holder.tv_title.setText(mList.get(position).getSubject());
		holder.tv_author.setText(mList.get(position).getAuthor());
		holder.tv_time.setText(mList.get(position).getLastpost());
		holder.tv_content.setText(mList.get(position).getMessage());
		holder.tv_like_count.setText(mList.get(position).getViews());
		holder.tv_reply_count.setText(mList.get(position).getReplies());
		
		
		
		return convertView;
	}
	 /**
	  * Opens the pager on the given URL list, starting at index position; the fade_in transition
	  * call requires context to be an Activity.
	  */
	 protected void imageBrower(int position, ArrayList<String> urls) {
			Intent intent = new Intent(context, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
		}

	private class ViewHolder{
		ImageView
				  iv_avatar,
				  thread_images,
				  iv_cream;
		
		CustomFontTextView
				  tv_title,
				  tv_author,
				  tv_time,
				  tv_content,
				  tv_like_count,
				  tv_reply_count;
		
	}

}
