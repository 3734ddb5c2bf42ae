/*
 * Posts form parameters to a URL with Apache HttpClient and decodes the JSON reply with Gson into
 * the requested class. Each call builds a new client with 20-second connect and read timeouts and
 * sends the platform's http.agent as the user agent. Network errors reach the caller as
 * IOException.
 */
package it.qualador.wdg.utils;

import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.WdgApplication;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RestClient {

	public static <T> T doPostEccezione(String postURL, List<NameValuePair> parametri, Class<T> classe) throws IOException, ClientProtocolException, UnknownHostException {
		Object risultato = null;
		final HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(postURL);
		
		//CONFIG
		parametri.add(new BasicNameValuePair("os", "android"));
		parametri.add(new BasicNameValuePair("versioncode", WdgApplication.VERSION_CODE+""));
		HttpParams httpParameters = client.getParams();
		// Both timeouts are in milliseconds, so 20000 means 20 seconds for connecting and for each
		// read.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		
		httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
		
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(parametri, HTTP.UTF_8);
		post.setEntity(ent);

		HttpResponse responsePOST = client.execute(post);
		HttpEntity resEntity = responsePOST.getEntity();
		// Without a response body the method returns null, so callers must handle null as well as
		// a decoded object.
		if (resEntity != null) {
			String daConsumare = EntityUtils.toString(resEntity);

			try {
				risultato = new Gson().fromJson(daConsumare, classe);
			} catch (Exception e) {
				// A body that Gson rejects becomes a RispostaServer built with -2 instead of an
				// exception.
				risultato = new RispostaServer(-2);
			}
		}

		return (T) risultato;
	}
}
