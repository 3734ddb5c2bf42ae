/*
 * Mutable record for one map, holding a boxed number, a phrase, a language, two help strings, a
 * partial string, a length, a random string and a state. Each value is set and read through a
 * plain setter and getter, with no checks and nothing derived from another field. Only toString
 * reads several fields together, so callers must keep related values in step themselves.
 */
package it.qualador.wdg.mymodels;

public class Mappa {
    private Long id;
	private Integer numeroMappa;
	private String frase;
    private String lingua;
	private String aiuto;
    private String aiutoFisso;
    private String parziale;
	/**
	 * Primitive, so it reads 0 until set, while the boxed and String fields start null.
	 */
	private int lunghezza;
    private String random;
    /**
     * Also primitive and 0 by default, so an unset state cannot be told apart from a state
     * explicitly set to 0.
     */
    private int stato;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumeroMappa() {
        return numeroMappa;
    }

    public void setNumeroMappa(Integer  numeroMappa) {
        this.numeroMappa = numeroMappa;
    }

    public String getFrase() {
        return frase;
    }

    public void setFrase(String frase) {
        this.frase = frase;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }

    public String getAiuto() {
        return aiuto;
    }

    public void setAiuto(String aiuto) {
        this.aiuto = aiuto;
    }

    public int getLunghezza() {
        return lunghezza;
    }

    public void setLunghezza(int lunghezza) {
        this.lunghezza = lunghezza;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }


    public int getStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    @Override
    public String toString(){
        // Leaves out numeroMappa, lingua, lunghezza and parziale; any null field prints as the
        // text null.
        return "Id: "+id+", Frase: "+frase+", Aiuto: "+aiuto+", AiutoFisso: "+aiutoFisso+", Random: "+random+", Stato: "+stato;
    }

    public String getAiutoFisso() {
        return aiutoFisso;
    }

    public void setAiutoFisso(String aiutoFisso) {
        this.aiutoFisso = aiutoFisso;
    }

    public String getParziale() {
        return parziale;
    }

    public void setParziale(String  parziale) {
        this.parziale = parziale;
    }
}
