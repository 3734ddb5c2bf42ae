/*
 * Binds a list of Level objects to grid cells and reuses recycled views through a LevelViewCache
 * stored as each view's tag. When the shared grid size is known, the number box is made square,
 * with its side equal to the grid size divided by the column count. A level with no category shows
 * its number, and its background colour comes from its state, with a check mark for state 1. A
 * level with a category shows the category icon instead of a number, and its colour depends on
 * whether it is unlocked.
 */
package it.qualador.wdg.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.Categoria;

import java.util.List;

public class LevelsAdapter extends ArrayAdapter<Level>{

	private Context context;
	private List<Level> livelli;
	/**
	 * colonne is the column count that divides the grid size; dim keeps the last cell side
	 * computed in getView and is reused to size the category icon.
	 */
	private int resource, colonne, dim, width;
	private boolean isCategory = false;
    private LayoutInflater mInflater;
	
	/**
	 * The list is also handed to ArrayAdapter, so getItem(position) in getView reads from this
	 * same list.
	 */
	public LevelsAdapter(Context context, int resource, List<Level> livelli,
			int colonne) {
		super(context, resource, livelli);
		this.context = context;
		this.livelli = livelli;
		this.resource = resource;
		this.colonne = colonne;
		mInflater = LayoutInflater.from(context);
	}
	
	public LevelsAdapter(Context context, int resource, List<Level> livelli, boolean isCategory,
			int colonne) {
		super(context, resource, livelli);
		this.context = context;
		this.livelli = livelli;
		this.resource = resource;
		this.colonne = colonne;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override

	public View getView(int position, View convertView, ViewGroup parent) {
		Level livello = getItem(position);

		RelativeLayout r = null;
		LevelViewCache levelViewCache;
		// A new cell is inflated only when there is no recycled view; its LevelViewCache is set as
		// the tag, so a recycled view just reads it back instead of building one again.
		if (convertView == null) {
			r = (RelativeLayout) mInflater.inflate(resource, null);
			
			levelViewCache = new LevelViewCache(r);
			r.setTag(levelViewCache);
			
		} else {
			r = (RelativeLayout) convertView;
			levelViewCache = (LevelViewCache) r.getTag();
		}
		TextView numeroLivello = levelViewCache.getNumeroLivello();
		ImageView visto = levelViewCache.getVisto();
		RelativeLayout mainRel = levelViewCache.getMainRel();
		ImageView categoria = levelViewCache.getCategoria();

		// The cell side is the grid size divided by the column count, so a grid of 600 with 4
		// columns gives square 150 by 150 cells.
		if(LevelsActivity.dimensioneGriglia != 0){
			if (!isCategory) {
				dim = LevelsActivity.dimensioneGriglia / colonne;

				numeroLivello.setLayoutParams(new RelativeLayout.LayoutParams(dim, dim));
			}
		}else
			numeroLivello.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

		if (livello.getIdCategoria() == Categoria.NO_CAT) {

			categoria.setVisibility(View.GONE);
			mainRel.setBackgroundColor(Color.TRANSPARENT);
			numeroLivello.setBackgroundColor(Color.TRANSPARENT);

			// State -1 gives dark grey, 0 gives dim green, 1 gives bright green with the check
			// mark, and any other value gives red with no check mark.
			switch (livello.getStato()) {
			case -1:
				mainRel.setBackgroundColor(context.getResources().getColor(R.color.grigio_scuro));
				visto.setVisibility(View.GONE);
				break;

			case 1:
				mainRel.setBackgroundColor(context.getResources().getColor(R.color.verde_attivo));
				visto.setVisibility(View.VISIBLE);
				break;

			case 0:
				mainRel.setBackgroundColor(context.getResources().getColor(R.color.verde_spento));
				visto.setVisibility(View.GONE);
				break;

			default:
				mainRel.setBackgroundColor(Color.RED);
				visto.setVisibility(View.GONE);
				break;

			}

			numeroLivello.setText(new StringBuilder().append(
					livello.getNumero()).toString());

			numeroLivello.setTypeface(WdgApplication.CONFORTA);
		} else {
			// Category cells hide the number by setting empty text and show the completed check on
			// the same state 1 rule as plain levels.
			categoria.setVisibility(View.VISIBLE);
			numeroLivello.setText("");
			if (livello.getStato() == 1)
				visto.setVisibility(View.VISIBLE);
			else
				visto.setVisibility(View.GONE);
			if (livello.isSbloccata())
				mainRel.setBackgroundColor(context.getResources().getColor(R.color.verde_spento));
			else
				mainRel.setBackgroundColor(context.getResources().getColor(R.color.player_2));

			categoria.setImageResource(Categoria.getIconaCategoria(
					livello.getIdCategoria(), true));

			// The icon side is two thirds of dim with integer division, so a dim of 150 gives 100
			// and a dim of 100 gives 66.
			categoria.setLayoutParams(new LinearLayout.LayoutParams(dim * 2 / 3,
					dim * 2 / 3));

		}
		return r;

	}
	
}
