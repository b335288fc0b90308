/*
 * Binds GuideBeans into guide_list_item rows showing the title, author name, date and a cover
 * image. Views are looked up once for each inflated row and kept in a ViewHolder tag, and each
 * call then fills them from the item at that position. The cover is the first attachment's
 * full-size image, with a placeholder shown while loading, on failure or for an empty URI.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.MyApplication;
import com.cyririo.template.modules.GuideBeans;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

public class HandGuideAdapter extends CustomBaseAdapter<GuideBeans> {

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_guide_loading) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.mipmap.icon_guide_loading) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.icon_guide_loading) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();//构建完成


    public HandGuideAdapter(Context context) {
        super(context);
    }

    class ViewHolder {
        CustomFontTextView title, author, time;
        ImageView img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.guide_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (CustomFontTextView) convertView.findViewById(R.id.title);
            holder.author = (CustomFontTextView) convertView.findViewById(R.id.author);
            holder.time = (CustomFontTextView) convertView.findViewById(R.id.time);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            // The image size is set only when a row is inflated, because recycled rows keep it. It
            // is full width with a height of 5/16 of the stored screen width; e.g. a width of 1080
            // gives 337 pixels after integer division.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, MyApplication.getWidth() * 5 / 16);
            holder.img.setLayoutParams(llParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mDatas.get(position).getTitle());
        // Every item must have a non-null author.
        holder.author.setText(mDatas.get(position).getAuthor().getName());
        holder.time.setText(mDatas.get(position).getDate());
        // Without attachments an empty URI is passed, so every row, recycled or not, still gets a
        // display call with the same options and a recycled row's earlier cover is replaced.
        if (mDatas.get(position).getAttachments() != null && mDatas.get(position).getAttachments().size() >= 1) {
            UILUtils.display(mDatas.get(position).getAttachments().get(0).getImages().getFull().getUrl(),holder.img,options);
        }else {
            UILUtils.display("",holder.img,options);
        }

        return convertView;
    }
}
