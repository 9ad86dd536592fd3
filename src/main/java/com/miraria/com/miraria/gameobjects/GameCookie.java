/*
 * Models one cookie on the board as a column, a row and a type from 1 to 6. The type picks the
 * normal or highlighted sprite path, and the cookie converts to and from an SFSObject for server
 * messages. Equality and hashing look only at position and type. The nested actor is pooled and
 * draws one texture region, using its own tint and the parent's alpha.
 */
package com.miraria.com.miraria.gameobjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.miraria.baseclasses.Constants;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.security.InvalidParameterException;

public class GameCookie {
	/**
	 * Indexed by cookieType - 1, so type 1 reads index 0; the order here must follow the type
	 * numbering, and the highlighted list below must keep the same order.
	 */
	static final String[] spriteNames = {"Cookies/1set1@2x.png", "Cookies/2set1@2x.png", "Cookies/3set1@2x.png",
										 "Cookies/4set1@2x.png", "Cookies/5set1@2x.png", "Cookies/6set1@2x.png"};
	
	static final String[] highlightedSpriteNames = {"Cookies/1set1-Highlighted@2x.png", "Cookies/2set1-Highlighted@2x.png",
													"Cookies/3set1-Highlighted@2x.png", "Cookies/4set1-Highlighted@2x.png",
													"Cookies/5set1-Highlighted@2x.png", "Cookies/6set1-Highlighted@2x.png"};
	
	/**
	 * Shared pool of cookie actors; libGDX Pool reuses a freed actor when one is available, calls
	 * reset on Poolable objects as they are freed, and otherwise builds a new one here.
	 */
	public final static Pool<GameCookieActor> gameCookieActorPool = new Pool<GameCookieActor>() {
		@Override
		protected GameCookieActor newObject() {
			return new GameCookieActor();
		}
	};
	
	// Game cookies is composite of GameCookieActor from actors, and two numbers column and row (x and y)
	public GameCookieActor sprite;
	public int column;
	public int row;
	public int cookieType;
	
	public GameCookie(int _column, int _row, int _cookieType) {
		row = _row;
		column = _column;
		cookieType = _cookieType;
	}
	
	public GameCookie() {
	}
	
	/*
	 * Cookies are of six possible types, it can have texture as well
	 */
	static final int NUMBER_COOKIE_TYPES = 6;

	public static class GameCookieActor extends Actor implements Pool.Poolable {
		private TextureRegion texture;
		
		/**
		 * Alpha is multiplied by parentAlpha so fading a parent group also fades the cookie;
		 * afterwards the batch alpha is put back to 1 so it does not carry into later draws.
		 */
		@Override
		public void draw(Batch batch, float parentAlpha) {
			Color color = getColor();
	        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			batch.draw(texture, getX(),	getY(),
						getOriginX(),		getOriginY(),
						getWidth(),		getHeight(),
						getScaleX(),		getScaleY(),
						getRotation());
	        batch.setColor(color.r, color.g, color.b, 1f);
		}
		
		/**
		 * Must run after obtaining from the pool and before draw, since draw uses texture. It
		 * keeps the current position, sizes the actor to the region's pixels and pivots scale and
		 * rotation at the bottom centre.
		 */
		public void init(TextureRegion _texture) {
			if (_texture == null)
				throw new InvalidParameterException("Texture cant be null!!!");
			
			texture			= _texture;
			// The filter is set on the whole backing Texture, so it affects every region cut from
			// it.
			texture.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			clearActions();
			setBounds(getX(), getY(), texture.getRegionWidth(), texture.getRegionHeight());
			setOrigin(getWidth()/2, 0);
		}

		@Override
		public void reset() {
			// A reused actor starts opaque and untinted.
			setColor(Color.WHITE);
			texture = null;
		}
	}
	
	/*
	 * Returns name of sprite depending of the cookie type it has.
	 */
	public String spriteName() {
		return spriteNames[cookieType - 1];
	}

	/*
	 * Returns name of highlighted sprite depending of the cookie type it has.
	 */
	public String highlightedSpriteName() {
		return highlightedSpriteNames[cookieType - 1];
	}
	
	@Override
	public String toString() {
		return "type: " + cookieType + " square:(" + column + ", " + row + ")";
	}
	
	/**
	 * Uses the same keys that asSFSObject writes, so a round trip yields a cookie equal to the
	 * original.
	 */
	public static GameCookie createCookieFromSFSObect(SFSObject cookieSFSObject) {
		int column = cookieSFSObject.getInt(Constants.COLUMN);
		int row			= cookieSFSObject.getInt(Constants.ROW);
		int cookieType	= cookieSFSObject.getInt(Constants.COOKIE_TYPE);
		
		return new GameCookie(column, row, cookieType);
	}

	public SFSObject asSFSObject() {
		SFSObject cookieSFSObj = new SFSObject();
		
		cookieSFSObj.putInt(Constants.ROW, row);
		cookieSFSObj.putInt(Constants.COLUMN, column);
		cookieSFSObj.putInt(Constants.COOKIE_TYPE, cookieType);
		
		return cookieSFSObj; 
	}

	/**
	 * Uses the same three fields as equals and leaves out sprite. For column 2, type 3 and row 4
	 * it gives 31810: (31*1+2)=33, 33*31+3=1026, 1026*31+4=31810.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + column;
		result = prime * result + cookieType;
		result = prime * result + row;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of the exact class check, a subclass instance never equals a GameCookie.
		if (getClass() != obj.getClass())
			return false;
		GameCookie other = (GameCookie) obj;
		if (column != other.column)
			return false;
		if (cookieType != other.cookieType)
			return false;
		if (row != other.row)
			return false;
		return true;
	}
}
