/*
 * Describes one move as a pair of cookies to exchange. It travels as two nested cookie objects
 * under the keys SCA and SCB. When read back, the positions are looked up on the live board
 * through the level adapter's delegate, so a board must already be loaded. Equality and hashing
 * ignore which cookie is A and which is B.
 */
package com.miraria.com.miraria.gameobjects;

import com.miraria.baseclasses.Constants;
import com.miraria.com.miraria.communication.LevelAdapter;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class GameSwap {
	private final static String SWAP_COOKIE_A = "SCA";
	private final static String SWAP_COOKIE_B = "SCB";
	
	public GameCookie cookieA;
	public GameCookie cookieB;
	
	/**
	 * Only column and row are read here; the returned cookies are the board's own objects, taken
	 * from the delegate, not new ones built from the message.
	 */
	public static GameSwap createSwapObjectFromSFSObject(SFSObject swapObject) {
		SFSObject sfsCookieA = (SFSObject)swapObject.getSFSObject(SWAP_COOKIE_A);
		SFSObject sfsCookieB = (SFSObject)swapObject.getSFSObject(SWAP_COOKIE_B);
		
		int columnA = sfsCookieA.getInt(Constants.COLUMN);
		int rowA = sfsCookieA.getInt(Constants.ROW);
		
		int columnB = sfsCookieB.getInt(Constants.COLUMN);
		int rowB = sfsCookieB.getInt(Constants.ROW);
		
		GameCookie cookieA = LevelAdapter.sharedAdapter().delegate.get().cookieAtColumnAndRow(columnA, rowA);
		GameCookie cookieB = LevelAdapter.sharedAdapter().delegate.get().cookieAtColumnAndRow(columnB, rowB);
				
		GameSwap ret = new GameSwap();
		ret.cookieA = cookieA;
		ret.cookieB = cookieB;
		
		return ret;
	}

	@Override
	public String toString() {
		return new String("Swap: " + "CookieA: " + cookieA + " with CookieB: " + cookieB);
	}

	/**
	 * XOR is symmetric, so swapping A and B leaves the hash unchanged, which matches the unordered
	 * equals.
	 */
	@Override
	public int hashCode() {
		return cookieA.hashCode() ^ cookieB.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean bRet = false;
		
		if (obj instanceof GameSwap) {
			GameSwap otherSwap = (GameSwap)obj;
			// Either pairing matches, so a swap from 1 to 2 equals a swap from 2 to 1.
			if ((otherSwap.cookieA.equals(cookieA) && otherSwap.cookieB.equals(cookieB)) ||
				(otherSwap.cookieB.equals(cookieA) && otherSwap.cookieA.equals(cookieB))) {
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	public SFSObject asSFSObject() {
		SFSObject swapSFSObject = new SFSObject();
		
		SFSObject swapCookieA = cookieA.asSFSObject();
		SFSObject swapCookieB = cookieB.asSFSObject();
		
		swapSFSObject.putSFSObject(GameSwap.SWAP_COOKIE_A, swapCookieA);
		swapSFSObject.putSFSObject(GameSwap.SWAP_COOKIE_B, swapCookieB);
		
		return swapSFSObject;
	}

}
