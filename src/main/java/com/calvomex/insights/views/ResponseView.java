/*
 * Shows an API response string in a dialog's text view, with a button view whose click dismisses
 * the dialog. Nothing here shows it, so the caller must call show().
 */
package com.calvomex.insights.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvomex.insights.R;

public final class ResponseView extends AlertDialog {
    /**
     * The view argument is unused; the signature fits a click listener.
     */
    public static void dismissOnClick(ResponseView responseView, View view){
        responseView.dismiss();
    }
    public ResponseView(Context context, String apiResponse) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.response_view, null);
        setView(view);
        TextView textView = (TextView) view.findViewById(R.id.tv_response);
        TextView textView2 = (TextView) view.findViewById(R.id.button);
        textView.setText(apiResponse);
        textView2.setOnClickListener(v -> dismissOnClick(this, v));
    }
}
