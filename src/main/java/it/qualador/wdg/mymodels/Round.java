/*
 * Round record tying a round id to a map id and a difficulty level.
 */
package it.qualador.wdg.mymodels;

public class Round {
	private Long id;
	private long idMappa;
	private int livelloDiDifficolta;

    /**
     * Unboxing the Long id throws NullPointerException until setId has run.
     */
    public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getLivelloDiDifficolta() {
		return livelloDiDifficolta;
	}
	public void setLivelloDiDifficolta(int livelloDiDifficolta) {
		this.livelloDiDifficolta = livelloDiDifficolta;
	}
	public long getIdMappa() {
		return idMappa;
	}
	public void setIdMappa(long idMappa) {
		this.idMappa = idMappa;
	}
}
