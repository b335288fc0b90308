/*
 * Full-screen image pager that reads a list of image addresses and a start index from the intent
 * and builds one ImageView per page through the inner adapter. A "current/total" label is kept in
 * step as pages change. The urls list is shared by the adapter and the page listener, so it is
 * read before the adapter is attached. Page timing is reported to analytics in onResume and
 * onPause.
 */
package com.cyririo.template.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.ArrayList;

/**
 * 图片查看器：左右滑动查看图片，显示 当前/总数
 */
public class ImagePagerActivity extends BaseActivity {
    private ViewPager image_pager;
    private CustomFontTextView image_indicator;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);
        // Must be non-null, because getCount and both label updates call urls.size().
        urls = getIntent().getStringArrayListExtra("image_urls");
        int index = getIntent().getIntExtra("image_index", 0);
        image_pager = (ViewPager) findViewById(R.id.image_pager);
        image_indicator = (CustomFontTextView) findViewById(R.id.image_indicator);
        image_pager.setAdapter(new ImagePagerAdapter());
        image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                image_indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        // Moving to the start index does not fire onPageSelected when that page is already current
        // (index 0), so the label is also set directly; index 2 of 5 images shows "3/5".
        image_pager.setCurrentItem(index);
        image_indicator.setText((image_pager.getCurrentItem() + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view, and that view is also the key object, which
            // isViewFromObject matches by identity and destroyItem removes from the container.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            UILUtils.displayImage(urls.get(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImagePagerActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImagePagerActivity");
        MobclickAgent.onPause(this);
    }
}
