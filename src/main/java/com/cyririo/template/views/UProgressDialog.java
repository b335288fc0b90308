package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.moegr.gf.R;

/**
 * Loading dialog: a spinner and the given message. An outside touch does not close it; callers
 * dismiss it when their request ends.
 */
public class UProgressDialog extends Dialog {

    public UProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        setContentView(R.layout.uprogress_dialog);
        ((TextView) findViewById(R.id.uprogress_message)).setText(message);
        setCanceledOnTouchOutside(false);
    }
}
