/*
 * Builds a non-cancelable, untitled dialog on a transparent window from a layout with an OK
 * button, a cancel button and a message text, optionally with an avatar, a coin count and a coin
 * container. Each constructor inflates the layout, looks up the views into the fields, applies the
 * application's typefaces and installs listeners that dismiss the dialog on either button. The
 * public setters then change text, visibility and listeners. The coin methods need a dialog built
 * from a layout resource, since only those constructors look up the coin views.
 */
package it.qualador.wdg.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

public class StandardDialog extends Dialog {


    private Button ok = null;
    private Button cancel = null;
    private TextView testo = null;
    private TextView monete = null;
    private LinearLayout coin = null;

    /**
     * Uses the built-in standard layout; mostraOk or mostraKo false hides that button with GONE,
     * so it takes no space.
     */
    public StandardDialog(Context context, String messaggio, boolean mostraOk, boolean mostraKo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_standard);
        // Back key and outside taps do not close the dialog, so it ends only through a button
        // listener or dismiss().
        this.setCancelable(false);
        this.ok = (Button) this.findViewById(R.id.sd_ok);
        this.cancel = (Button) this.findViewById(R.id.sd_ko);
        this.testo = (TextView) this.findViewById(R.id.sd_messaggio);
        this.ok.setTypeface(WdgApplication.FACEBOOK);
        this.cancel.setTypeface(WdgApplication.FACEBOOK);
        this.testo.setTypeface(WdgApplication.CONFORTA);
        // Runs before any custom listener is set; a later setOkListener or setKOListener replaces
        // the dismiss behaviour instead of adding to it.
        this.setStandardListeners();
        this.testo.setText(messaggio);
        if (!mostraOk)
            this.ok.setVisibility(View.GONE);
        if (!mostraKo)
            this.cancel.setVisibility(View.GONE);
    }

    /**
     * Same as the first constructor, but also sets the button captions from okStr and koStr.
     */
    public StandardDialog(Context context, String messaggio, String okStr, String koStr, boolean mostraOk, boolean mostraKo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_standard);
        this.setCancelable(false);
        this.ok = (Button) this.findViewById(R.id.sd_ok);
        this.cancel = (Button) this.findViewById(R.id.sd_ko);
        this.testo = (TextView) this.findViewById(R.id.sd_messaggio);
        this.ok.setText(okStr);
        this.ok.setTypeface(WdgApplication.FACEBOOK);
        this.cancel.setText(koStr);
        this.cancel.setTypeface(WdgApplication.FACEBOOK);
        this.testo.setTypeface(WdgApplication.CONFORTA);
        this.setStandardListeners();
        this.testo.setText(messaggio);
        if (!mostraOk)
            this.ok.setVisibility(View.GONE);
        if (!mostraKo)
            this.cancel.setVisibility(View.GONE);
    }

    /**
     * The caller's layout must contain views with the ids looked up here; the message text stays
     * as that layout defines it.
     */
    public StandardDialog(Context context, int resContentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(resContentView);
        this.setCancelable(false);
        this.ok = (Button) this.findViewById(R.id.sd_ok);
        this.cancel = (Button) this.findViewById(R.id.sd_ko);
        this.testo = (TextView) this.findViewById(R.id.sd_messaggio);
        this.monete = (TextView) this.findViewById(R.id.sd_monete);
        this.coin = (LinearLayout) this.findViewById(R.id.dialog_coin);
        this.ok.setTypeface(WdgApplication.FACEBOOK);
        this.cancel.setTypeface(WdgApplication.FACEBOOK);
        this.testo.setTypeface(WdgApplication.CONFORTA);
        this.setStandardListeners();
    }

    /**
     * Also shows the avatar image and the coin count; quanteMonete is written as decimal text,
     * e.g. 25 becomes "25", which getMonete parses back.
     */
    public StandardDialog(Context context, int resContentView, int resAvatar, int quanteMonete) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(resContentView);
        this.setCancelable(false);
        this.ok = (Button) this.findViewById(R.id.sd_ok);
        this.cancel = (Button) this.findViewById(R.id.sd_ko);
        this.testo = (TextView) this.findViewById(R.id.sd_messaggio);
        this.monete = (TextView) this.findViewById(R.id.sd_monete);
        this.coin = (LinearLayout) this.findViewById(R.id.dialog_coin);

        ImageView avatar = (ImageView) this.findViewById(R.id.dba_avatar);
        avatar.setImageResource(resAvatar);

        this.monete.setText("" + quanteMonete);

        this.ok.setTypeface(WdgApplication.FACEBOOK);
        this.cancel.setTypeface(WdgApplication.FACEBOOK);
        this.testo.setTypeface(WdgApplication.CONFORTA);
        this.monete.setTypeface(WdgApplication.CONFORTA);
        this.setStandardListeners();
    }

    /**
     * Relies on the coin container that only the layout-resource constructors look up.
     */
    public void setCoinVisible(boolean visible) {
        if (visible)
            this.coin.setVisibility(View.VISIBLE);
        else
            this.coin.setVisibility(View.GONE);
    }

    public void setMessaggio(String messaggio) {
        this.testo.setText(messaggio);
    }

    public void setOkText(String okText) {
        this.ok.setText(okText);
    }

    public void setKoText(String koText) {
        this.cancel.setText(koText);
    }

    public void setMonete(int monete) {
        this.monete.setText("" + monete);
    }

    /**
     * Reads the number back from the displayed text; Integer.parseInt throws NumberFormatException
     * if that text is not an integer, e.g. empty.
     */
    public int getMonete() {
        return Integer.parseInt(this.monete.getText().toString());
    }

    /**
     * Gives the cancel button the background that setOkListener uses for an active OK button.
     */
    public void switchToNeutral() {
        this.cancel.setBackgroundResource(R.drawable.verde_rettangolare);
    }

    /**
     * Hides OK only, leaving cancel as the single button; setOkVisible(true) shows it again.
     */
    public void switch1Button() {
        this.ok.setVisibility(View.GONE);
    }

    private void setStandardListeners() {
        this.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandardDialog.this.dismiss();
            }
        });

        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandardDialog.this.dismiss();
            }
        });
    }

    public void setKoVisible(boolean visible) {
        if (!visible)
            this.cancel.setVisibility(View.GONE);
        else
            this.cancel.setVisibility(View.VISIBLE);
    }

    public void setOkVisible(boolean visible) {
        if (!visible)
            this.ok.setVisibility(View.GONE);
        else
            this.ok.setVisibility(View.VISIBLE);
    }

    /**
     * A null listener sets the pressed-looking background and removes the default dismiss, so
     * tapping OK then does nothing; a real listener restores the normal background. The listener
     * must call dismiss() itself if the dialog should close.
     */
    public void setOkListener(View.OnClickListener listener) {
        if (listener == null)
            this.ok.setBackgroundResource(R.drawable.green_pressed);
        else
            this.ok.setBackgroundResource(R.drawable.verde_rettangolare);

        this.ok.setOnClickListener(listener);
    }

    /**
     * Picks the background the same way as setOkListener and sets the OK caption to messaggio in
     * either case.
     */
    public void setOkListenerMessaggio(View.OnClickListener listener, String messaggio) {
        if (listener == null) {
            this.ok.setBackgroundResource(R.drawable.green_pressed);
            this.ok.setText(messaggio);
        } else
            this.ok.setBackgroundResource(R.drawable.verde_rettangolare);
        this.ok.setText(messaggio);
        this.ok.setOnClickListener(listener);
    }

    /**
     * Replaces the dismiss listener on the cancel button; the background is left unchanged.
     */
    public void setKOListener(View.OnClickListener listener) {
        this.cancel.setOnClickListener(listener);
    }

}
