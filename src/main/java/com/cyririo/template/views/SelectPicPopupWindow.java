package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.moegr.gf.R;
import com.cyririo.template.MyApplication;

/**
 * Avatar picker popup with take photo, gallery and cancel rows. Take photo and gallery clicks go
 * to the caller's listener, which closes the popup itself; cancel just closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {
    private TextView take_photo;
    private TextView select_from_gallery;
    private FrameLayout cancel;

    public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_avatar, null);
        take_photo = (TextView) view.findViewById(R.id.take_photo);
        // Set directly because these are plain TextViews, not the monospace-forcing custom view.
        take_photo.setTypeface(Typeface.MONOSPACE);
        select_from_gallery = (TextView) view.findViewById(R.id.select_from_gallery);
        select_from_gallery.setTypeface(Typeface.MONOSPACE);
        cancel = (FrameLayout) view.findViewById(R.id.cancel);
        take_photo.setOnClickListener(itemsOnClick);
        select_from_gallery.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        // Nine tenths of the application width, as SelectAvatarDialog shows the same layout.
        setWidth(MyApplication.getWidth() * 9 / 10);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so back and an outside touch close it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
