package com.telvetec.wisleapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvetec.wisleapp.R;

public class ConfirmDialogUtils {
    /**
     * Builds a cancel/confirm dialog with the default button texts; cancel only closes it.
     */
    public static Dialog create(Context context, String msg, View.OnClickListener onConfirm) {
        return create(context, msg, null, null, null, onConfirm);
    }

    /**
     * Builds a cancel/confirm dialog but does not show it. Null texts fall back to 取消/确定 and a
     * null onCancel just closes the dialog. Back and outside touches do nothing, so one of the two
     * buttons must be chosen; each dismisses the dialog before its listener runs.
     */
    public static Dialog create(Context context, String msg, String cancelText, String confirmText,
            final View.OnClickListener onCancel, final View.OnClickListener onConfirm) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) rootView.findViewById(R.id.tv_msg)).setText(msg);
        TextView cancel = rootView.findViewById(R.id.tv_cancel);
        TextView confirm = rootView.findViewById(R.id.tv_confirm);
        cancel.setText(cancelText != null ? cancelText : context.getString(R.string.cancel));
        confirm.setText(confirmText != null ? confirmText : context.getString(R.string.confirm));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onCancel != null) onCancel.onClick(v);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirm.onClick(v);
            }
        });
        return dialog;
    }
}
