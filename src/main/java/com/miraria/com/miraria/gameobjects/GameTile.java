package com.miraria.com.miraria.gameobjects;

/*
 * 	GameTile holds information if the tile is blank or not.
 * 	Exact level tiles are stored inside GameLevels property called tiles.
 * 	It is not actual graphic presented view, rather then logical design of specific level.
 */
public class GameTile {
	
	/*
	 * Holds information if the tile is blank or not.
	 * If it is blank then is rather hole if it is not blank, then is solid tile with specific design
	 */
	public Boolean isBlankTile;
	
	/**
	 * Must not be null: toString and GameLevel's checks unbox it.
	 */
	public GameTile(Boolean _isBlankTile) {
		isBlankTile = _isBlankTile;
	}
	
	/*
	 * When we need to print GameTile to string it prints '0' if blank, otherwise '1'
	 */
	@Override
	public String toString() {
		// Prints 0 for a blank tile and 1 for a solid one.
		return new String(isBlankTile ? "0" : "1");
	}
}
