/*
 * Fetches one user's overall results from the server and draws them as a pie chart of wins, losses
 * and draws. onCreateView stores the views and the Utente taken from the application. Each
 * onResume then builds an empty series and renderer and calls aggiorna, which shows the progress
 * layout and starts StatisticheTask. The task posts the user's nick in the background. An
 * IOException cancels it so that onCancelled shows a retry panel; otherwise onPostExecute parses
 * the reply and fills the series and renderer that onResume prepared.
 */
package it.qualador.wdg.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.mymodels.Statistica;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentPieGeneral extends Fragment {
	
	/**
	 * Root of the inflated layout; the task's callbacks look up the progress layout, retry panel,
	 * caption and chart container through it.
	 */
	private View view;
	private Utente utente;
	private LinearLayout progressLayout;
	
	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private GraphicalView mChartView;

	public FragmentPieGeneral() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_stats, container, false);
		this.utente = ((WdgApplication)getActivity().getApplication()).getUtente();

		progressLayout = (LinearLayout) view.findViewById(R.id.fi_progress_layout);
		WdgApplication.applyCustomFont((ViewGroup)view.findViewById(R.id.fi_no_connection), WdgApplication.CONFORTA);
		((TextView)view.findViewById(R.id.fs_latest_ten)).setTypeface(WdgApplication.CONFORTA);
		
		return view;
	}
	
	/**
	 * Hides the retry panel and shows progress before each request. The retry panel's click
	 * listener calls it too, so a failed load can be tried again without leaving the screen.
	 */
	private void aggiorna() {
		progressLayout.setVisibility(View.VISIBLE);
		view.findViewById(R.id.fi_no_connection).setVisibility(View.INVISIBLE);
		new StatisticheTask().execute(utente);
	}

	
	@Override
	public void onResume() {
		super.onResume();

		// A new series and renderer on every resume keep slices from an earlier response from
		// being added again to the next chart.
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();
		mRenderer.setStartAngle(180);
		mRenderer.setDisplayValues(true);
		mRenderer.setLegendTextSize(25);
		mRenderer.setTextTypeface(WdgApplication.CONFORTA);
		mRenderer.setLabelsTextSize(25);
		mRenderer.setZoomEnabled(false);
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);
		mRenderer.setLabelsColor(getResources().getColor(R.color.nero));
		
		aggiorna();
	}

	/**
	 * Declared as an inner class so it can read the fragment's views and fields; AsyncTask runs
	 * onCancelled and onPostExecute on the main thread, where those views may be touched.
	 */
	public class StatisticheTask extends AsyncTask<Utente, Integer, RispostaServer> {
		@Override
		protected RispostaServer doInBackground(Utente... utenti) {
			RispostaServer risposta;
			List<NameValuePair> parametri = new ArrayList<NameValuePair>();
			parametri.add(new BasicNameValuePair("act", "28"));
			parametri.add(new BasicNameValuePair("nick", utenti[0].getNick()));
			try {
				risposta = RestClient.doPostEccezione("http://api.example/utenti", parametri, RispostaServer.class);
			} catch (IOException e) {
				// This reply is never delivered, because cancel(false) makes AsyncTask call
				// onCancelled instead of onPostExecute once doInBackground returns.
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressLayout.setVisibility(View.INVISIBLE);
			WdgApplication.applyCustomFont((ViewGroup) view.findViewById(R.id.fi_no_connection), WdgApplication.CONFORTA);
			view.findViewById(R.id.fi_no_connection).setVisibility(View.VISIBLE);
			view.findViewById(R.id.fi_no_connection).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aggiorna();
				}
			});
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			// isAdded guards getString and getResources, which need an attached fragment, so a
			// reply arriving after removal is dropped. Only code 112 is handled; other codes leave
			// the views unchanged.
			if(isAdded())
				switch (risposta.getCodice()) {
				case 112:
					Statistica stats = new Gson().fromJson(risposta.getExtraData(), Statistica.class);
					progressLayout.setVisibility(View.INVISIBLE);
					// When all three counts are zero, the caption shows fs_no_stats and no chart
					// is built.
					if (stats.getVittorie() == 0 && stats.getSconfitte() == 0 && stats.getPareggi() == 0) {
						((TextView) view.findViewById(R.id.fs_latest_ten)).setText(getString(R.string.fs_no_stats));
						view.findViewById(R.id.fs_latest_ten).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.fs_latest_ten).setVisibility(View.VISIBLE);
						SimpleSeriesRenderer renderer;
						String[] nomiSerie = { getString(R.string.fs_vittorie), getString(R.string.fs_sconfitte), getString(R.string.fs_pareggi) };
						// Each nonzero count adds a slice and its coloured renderer together, so
						// renderer n colours slice n. For example, 3 wins, 0 losses and 2 draws
						// give two slices, coloured player_1 and grigio_scuro.
						for (int i = 0; i < nomiSerie.length; i++) {
							renderer = new SimpleSeriesRenderer();
							switch (i) {
							case 0:
								if (stats.getVittorie() > 0) {
									mSeries.add(nomiSerie[i], stats.getVittorie());
									renderer.setColor(getResources().getColor(R.color.player_1));
									mRenderer.addSeriesRenderer(renderer);
								}
								break;
							case 1:
								if (stats.getSconfitte() > 0) {
									mSeries.add(nomiSerie[i], stats.getSconfitte());
									renderer.setColor(getResources().getColor(R.color.player_2));
									mRenderer.addSeriesRenderer(renderer);
								}
								break;
							case 2:
								if (stats.getPareggi() > 0) {
									mSeries.add(nomiSerie[i], stats.getPareggi());
									renderer.setColor(getResources().getColor(R.color.grigio_scuro));
									mRenderer.addSeriesRenderer(renderer);
								}
								break;
							}
							renderer.setChartValuesTextSize(80);
						}
						LinearLayout layout = (LinearLayout) view.findViewById(R.id.fs_charts);
						mChartView = ChartFactory.getPieChartView(view.getContext(), mSeries, mRenderer);
						mChartView.setOnTouchListener(null);
						// Clearing the container first leaves a single chart in it when a later
						// resume draws another.
						layout.removeAllViews();
						layout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						mChartView.repaint();
					}
					break;
				}
		}
	}
}
