/*
 * Tally of wins, losses and draws for one nickname. The constructor starts each count at 0 and the
 * incrementa methods add one at a time.
 */
package it.qualador.wdg.mymodels;

public class Statistica {
    private String nick;
    private Integer vittorie;
    private Integer sconfitte;
    private Integer pareggi;

    /**
     * Zeroing here lets the increment methods unbox safely; passing null to a setter afterwards
     * makes the matching increment throw NullPointerException.
     */
    public Statistica(){
        vittorie=0;
        sconfitte=0;
        pareggi=0;
    }

    public Integer getVittorie() {
        return vittorie;
    }

    public void setVittorie(Integer vittorie) {
        this.vittorie = vittorie;
    }

    public Integer getSconfitte() {
        return sconfitte;
    }

    public void setSconfitte(Integer sconfitte) {
        this.sconfitte = sconfitte;
    }

    public Integer getPareggi() {
        return pareggi;
    }

    public void setPareggi(Integer pareggi) {
        this.pareggi = pareggi;
    }

    public void incrementaVittorie(){
        // Unboxes, adds one and reboxes; past Integer.MAX_VALUE the count wraps to a negative
        // number with no check.
        this.vittorie+=1;
    }

    public void incrementaSconfitte(){
        this.sconfitte+=1;
    }

    public void incrementaPareggi(){
        this.pareggi+=1;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
