/*
 * A non-cancellable two-button message dialog with a transparent window and the app's fonts. By
 * default both OK and cancel just dismiss it. setOkListener and setKOListener replace those
 * listeners, so a replacement must call dismiss itself if the dialog should close.
 */
package it.qualador.wdg.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

public class DialogCategoriaBloccata extends Dialog {

    private TextView testo;
    private Button ok;
    private Button cancel;

    public DialogCategoriaBloccata(Context context, String messaggio) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window, so only the layout's own background is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_categoria_bloccata);
        // The back key and outside touches do not close it, so the two buttons are the only way
        // out.
        setCancelable(false);
        ok = (Button) findViewById(R.id.sd_ok);
        cancel = (Button) findViewById(R.id.sd_ko);
        testo = (TextView) findViewById(R.id.sd_messaggio);
        ok.setTypeface(WdgApplication.FACEBOOK);
        cancel.setTypeface(WdgApplication.FACEBOOK);
        testo.setTypeface(WdgApplication.CONFORTA);
        // Installed before any caller can override them, so each button dismisses the dialog until
        // its listener is replaced.
        setStandardListeners();
        testo.setText(messaggio);
    }

    public void setMessaggio(String messaggio) {
        testo.setText(messaggio);
    }

    private void setStandardListeners() {
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCategoriaBloccata.this.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCategoriaBloccata.this.dismiss();
            }
        });
    }

    /**
     * Changes only the OK label; the cancel button keeps the text from the layout.
     */
    public void setOkText(String okText) {
        ok.setText(okText);
    }

    public void setOkListener(View.OnClickListener okListener) {
        ok.setOnClickListener(okListener);
    }

    public void setKOListener(View.OnClickListener koListener) {
        cancel.setOnClickListener(koListener);
    }

}
