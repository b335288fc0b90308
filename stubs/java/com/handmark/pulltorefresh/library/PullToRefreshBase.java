/*
 * Stand-in for the Android-PullToRefresh library, which no registry serves. Written from its
 * callers (IndexFragment, CommunityInfoFragment, ToolsFragment, HandBookNewFragment,
 * SearchAllActivity, ThreadMsgActivity, SystemMsgActivity, DynamicsActivity, FornumActivity): a
 * layout wrapping one refreshable view and a refresh header. Dragging down while the view is at its
 * top shows the header; released far enough, it calls the OnRefreshListener (not in Mode.DISABLED).
 * setRefreshing() shows the header and calls the listener too; onRefreshComplete() hides it again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private final T refreshableView;
    final LinearLayout headerLayout;
    private final TextView headerLabel;
    private final TextView lastUpdatedLabel;
    private final int touchSlop;
    private final int refreshDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel.setText(label);
            lastUpdatedLabel.setVisibility(label == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            headerLabel.setTypeface(tf);
            lastUpdatedLabel.setTypeface(tf);
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLabel = new TextView(context);
        lastUpdatedLabel = new TextView(context);
        lastUpdatedLabel.setVisibility(View.GONE);
        headerLayout.addView(headerLabel);
        headerLayout.addView(lastUpdatedLabel);
        headerLayout.setVisibility(View.GONE);

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Builds the wrapped view; headerLayout already exists for the subclass to place.
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // True when the wrapped view shows its very top, so a drag down means a pull.
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Both flags are ignored, and every call gets the same proxy for the one start header. In
        // the library, the proxy covers only the header or footer chosen by the flags.
        return loadingLayoutProxy;
    }

    public void setRefreshing() {
        refreshing = true;
        // The header shows text only, with no scroll animation and no progress indicator. The
        // library's header animates into view and shows a progress indicator while refreshing.
        showHeader("正在刷新...", 0);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        // The header is hidden at once. The library scrolls it away smoothly instead.
        headerLayout.setVisibility(View.GONE);
    }

    private void showHeader(String text, int pull) {
        headerLabel.setText(text);
        headerLayout.setPadding(0, pull, 0, 0);
        headerLayout.setVisibility(View.VISIBLE);
    }

    private boolean canPull() {
        return mode != Mode.DISABLED && !refreshing && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float distance = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the wrapped view did not take the touch.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && distance > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Fixed labels are used here. The library takes its pull, release and
                    // refreshing labels from resources, and a caller can change them.
                    showHeader(distance > refreshDistance ? "松开刷新" : "下拉刷新", (int) (distance / 3));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getAction() == MotionEvent.ACTION_UP && distance > refreshDistance) {
                        setRefreshing();
                    } else {
                        headerLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public enum Mode {
        /**
         * Only two modes exist in this stub. The library also has pull-from-end, both-ends and
         * manual-refresh-only modes.
         */
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
