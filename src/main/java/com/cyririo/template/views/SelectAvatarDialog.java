/*
 * Bottom-anchored sheet that offers "take photo", "select from gallery" and "cancel". The
 * constructor inflates the layout, sets the two text options to monospace, and routes all three
 * clicks to this object. The window is placed at the bottom centre and sized from
 * MyApplication.getWidth(). Each click is forwarded unchanged to one SelectAvatarDialogListener.
 * That listener must be set before any click, and it has to tell the options apart by view id.
 */
package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moegr.gf.R;
import com.cyririo.template.MyApplication;

public class SelectAvatarDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView take_photo;
    private TextView select_from_gallery;
    private FrameLayout cancel;
    private SelectAvatarDialogListener listener;

    public SelectAvatarDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_avatar, null);
        take_photo = (TextView) view.findViewById(R.id.take_photo);
        take_photo.setTypeface(Typeface.MONOSPACE);
        select_from_gallery = (TextView) view.findViewById(R.id.select_from_gallery);
        select_from_gallery.setTypeface(Typeface.MONOSPACE);
        cancel = (FrameLayout) view.findViewById(R.id.cancel);
        dialog.setContentView(view);
        take_photo.setOnClickListener(this);
        select_from_gallery.setOnClickListener(this);
        // Cancel has no handling of its own; closing the dialog on cancel is left to the listener.
        cancel.setOnClickListener(this);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is pinned to the bottom edge and centred horizontally, so it rises like an
        // action sheet.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // For example, an app width of 1080 gives 1080 * 9 = 9720, and 9720 / 10 = 972.
        lp.width = MyApplication.getWidth() * 9 / 10;
        dialogWindow.setAttributes(lp);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setListener(SelectAvatarDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // v is the take_photo, select_from_gallery or cancel view; the dialog does not close
        // itself after any of them.
        listener.onClick(v);
    }

    public interface SelectAvatarDialogListener {
        void onClick(View view);
    }
}
