/*
 * Mutable user profile holding identifiers (device id, nick, normalNick, Facebook id), account
 * fields, rank, a list of friend strings, an avatar number, an Android Bitmap icon, and flags for
 * app user, friend, pressed, bot and chat. Every exposed member is a plain field behind a getter
 * and setter, with no validation. The password is kept in the field exactly as passed to
 * setPassword. Lists and the bitmap are stored and returned by reference, so callers share them
 * with this object.
 */
package it.qualador.wdg.mymodels;

import android.graphics.Bitmap;

import java.util.LinkedList;

public class Utente {
    private String deviceID;
    private int rank;
	private String nick;
	private String normalNick;
	private String nome;
	private String password;
	private String email;
	private String device;
	private String facebookId;
	/**
	 * Holds a Bitmap reference, which ties this model to the Android graphics API.
	 */
	private Bitmap icon;
	private boolean isAppUser;
	private boolean isAmico;
	/**
	 * Starts false, so a new user is not pressed until setPressed(true) is called.
	 */
	private boolean pressed = false;
	private boolean nonAncoraCaricato = true;
    private String nazionalita;
    private String sesso;
    /**
     * These boxed flags start null, unlike the primitive flags above, which start false; unboxing
     * them before they are set throws NullPointerException.
     */
    private Boolean isBot;
    private Boolean chatEnabled;

    
    public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public String getFacebookId(){
		return facebookId;
	}
	public void setFacebookId(String facebookId){
		this.facebookId=facebookId;
	}
    public int getRank() {
        return rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * getAmici returns this same list, so callers that modify it change this user's friends.
     */
    private LinkedList<String> amici;

    public LinkedList<String> getAmici() {
        return amici;
    }

    public void setAmici(LinkedList<String> amici) {
        this.amici = amici;
    }

    /**
     * Defaults to 1 rather than 0 until setAvatar is called.
     */
    private int avatar = 1;
    
	public int getAvatar() {
		return avatar;
	}
	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public boolean isAppUser(){
        return isAppUser;
    }

    public void setAppUser(boolean appUser) {
    	isAppUser=appUser;
    }

	public boolean isAmico(){
        return isAmico;
    }

    public void setAmico(boolean amico) {
    	isAmico=amico;
    }

	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device=device;
	}
	public void setPressed(boolean pressed) {
		this.pressed=pressed;
	}
	public boolean isPressed() {
		return pressed;
	}
	public String getNormalNick() {
		return normalNick;
	}
	public void setNormalNick(String normalNick) {
		this.normalNick=normalNick;
	}
    public String getNazionalita() {
        return nazionalita;
    }

    public void setNazionalita(String nazionalita) {
        this.nazionalita = nazionalita;
    }

    public String getSesso() {
        return sesso;
    }

    public void setSesso(String sesso) {
        this.sesso = sesso;
    }

    public Boolean getIsBot() {
        return isBot;
    }

    public void setIsBot(Boolean isBot) {
        this.isBot = isBot;
    }

    public Boolean getChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(Boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }
}
