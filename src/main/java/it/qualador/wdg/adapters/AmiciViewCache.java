/*
 * Holds one list row's view and finds each child view by id on first request, keeping the result
 * so later binds of a recycled row skip the lookup. AmiciFBAdapter.getView stores one instance as
 * each row's tag.
 */
package it.qualador.wdg.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.qualador.wdg.R;

public class AmiciViewCache {

	private View view;

    private ImageView avatar;
    private ImageView stellina;
    private TextView nick;
    private TextView nome;
    private Button bottone;

	public AmiciViewCache(View view) {
		this.view = view;
	}

    public ImageView getAvatar(){
       // A null result from findViewById is not kept, so a missing id is searched again on every
       // call.
       if(this.avatar == null){
      	 this.avatar = (ImageView) view.findViewById(R.id.ra_avatar);
       }
       return this.avatar;
    }

    public TextView getNick(){
       if(this.nick == null){
      	 this.nick = (TextView) view.findViewById(R.id.ra_nick);
       }
       return this.nick;
    }

    public TextView getNome(){
        if(this.nome == null){
       	 this.nome = (TextView) view.findViewById(R.id.ra_nome);
        }
        return this.nome;
     }
    
    
    public ImageView getStellina(){
        if(this.stellina == null){
       	 this.stellina = (ImageView) view.findViewById(R.id.ra_stellina);
        }
        return this.stellina;
     }    

    public Button getBottone(){
       if(this.bottone == null){
      	 this.bottone = (Button) view.findViewById(R.id.ra_bottone);
       }
       return this.bottone;
    }

}
