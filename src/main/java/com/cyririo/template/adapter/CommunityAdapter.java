package com.cyririo.template.adapter;

import android.content.Context;

import com.cyririo.template.modules.CommunityInfoBean;

/**
 * Only declared as a field in SearchAllActivity, which lists its results with CommunityInfoAdapter.
 */
public abstract class CommunityAdapter extends CustomBaseAdapter<CommunityInfoBean> {

    public CommunityAdapter(Context context) {
        super(context);
    }
}
