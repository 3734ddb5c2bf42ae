package it.qualador.wdg.engine.challenge;

import it.qualador.wdg.R;
import it.qualador.wdg.engine.PuzzleView;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/**
 * The challenge board: the PuzzleView board, with setGame taking the round's image as well (the
 * board draws no background, so it goes unused) and a listener that receives the ChallengeView.
 */
public class ChallengeView extends PuzzleView {

	public ChallengeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGame(Context ctx, Bitmap immagine, int pLarghezza, int pAltezza,
			int blocchiPerLato, String formulaVico, String hint,
			String hint_block, String LivelloSalvato, String[] Parole,
			boolean livelloRisolto, int modalita) {
		// Every move goes to onModify, which checks the words: PuzzleView does that in its modalita 2.
		super.setGame(ctx, pLarghezza, pAltezza, blocchiPerLato, formulaVico, hint,
				hint_block, LivelloSalvato, Parole, livelloRisolto, 2);
	}

	// The help row holds the hint buttons: a touch brings it back.
	protected void mostraAiuti() {
		ChallengeEngineActivity.helpLayout.setVisibility(View.VISIBLE);
	}

	protected void aiutoScelto() {
		ChallengeEngineActivity.revealhint.setVisibility(View.INVISIBLE);
	}

	protected void casellaBloccata() {
		ChallengeEngineActivity.helpLayout.setVisibility(View.INVISIBLE);
		Toast.makeText(ChallengeEngineActivity.CTX, getResources().getString(R.string.choseunlocked),
				Toast.LENGTH_LONG).show();
	}

	public void SetOnActionListener(final OnActionListener listener) {
		super.SetOnActionListener(new PuzzleView.OnActionListener() {
			public void onFinish(PuzzleView view) {
				listener.onFinish(ChallengeView.this);
			}

			public void onHint(String StrBlocchi) {
				listener.onHint(StrBlocchi);
			}

			public void onModify(String StrLettere, Boolean autolock, Boolean FirstRun) {
				listener.onModify(StrLettere, autolock, FirstRun);
			}

			public void onSwap(PuzzleView view) {
				listener.onSwap(ChallengeView.this);
			}
		});
	}

	public interface OnActionListener {
		void onFinish(ChallengeView view);

		void onHint(String StrBlocchi);

		void onModify(String StrLettere, Boolean autolock, Boolean FirstRun);

		void onSwap(ChallengeView view);
	}
}
