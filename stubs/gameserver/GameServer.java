// Stand-in for the game's server: a plain in-memory HTTP server (JDK HttpServer + Gson), no real
// service behind it. Forms (UTF-8) POSTed to /utenti, /richieste, /partita, dispatched on "act".
// Reply: {"codice":int,"messaggio":String,"extraData":String}; JSON payloads travel as strings.
//
// act path       fields                                        codice: extraData / messaggio
//  1  /utenti    Utente (JSON)                                 103: Utente                     0: unknown user
//  3  /utenti    nick, password, deviceID, nazionalita, device 104: Utente      105: wrong nick/password
//  4  /utenti    facebookId, nome, nick, nazionalita, deviceID 107: Utente (created if new)
// 21  /utenti    nick                                          110: Utente (no password)       0: unknown
// 25  /utenti    facebookId (friend), Utente (JSON)            111: Utente with friend's nick in amici; 0: not found
// 28  /utenti    nick                                          112: Statistica
// 29  /utenti    sign up: nick, password, deviceID,            102: Utente      106: nick taken / too short
//                nazionalita, device
// 30  /utenti    chat send: mittente, destinatario, comment    5002: - / OneComment {mittente,comment,timestamp,letto}
// 10  /richieste idPlayerSRC, idPlayerDST|facebookId, lingua,  201: Richiesta; casuale=true: 1005 Partita; 0: not found
//                casuale
// 11  /richieste idPlayerDST (own nick)                        204: list Richiesta / list Utente (the other players)
// 16  /richieste id (accept)                                   1001: Partita / acceptor's nick
// 20  /richieste id (refuse)                                   203
// 24  /richieste idPlayerDST, nick (send a life)               205
//  5  /partita   id, avversario, numeroRound, Punteggio (JSON) 2: Punteggio / Partita
// 14  /partita   nick                                          7: list Partita in progress / list Utente
// 22  /partita   id, nick (abandon)                            9: Partita
// 27  /partita   proprio, avversario                           10001: Statistica (proprio against avversario)
// 31  /partita   idRound (a round's map)                       8: Mappa / Round                0: unknown
// 32  /partita   nick (completed matches)                      12: list Partita / list Utente
// 33  /partita   id (the scores of a match)                    13: list Punteggio / Partita
// Unknown act on a path: -3. Pushes the real server would send over GCM are kept in pushes().
package gameserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class GameServer {
	// Field names as in it.qualador.wdg.mymodels, which the app parses with Gson.
	public static class Utente {
		public String deviceID = "", nick, normalNick, nome, password, email, device, facebookId, nazionalita, sesso;
		public int rank, avatar = 1;
		public boolean isAppUser = true;
		public Boolean isBot = false, chatEnabled = true;
		public LinkedList<String> amici = new LinkedList<String>();
	}
	public static class Richiesta {
		public Long id; public String idPlayerSRC, idPlayerDST, lingua; public Date timestamp = new Date(); public Utente avversario;
	}
	public static class Partita {
		public Long id; public String player1, player2, vincitore, lingua; public int numeroRound = 1;
		public LinkedList<Long> listaRound = new LinkedList<Long>();
		public Boolean inCorso = true, abbandonata = false; public Date timestamp = new Date(); public boolean daNotifiacare;
	}
	public static class Round { public Long id; public long idMappa; public int livelloDiDifficolta; }
	public static class Mappa {
		public Long id; public Integer numeroMappa; public int lunghezza, stato;
		public String frase, lingua, aiuto, aiutoFisso, parziale = "", random;
	}
	public static class Punteggio { public String id, idPlayer; public Long idRound; public Integer punteggio, bonusStella, bonusRisolutore; }
	public static class Statistica { public String nick; public Integer vittorie = 0, sconfitte = 0, pareggi = 0; }

	private static final String[] PAROLE = { "SUN", "MOON", "CAT", "DOG", "RED", "SEA", "TREE", "BIRD", "FISH", "STAR",
			"RAIN", "WIND", "GREEN", "HOUSE", "APPLE", "RIVER", "BREAD", "CLOUD", "WATER", "LIGHT", "PLANET", "GARDEN",
			"SUMMER", "WINTER", "FLOWER", "ORANGE" };
	private static final Gson GSON = new Gson();
	private static HttpServer server;
	private static final Map<String, Utente> utenti = new LinkedHashMap<String, Utente>();
	private static final List<Richiesta> richieste = new ArrayList<Richiesta>();
	private static final List<Partita> partite = new ArrayList<Partita>();
	private static final Map<Long, Round> round = new HashMap<Long, Round>();
	private static final Map<Long, Mappa> mappe = new HashMap<Long, Mappa>();
	private static final List<Punteggio> punteggi = new ArrayList<Punteggio>();
	private static final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private static final List<String[]> pushes = new ArrayList<String[]>();
	private static long nextId = 1;
	private static Random rnd = new Random(7);

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80); System.out.println("GameServer on port " + server.getAddress().getPort());
	}
	public static void start() throws IOException { start(80); }
	public static synchronized void start(int port) throws IOException {
		if (server != null) return;
		// The address that stubs/hosts gives the server's host names (a loopback address).
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), port), 0);
		for (String p : new String[] { "/utenti", "/richieste", "/partita" })
			server.createContext(p, GameServer::handle);
		server.start();
	}
	public static synchronized void stop() { if (server != null) server.stop(0); server = null; }
	/** Empties every store. */
	public static synchronized void reset() {
		utenti.clear(); richieste.clear(); partite.clear(); round.clear(); mappe.clear();
		punteggi.clear(); posts.clear(); pushes.clear(); nextId = 1; rnd = new Random(7);
	}

	// --- accessors for tests ---
	public static synchronized Utente addUser(String nick, String password) {
		Utente u = new Utente(); u.nick = nick; u.normalNick = nick; u.password = password;
		utenti.put(nick.toLowerCase(), u); return u;
	}
	public static synchronized Utente user(String nick) { return nick == null ? null : utenti.get(nick.toLowerCase()); }
	public static synchronized Richiesta addRequest(String src, String dst) { return nuovaRichiesta(src, dst, "EN"); }
	public static synchronized List<Richiesta> requests() { return richieste; }
	public static synchronized Partita addMatch(String p1, String p2) { return nuovaPartita(p1, p2, "EN"); }
	public static synchronized List<Partita> matches() { return partite; }
	public static synchronized List<Punteggio> scores() { return punteggi; }
	public static synchronized Mappa map(long idRound) { Round r = round.get(idRound); return r == null ? null : mappe.get(r.idMappa); }
	/** Every form received, with its "path". */
	public static synchronized List<Map<String, String>> posts() { return posts; }
	/** What the real server would push over GCM: {nick, RispostaServer JSON}. */
	public static synchronized List<String[]> pushes() { return pushes; }

	// --- HTTP ---
	private static void handle(HttpExchange ex) throws IOException {
		String risposta;
		try {
			Map<String, String> f = leggiForm(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			int act = Integer.parseInt(f.containsKey("act") ? f.get("act").trim() : "-1");
			synchronized (GameServer.class) {
				Map<String, String> log = new LinkedHashMap<String, String>(f);
				log.put("path", path); posts.add(log);
				if (path.startsWith("/utenti")) risposta = utenti(act, f);
				else if (path.startsWith("/richieste")) risposta = richieste(act, f);
				else risposta = partita(act, f);
			}
		} catch (Exception e) {
			risposta = rispondi(-3, "Errore: " + e, null);
		}
		byte[] b = risposta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b); ex.close();
	}
	private static Map<String, String> leggiForm(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String kv : bo.toString("UTF-8").split("&")) {
			if (kv.isEmpty()) continue;
			String[] p = kv.split("=", 2); f.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
		return f;
	}
	private static String rispondi(int codice, String messaggio, Object extra) {
		JsonObject o = new JsonObject(); o.addProperty("codice", codice);
		o.addProperty("messaggio", messaggio == null ? "" : messaggio);
		if (extra != null) o.addProperty("extraData", extra instanceof String ? (String) extra : GSON.toJson(extra));
		return o.toString();
	}
	private static void push(String nick, int codice, String messaggio, Object extra) { pushes.add(new String[] { nick, rispondi(codice, messaggio, extra) }); }
	/** A user as others see it: no password, no device id. */
	private static JsonObject pub(Utente u) {
		if (u == null) return null;
		JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
		o.remove("password"); o.remove("deviceID"); return o;
	}
	private static JsonArray pubs(Collection<String> nicks) {
		JsonArray a = new JsonArray();
		for (String n : new LinkedHashSet<String>(nicks)) if (user(n) != null) a.add(pub(user(n)));
		return a;
	}
	private static String altro(Partita p, String nick) { return p.player1.equalsIgnoreCase(nick) ? p.player2 : p.player1; }
	private static Utente perFacebook(String id) {
		for (Utente x : utenti.values()) if (x.facebookId != null && x.facebookId.equals(id)) return x;
		return null;
	}
	private static long num(String s) { return s == null || s.trim().isEmpty() || s.equals("null") ? -1 : Long.parseLong(s.trim()); }

	// --- /utenti ---
	private static String utenti(int act, Map<String, String> f) {
		Utente u;
		switch (act) {
		case 1:
			Utente nuovo = GSON.fromJson(f.get("Utente"), Utente.class);
			u = nuovo == null ? null : user(nuovo.nick);
			if (u == null) return rispondi(0, "Utente non trovato", null);
			if (nuovo.password == null) nuovo.password = u.password;
			if (nuovo.amici == null) nuovo.amici = u.amici;
			if (nuovo.deviceID == null) nuovo.deviceID = "";
			utenti.put(u.nick.toLowerCase(), nuovo);
			return rispondi(103, "Utente aggiornato", nuovo);
		case 3:
			u = user(f.get("nick"));
			if (u == null || u.password == null || !u.password.equals(f.get("password")))
				return rispondi(105, "Utente Non Loggato, deve registrarsi", null);
			aggiornaDevice(u, f);
			return rispondi(104, "Utente Loggato", u);
		case 4:
			u = perFacebook(f.get("facebookId"));
			if (u == null) {
				String nick = f.get("nick");
				if (nick == null || nick.isEmpty() || nick.equals("null") || user(nick) != null) nick = "fb" + f.get("facebookId");
				u = addUser(nick, null); u.facebookId = f.get("facebookId"); u.avatar = -1;
			}
			u.nome = f.get("nome"); aggiornaDevice(u, f);
			return rispondi(107, "Utente Loggato di facebook", u);
		case 21:
			u = user(f.get("nick"));
			return u == null ? rispondi(0, "Utente non trovato", null) : rispondi(110, "Profilo", pub(u));
		case 25:
			u = GSON.fromJson(f.get("Utente"), Utente.class);
			Utente io = u == null ? null : user(u.nick);
			if (io == null) return rispondi(0, "Utente non trovato", u);
			Utente amico = perFacebook(f.get("facebookId"));
			if (amico == null) return rispondi(0, "Amico non trovato", null);
			if (io.amici == null) io.amici = new LinkedList<String>();
			if (!io.amici.contains(amico.nick)) io.amici.add(amico.nick);
			return rispondi(111, "Amico aggiunto", io);
		case 28:
			return rispondi(112, "Statistiche", statistica(f.get("nick"), null));
		case 29:
			String nick = f.get("nick") == null ? "" : f.get("nick").trim();
			String pwd = f.get("password") == null ? "" : f.get("password").trim();
			if (nick.length() < 3 || pwd.length() < 3 || user(nick) != null) return rispondi(106, "Nick non disponibile", null);
			u = addUser(nick, pwd); aggiornaDevice(u, f);
			return rispondi(102, "Utente registrato", u);
		case 30:
			if (user(f.get("destinatario")) == null) return rispondi(0, "Utente non trovato", null);
			JsonObject c = new JsonObject();
			c.addProperty("mittente", f.get("mittente")); c.addProperty("comment", f.get("comment"));
			c.add("timestamp", GSON.toJsonTree(new Date())); c.addProperty("letto", false);
			push(f.get("destinatario"), 5002, c.toString(), null);
			return rispondi(5002, c.toString(), null);
		}
		return rispondi(-3, "act sconosciuto", null);
	}
	private static void aggiornaDevice(Utente u, Map<String, String> f) {
		if (f.get("deviceID") != null) u.deviceID = f.get("deviceID");
		if (f.get("nazionalita") != null) u.nazionalita = f.get("nazionalita");
		if (f.get("device") != null) u.device = f.get("device");
	}

	// --- /richieste ---
	private static String richieste(int act, Map<String, String> f) {
		String nick = f.get("idPlayerDST");
		switch (act) {
		case 10:
			String src = f.get("idPlayerSRC"), lingua = f.get("lingua") == null ? "EN" : f.get("lingua");
			Utente dst = user(nick);
			if ("true".equals(f.get("casuale"))) {
				List<Utente> altri = new ArrayList<Utente>();
				for (Utente x : utenti.values()) if (!x.nick.equalsIgnoreCase(src)) altri.add(x);
				if (altri.isEmpty() || user(src) == null) return rispondi(0, "Nessun avversario", null);
				Partita p = nuovaPartita(src, altri.get(rnd.nextInt(altri.size())).nick, lingua);
				push(p.player2, 1005, "", p);
				return rispondi(1005, "Sfida casuale pronta", p);
			}
			if (dst == null) dst = perFacebook(f.get("facebookId"));
			if (dst == null || user(src) == null) return rispondi(0, "Utente non trovato", null);
			Richiesta q = nuovaRichiesta(src, dst.nick, lingua);
			q.avversario = GSON.fromJson(pub(user(src)), Utente.class);
			push(dst.nick, 1004, "", q);
			q.avversario = null;
			return rispondi(201, "Richiesta inviata", q);
		case 11:
			List<Richiesta> mie = new ArrayList<Richiesta>();
			List<String> altri = new ArrayList<String>();
			for (Richiesta richiesta : richieste)
				if (richiesta.idPlayerDST.equalsIgnoreCase(nick) || richiesta.idPlayerSRC.equalsIgnoreCase(nick)) {
					mie.add(richiesta);
					altri.add(richiesta.idPlayerDST.equalsIgnoreCase(nick) ? richiesta.idPlayerSRC : richiesta.idPlayerDST);
				}
			return rispondi(204, pubs(altri).toString(), mie);
		case 16:
		case 20:
			Richiesta trovata = null;
			for (Richiesta x : richieste) if (x.id == num(f.get("id"))) trovata = x;
			if (trovata == null) return rispondi(0, "Richiesta non trovata", null);
			richieste.remove(trovata);
			if (act == 20) return rispondi(203, "Richiesta rifiutata", null);
			Partita p = nuovaPartita(trovata.idPlayerSRC, trovata.idPlayerDST, trovata.lingua);
			push(p.player1, 1001, p.player2, p);
			push(p.player2, 1001, p.player2, p);
			return rispondi(1001, p.player2, p);
		case 24:
			return rispondi(205, "Vita inviata", null);
		}
		return rispondi(-3, "act sconosciuto", null);
	}
	private static Richiesta nuovaRichiesta(String src, String dst, String lingua) {
		Richiesta q = new Richiesta(); q.id = nextId++; q.idPlayerSRC = src; q.idPlayerDST = dst; q.lingua = lingua;
		richieste.add(q); return q;
	}
	private static Partita nuovaPartita(String p1, String p2, String lingua) {
		Partita p = new Partita(); p.id = nextId++; p.player1 = p1; p.player2 = p2; p.lingua = lingua;
		for (int i = 1; i <= 3; i++) {
			Mappa m = nuovaMappa((i + 2) * (i + 2), lingua);
			Round ro = new Round(); ro.id = nextId++; ro.idMappa = m.id; ro.livelloDiDifficolta = i;
			round.put(ro.id, ro); p.listaRound.add(ro.id);
		}
		partite.add(p); return p;
	}
	/** Words joined by '|' with at most celle-2 letters, so the board pads them on both sides. */
	private static Mappa nuovaMappa(int celle, String lingua) {
		List<String> parole = new ArrayList<String>(Arrays.asList(PAROLE));
		StringBuilder frase = new StringBuilder(); int n = 0; // best of 20 shuffles
		for (int t = 0; t < 20 && n < celle - 2; t++) {
			Collections.shuffle(parole, rnd);
			StringBuilder fr = new StringBuilder(); int k = 0;
			for (String w : parole)
				if (k + w.length() <= celle - 2) { fr.append(k == 0 ? "" : "|").append(w); k += w.length(); }
			if (k > n) { frase = fr; n = k; }
		}
		String lettere = frase.toString().replace("|", "");
		List<Character> c = new ArrayList<Character>();
		for (char ch : lettere.toCharArray()) c.add(ch);
		String random;
		do {
			Collections.shuffle(c, rnd);
			StringBuilder sb = new StringBuilder(); for (char ch : c) sb.append(ch);
			random = sb.toString();
		} while (random.equals(lettere));
		Mappa m = new Mappa(); m.id = nextId++; m.numeroMappa = m.id.intValue(); m.lingua = lingua;
		m.frase = frase.toString(); m.lunghezza = n; m.random = random;
		m.aiuto = m.aiutoFisso = lettere.replaceAll(".", "_");
		mappe.put(m.id, m); return m;
	}

	// --- /partita ---
	private static String partita(int act, Map<String, String> f) {
		String nick = f.get("nick");
		Partita p = null;
		for (Partita x : partite) if (x.id == num(f.get("id"))) p = x;
		switch (act) {
		case 5:
			Punteggio s = GSON.fromJson(f.get("Punteggio"), Punteggio.class);
			if (p == null || s == null) return rispondi(0, "Partita non trovata", null);
			s.id = String.valueOf(nextId++);
			punteggi.remove(punteggio(s.idPlayer, s.idRound)); punteggi.add(s);
			int giocati = 0;
			for (Long idr : p.listaRound) if (punteggio(s.idPlayer, idr) != null && punteggio(altro(p, s.idPlayer), idr) != null) giocati++;
			p.numeroRound = Math.min(3, giocati + 1);
			if (giocati == p.listaRound.size() && p.inCorso) {
				int t1 = totale(p.player1, p), t2 = totale(p.player2, p);
				p.inCorso = false; p.daNotifiacare = true;
				p.vincitore = t1 > t2 ? p.player1 : t2 > t1 ? p.player2 : "";
				push(p.player1, 1002, "", pub(user(p.player2)));
				push(p.player2, 1002, "", pub(user(p.player1)));
			}
			push(altro(p, s.idPlayer), 2, GSON.toJson(p), s);
			return rispondi(2, GSON.toJson(p), s);
		case 14:
		case 32:
			List<Partita> lista = new ArrayList<Partita>();
			List<String> avv = new ArrayList<String>();
			for (Partita x : partite)
				if ((x.player1.equalsIgnoreCase(nick) || x.player2.equalsIgnoreCase(nick)) && x.inCorso == (act == 14)) { lista.add(x); avv.add(altro(x, nick)); }
			return rispondi(act == 14 ? 7 : 12, pubs(avv).toString(), lista);
		case 22:
			if (p == null) return rispondi(0, "Partita non trovata", null);
			if (p.inCorso) {
				p.inCorso = false; p.abbandonata = true;
				p.vincitore = altro(p, nick);
				push(p.vincitore, 1002, "", pub(user(nick)));
			}
			return rispondi(9, "Partita abbandonata", p);
		case 27:
			return rispondi(10001, "Statistiche", statistica(f.get("proprio"), f.get("avversario")));
		case 31:
			Round ro = round.get(num(f.get("idRound")));
			return ro == null ? rispondi(0, "Round non trovato", null) : rispondi(8, GSON.toJson(ro), mappe.get(ro.idMappa));
		case 33:
			if (p == null) return rispondi(0, "Partita non trovata", null);
			List<Punteggio> ps = new ArrayList<Punteggio>();
			for (Punteggio x : punteggi) if (p.listaRound.contains(x.idRound)) ps.add(x);
			return rispondi(13, GSON.toJson(p), ps);
		}
		return rispondi(-3, "act sconosciuto", null);
	}
	private static Punteggio punteggio(String nick, Long idRound) {
		for (Punteggio x : punteggi) if (x.idRound != null && x.idRound.equals(idRound) && x.idPlayer != null && x.idPlayer.equalsIgnoreCase(nick)) return x;
		return null;
	}
	private static int totale(String nick, Partita p) {
		int t = 0;
		for (Long idr : p.listaRound) {
			Punteggio x = punteggio(nick, idr);
			if (x != null) for (Integer v : new Integer[] { x.punteggio, x.bonusStella, x.bonusRisolutore }) t += v == null ? 0 : v;
		}
		return t;
	}
	/** Completed matches of nick (against avversario if given): wins, losses, draws. */
	private static Statistica statistica(String nick, String avversario) {
		Statistica st = new Statistica(); st.nick = nick;
		for (Partita x : partite) {
			if (x.inCorso || nick == null || !(x.player1.equalsIgnoreCase(nick) || x.player2.equalsIgnoreCase(nick))) continue;
			if (avversario != null && !altro(x, nick).equalsIgnoreCase(avversario)) continue;
			if (x.vincitore == null || x.vincitore.isEmpty()) st.pareggi++;
			else if (x.vincitore.equalsIgnoreCase(nick)) st.vittorie++;
			else st.sconfitte++;
		}
		return st;
	}
}
