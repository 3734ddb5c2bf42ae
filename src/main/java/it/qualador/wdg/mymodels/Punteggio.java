/*
 * Score earned by one player in one round, linking a player id string and a round id to a base
 * score and two bonus values.
 */
package it.qualador.wdg.mymodels;

/**
 * Rappresenta il punteggio ottenuto da un utente in un round
 */
public class Punteggio {
	private String id;
	private String idPlayer;
	private Long idRound;
	private Integer punteggio;
    /**
     * The bonuses stay null until set and are never added into punteggio here.
     */
    private Integer bonusStella;
    private Integer bonusRisolutore;

    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIdPlayer() {
		return idPlayer;
	}
	public void setIdPlayer(String idPlayer) {
		this.idPlayer = idPlayer;
	}
	/**
	 * Returns int from an Integer field, so calling it before setPunteggio throws
	 * NullPointerException on unboxing null.
	 */
	public int getPunteggio() {
		return punteggio;
	}
	public void setPunteggio(Integer punteggio) {
		this.punteggio = punteggio;
	}
	public Long getIdRound() {
		return idRound;
	}
	public void setIdRound(Long idRound) {
		this.idRound = idRound;
	}


    public Integer getBonusStella() {
        return bonusStella;
    }

    public void setBonusStella(Integer bonusStella) {
        this.bonusStella = bonusStella;
    }

    public Integer getBonusRisolutore() {
        return bonusRisolutore;
    }

    public void setBonusRisolutore(Integer bonusRisolutore) {
        this.bonusRisolutore = bonusRisolutore;
    }
}
