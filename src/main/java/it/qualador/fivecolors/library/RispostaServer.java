package it.qualador.fivecolors.library;

import com.google.gson.JsonElement;

/**
 * The server's reply: a code, a message and extra data. messaggio and extraData are read as text;
 * when the server sends them as JSON objects or lists their JSON text is returned.
 */
public class RispostaServer {

	private int codice;
	private JsonElement messaggio;
	private JsonElement extraData;

	public RispostaServer() {
	}

	public RispostaServer(int codice) {
		this.codice = codice;
	}

	public int getCodice() {
		return codice;
	}

	public String getMessaggio() {
		return testo(messaggio);
	}

	public String getExtraData() {
		return testo(extraData);
	}

	private static String testo(JsonElement e) {
		if (e == null || e.isJsonNull())
			return null;
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
