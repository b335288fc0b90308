/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves: the pull-to-refresh
 * ListView the list screens inflate from XML. The inner ListView (getRefreshableView()) takes the
 * XML's ListView attributes, has the refresh header as its one header row (so the screens' item
 * positions count it), and reports through the OnLastItemVisibleListener when its last item comes
 * into view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML's ListView attributes apply to the inner list, but not the wrapper's id and visibility.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        listView.addHeaderView(header, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView list = (ListView) view;
                boolean visible = totalItemCount > list.getHeaderViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
                lastItemVisible = visible;
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }
}
