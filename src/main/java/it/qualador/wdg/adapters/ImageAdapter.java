package it.qualador.wdg.adapters;

import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.utils.Avatar;

import java.util.LinkedList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The avatar grid: position p shows avatar p + 1; the first 12 are free, the others need their
 * id in acquistati and show their black-and-white image until then.
 */
public class ImageAdapter extends BaseAdapter {

	private WdgApplication application;
	private LinkedList<Integer> acquistati;

	public ImageAdapter(WdgApplication application, LinkedList<Integer> acquistati) {
		this.application = application;
		this.acquistati = acquistati;
	}

	// Avatar.getAvatar knows the player avatars 1 to 51.
	@Override
	public int getCount() {
		return 51;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(application);
			imageView.setAdjustViewBounds(true);
		}
		imageView.setImageResource(Avatar.getAvatar(position + 1, position < 12 || acquistati.contains(position + 1)));
		return imageView;
	}
}
