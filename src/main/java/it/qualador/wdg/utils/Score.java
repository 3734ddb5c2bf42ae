/*
 * Point values kept as static int fields: a win counts 3, a draw 1, a perfect 1 and a triple
 * perfect 3.
 */
package it.qualador.wdg.utils;

public class Score {
	public static int VITTORIA = 3;
	public static int PAREGGIO = 1;
	public static int PERFECT = 1;
	public static int TRIPLE_PERFECT = 3;
}
