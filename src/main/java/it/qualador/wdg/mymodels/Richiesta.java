/*
 * Request sent from a source player to a destination player, with a timestamp, the opponent
 * profile as an Utente and a language.
 */
package it.qualador.wdg.mymodels;

import java.util.Date;

public class Richiesta {
	private Long id;
	private String idPlayerSRC;
	private String idPlayerDST;
	private Date timestamp;
    private Utente avversario;
    private String lingua;

    /**
     * Unboxes the Long id, so it throws NullPointerException if called before setId; setId
     * autoboxes a primitive long, so it can never store null.
     */
    public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getIdPlayerSRC() {
		return idPlayerSRC;
	}
	public void setIdPlayerSRC(String idPlayerSRC) {
		this.idPlayerSRC = idPlayerSRC;
	}
	public String getIdPlayerDST() {
		return idPlayerDST;
	}
	public void setIdPlayerDST(String idPlayerDST) {
		this.idPlayerDST = idPlayerDST;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

    public Utente getAvversario() {
        return avversario;
    }

    public void setAvversario(Utente avversario) {
        this.avversario = avversario;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }
}
