/*
 * Mutable record for one match between two players named by strings. It holds a round count, an
 * ordered list of round ids, running and abandoned flags, the opponent as an Utente, the winner, a
 * timestamp, a notify flag and a language. All state is filled in from outside through setters;
 * the class has no logic of its own. The round list is stored and returned as the same LinkedList
 * reference, so changes made through the getter alter this match directly.
 */
package it.qualador.wdg.mymodels;

import java.util.Date;
import java.util.LinkedList;

public class Partita {
    private Long id;
	private String player1;
	private String player2;
	/**
	 * Kept on its own and never derived from the size of listaRound, so the two can disagree if
	 * only one is updated.
	 */
	private int numeroRound;
    private LinkedList<Long> listaRound;
	/**
	 * Boxed, so it may be null; unboxing a null into a boolean condition throws
	 * NullPointerException.
	 */
	private Boolean inCorso;
    private Utente avversario;
    private String vincitore;
    private Date timestamp;
	private Boolean abbandonata;
    /**
     * Starts false, unlike the boxed flags, which start null.
     */
    private boolean daNotifiacare=false;
    private String lingua;
    public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getPlayer1() {
		return player1;
	}
	public void setPlayer1(String player1) {
		this.player1 = player1;
	}
	public String getPlayer2() {
		return player2;
	}
	public void setPlayer2(String player2) {
		this.player2 = player2;
	}

    public int getNumeroRound() {
        return numeroRound;
    }
	public void setNumeroRound(int numeroRound) {
		this.numeroRound = numeroRound;
	}
	public LinkedList<Long> getListaRound() {
		return listaRound;
	}
	public void setListaRound(LinkedList<Long> listaRound) {
		this.listaRound = listaRound;
	}
	public Boolean isInCorso() {
		return inCorso;
	}
	public void setInCorso(Boolean inCorso) {
		this.inCorso = inCorso;
	}

    public Utente getAvversario() {
        return avversario;
    }

    public void setAvversario(Utente avversario) {
        this.avversario = avversario;
    }

    public String getVincitore() {
        return vincitore;
    }

    public void setVincitore(String vincitore) {
        this.vincitore = vincitore;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getAbbandonata() {
        return abbandonata;
    }

    public void setAbbandonata(Boolean abbandonata) {
        this.abbandonata = abbandonata;
    }

    public boolean isDaNotifiacare() {
        return daNotifiacare;
    }

    public void setDaNotifiacare(boolean daNotifiacare) {
        this.daNotifiacare = daNotifiacare;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }

    /**
     * Returns the same field as isInCorso, under the get prefix.
     */
    public Boolean getInCorso() {
        return inCorso;
    }
}
