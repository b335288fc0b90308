/*
 * Shows each CommunityMenuBean from the inherited mDatas list as an image in a tools_item row.
 * getView reuses a ViewHolder from the row tag and passes the bean's image value, the row's
 * ToolsImageView and the shared options to UILUtils.display.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.ToolsImageView;

public class ToolAdapter extends CustomBaseAdapter<CommunityMenuBean> {

    public ToolAdapter(Context context) {
        super(context);
    }
    /**
     * Built once per adapter and shared by all rows. The same placeholder shows while loading, for
     * an empty URI and on failure, and images are cached in memory and on disk with EXIF
     * orientation taken into account.
     */
    DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_guide_loading)
                    .showImageForEmptyUri(R.mipmap.icon_guide_loading).showImageOnFail(R.mipmap.icon_guide_loading).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tools_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tiv_tools = (ToolsImageView) convertView.findViewById(R.id.tiv_tools);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Called on every bind so a recycled row gets this position's image.
        UILUtils.display(mDatas.get(position).getImage(),viewHolder.tiv_tools,options);
        return convertView;
    }

    class ViewHolder {
        ToolsImageView tiv_tools;
    }
}
