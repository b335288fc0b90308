/*
 * Stand-in for the ActionSheet library, which no registry serves. Written from its callers,
 * PersonalActivity and WebShareOnClickListener: a builder gives a cancel title, the other button
 * titles and a listener, and show() puts up a sheet at the bottom of the screen with one button per
 * title, in order, and the cancel button last. A tap on title i dismisses the sheet and calls
 * onOtherButtonClick(sheet, i); every dismissal calls onDismiss(sheet, isCancel), isCancel being
 * false only after such a tap. It is a plain Dialog, so the FragmentManager the callers pass is not
 * needed.
 */
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet extends Dialog {

    private final ActionSheetListener listener;
    private boolean isCancel = true;

    private ActionSheet(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(builder.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builder.otherButtonTitles.length; i++) {
            panel.addView(createButton(builder.otherButtonTitles[i], i));
        }
        panel.addView(createButton(builder.cancelButtonTitle, -1));
        setContentView(panel);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(ActionSheet.this, isCancel);
                }
            }
        });
    }

    // index -1 is the cancel button.
    private Button createButton(String title, final int index) {
        Button button = new Button(getContext());
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = index < 0;
                dismiss();
                if (index >= 0 && listener != null) {
                    listener.onOtherButtonClick(ActionSheet.this, index);
                }
            }
        });
        return button;
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {
        private final Context context;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(this);
            sheet.show();
            return sheet;
        }
    }
}
