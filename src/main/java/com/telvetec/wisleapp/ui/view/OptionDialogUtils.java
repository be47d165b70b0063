/*
 * Builds a cancelable dialog with a title and two option labels. Tapping either option dismisses
 * the dialog first and then passes the tapped view to that option's listener. The dialog is
 * returned unshown, so the caller must call show().
 */
package com.telvetec.wisleapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvetec.wisleapp.R;

public class OptionDialogUtils {
    public static Dialog create(Context context, String title, String option1Text, String option2Text,
            final View.OnClickListener option1Listener,
            final View.OnClickListener option2Listener){
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dialog_option, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ((TextView)rootView.findViewById(R.id.tv_title)).setText(title);
        TextView option1 = rootView.findViewById(R.id.tv_option1);
        TextView option2 = rootView.findViewById(R.id.tv_option2);
        option1.setText(option1Text);
        option2.setText(option2Text);
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs lets the listener open another dialog.
                // Neither listener is null-checked, so both must be supplied. Cancelling by back
                // or by an outside touch calls neither of them.
                dialog.dismiss();
                option1Listener.onClick(v);
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                option2Listener.onClick(v);
            }
        });

        return dialog;
    }
}
