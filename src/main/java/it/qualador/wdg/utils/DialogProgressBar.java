/*
 * Shows a spinner and a message in an untitled dialog with a transparent window. The message is
 * set once in the constructor, and onCancel has an empty body.
 */
package it.qualador.wdg.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

public class DialogProgressBar extends Dialog implements DialogInterface.OnCancelListener {
    private ProgressBar progressBar;
    private TextView messaggio;

    public DialogProgressBar(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_progress);
        // The back key does not close it, so whoever shows it has to call dismiss when the work
        // ends.
        setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.dp_progressbar);
        messaggio = (TextView) findViewById(R.id.dp_messaggio);
        messaggio.setTypeface(WdgApplication.CONFORTA);
        messaggio.setText(msg);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
