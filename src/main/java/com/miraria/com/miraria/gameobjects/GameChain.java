package com.miraria.com.miraria.gameobjects;

import java.util.ArrayList;

/*
 * GameChain is one match found by GameLevel: three or more cookies of one type in a row or a column.
 */
public class GameChain {

	public enum ChainType {
		ChainTypeHorizontal,
		ChainTypeVertical
	}

	/*
	 * Cookies of the chain in the order they were found, from left to right or from bottom to top
	 */
	public ArrayList<GameCookie> cookies = new ArrayList<GameCookie>();

	public ChainType chainType;

	public void addCookie(GameCookie cookie) {
		cookies.add(cookie);
	}

}
