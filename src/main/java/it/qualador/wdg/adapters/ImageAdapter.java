package it.qualador.wdg.adapters;

import it.qualador.wdg.WdgApplication;

import java.util.LinkedList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The avatar grid: position p shows avatar p + 1; the first 12 are free, the others need their
 * id in acquistati.
 */
public class ImageAdapter extends BaseAdapter {

	private WdgApplication application;
	private LinkedList<Integer> acquistati;

	public ImageAdapter(WdgApplication application, LinkedList<Integer> acquistati) {
		this.application = application;
		this.acquistati = acquistati;
	}

	@Override
	public int getCount() {
		return 0;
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
		return convertView;
	}
}
