package it.qualador.wdg.chat;

import java.util.Date;

/**
 * One chat message, kept as JSON in the chat file of the other player's nick.
 */
public class OneComment {

	private String mittente;
	private String comment;
	private Date timestamp;
	private boolean letto;

	public OneComment(String mittente, String comment) {
		this.mittente = mittente;
		this.comment = comment;
	}

	public String getMittente() {
		return mittente;
	}

	public String getComment() {
		return comment;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setLetto(boolean letto) {
		this.letto = letto;
	}
}
