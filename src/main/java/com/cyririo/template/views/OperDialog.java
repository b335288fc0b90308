/*
 * Small pop-up menu that shows exactly one action row (delete, accuse or copy), chosen by a type
 * code when it is built. The constructor inflates the layout, shows one row, and sizes the window
 * from MyApplication.getWidth(). Clicks on the shown row and every dismissal are both forwarded to
 * a single OperDialogListener. setListener must be called before the dialog can be clicked or
 * dismissed, because both callbacks call the listener directly.
 */
package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.moegr.gf.R;
import com.cyririo.template.MyApplication;

public class OperDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Dialog dialog;
    private LinearLayout btn_delete;
    private LinearLayout btn_accuse;
    private LinearLayout btn_copy;
    private OperDialogListener listener;

    /**
     * type 0 shows delete, 1 shows accuse and 2 shows copy. With any other value, every row keeps
     * the visibility set in the layout and none of them gets a click listener.
     */
    public OperDialog(Context context, int type) {
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_oper, null);
        btn_delete = (LinearLayout) view.findViewById(R.id.btn_delete);
        btn_accuse = (LinearLayout) view.findViewById(R.id.btn_accuse);
        btn_copy = (LinearLayout) view.findViewById(R.id.btn_copy);
        dialog.setContentView(view);
        dialog.setOnDismissListener(this);
        // Touching outside the dialog dismisses it, which also reaches listener.onDismiss through
        // the listener set above.
        dialog.setCanceledOnTouchOutside(true);

        if (type == 0) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_accuse.setVisibility(View.GONE);
            btn_copy.setVisibility(View.GONE);
            btn_delete.setOnClickListener(this);
        } else if (type == 1) {
            btn_delete.setVisibility(View.GONE);
            btn_accuse.setVisibility(View.VISIBLE);
            btn_copy.setVisibility(View.GONE);
            btn_accuse.setOnClickListener(this);
        } else if (type == 2) {
            btn_delete.setVisibility(View.GONE);
            btn_accuse.setVisibility(View.GONE);
            btn_copy.setVisibility(View.VISIBLE);
            btn_copy.setOnClickListener(this);
        }

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is two thirds of the app width, multiplied before dividing; for example, 1080 * 2
        // = 2160, and 2160 / 3 = 720.
        lp.width = MyApplication.getWidth() * 2 / 3;
        dialogWindow.setAttributes(lp);
    }

    public void show() {
        dialog.show();
    }

    /**
     * hide() only makes the window invisible and does not run onDismiss; dismiss() removes it and
     * fires onDismiss.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setListener(OperDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the one visible row is registered, so v is always that row; the dialog stays open
        // unless the listener dismisses it.
        listener.onClick(v);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal: from dismiss(), an outside touch or the back key.
        listener.onDismiss();
    }

    public interface OperDialogListener {
        void onClick(View view);

        void onDismiss();
    }
}
