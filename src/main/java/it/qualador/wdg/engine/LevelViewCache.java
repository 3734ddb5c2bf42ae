/*
 * Caches the child views of one level item view: each getter looks its view up by id with
 * findViewById on first use and returns the stored reference afterwards, so rebinding skips the
 * tree search.
 */
package it.qualador.wdg.engine;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.qualador.wdg.R;

public class LevelViewCache {

	private TextView numeroLivello;
	private RelativeLayout mainRel;
	private ImageView categoria;
	private ImageView visto;
	private View view;
	
	public LevelViewCache (View view) {
		this.view = view;
	}
	
	public TextView getNumeroLivello () {
		
		// If the id is absent from the layout, findViewById returns null and the lookup repeats on
		// every call.
		if (numeroLivello == null)
			numeroLivello = (TextView) view.findViewById(R.id.gi_item);
		
		return numeroLivello;
		
	}
	
	public RelativeLayout getMainRel () {
		
		if (mainRel == null) 
			mainRel = (RelativeLayout) view.findViewById(R.id.gi_main_rel);
		
		return mainRel;
	}
	
	public ImageView getCategoria() {
		
		if (categoria == null)
			categoria = (ImageView) view.findViewById(R.id.gi_categoria);
		
		return categoria;
	}
	
	public ImageView getVisto () {
		
		if (visto == null) 
			visto = (ImageView) view.findViewById(R.id.gi_visto);

		return visto;
	}
	
}
