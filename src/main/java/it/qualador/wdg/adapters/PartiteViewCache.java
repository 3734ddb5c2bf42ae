/*
 * Wraps one row view and finds each child widget by id only on the first call to its getter,
 * keeping the result so later calls skip the search. Only a non-null result is kept, so a getter
 * whose id is absent from the row returns null and searches again on every call.
 */
package it.qualador.wdg.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.qualador.wdg.R;

public class PartiteViewCache {

	/**
	 * All lookups search only inside this row, so a cache belongs to exactly one view and must not
	 * be reused for another.
	 */
	private View view;

    private ImageView avatar;
    private ImageView bandiera;
    private ImageView notifica;
    private ImageView pollice;
    private TextView nick;
    private TextView nome;
    private Button bottone;

	public PartiteViewCache(View view) {
		this.view = view;
	}

    public ImageView getAvatar(){
       // The field stays null until the first call. Each getter repeats this pattern, costing one
       // findViewById per widget.
       if(this.avatar == null){
      	 this.avatar = (ImageView) view.findViewById(R.id.rp_avatar);
       }
       return this.avatar;
    }

    public TextView getNick(){
       if(this.nick == null){
      	 this.nick = (TextView) view.findViewById(R.id.rp_nick);
       }
       return this.nick;
    }

    public TextView getNome(){
        if(this.nome == null){
       	 this.nome = (TextView) view.findViewById(R.id.rp_nome);
        }
        return this.nome;
     }

    public ImageView getBandiera(){
        if(this.bandiera == null){
       	 this.bandiera = (ImageView) view.findViewById(R.id.rp_bandiera);
        }
        return this.bandiera;
     }

    public ImageView getNotifica(){
        if(this.notifica == null){
       	 this.notifica = (ImageView) view.findViewById(R.id.notifica);
        }
        return this.notifica;
     }

    // Only the completed-match row has the thumb, so this is null in the others.
    public ImageView getPollice(){
        if(this.pollice == null){
       	 this.pollice = (ImageView) view.findViewById(R.id.rpc_pollice);
        }
        return this.pollice;
     }

    public Button getBottone(){
       if(this.bottone == null){
      	 this.bottone = (Button) view.findViewById(R.id.rp_bottone);
       }
       return this.bottone;
    }

}
