package com.miraria.com.miraria.gameobjects;

import com.badlogic.gdx.Gdx;
import com.miraria.baseclasses.GameLevelDelegate;
import com.miraria.baseclasses.LevelAdapterDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.com.miraria.communication.LevelAdapter;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/*
 * GameLevel is actually level of the game. It has all needed for one specific level of actual game.
 * It holds level target score, maximum moves, all cookies and all tiles.
 * Cookies are objects of GameCookie class and tiles are objects of GameTile class.
 */
public class GameLevel implements LevelAdapterDelegate {
	private final static String TAG = "GameLevel";
	
	/*
	 * Holds columns and rows of the level
	 */
	public final static int NUMBER_COLUMNS		= 9;
	/**
	 * The board is indexed [column][row] with row 0 at the bottom; printCookies prints row 8
	 * first.
	 */
	public final static int NUMBER_ROWS			= 9;

	/*
	 * Every level has six types of cookies
	 */
	public final static int NUMBER_COOKIE_TYPES	= 6;

	/*
	 * Property that holds cookies which has been generated or recieved from Server
	 */
	public HashSet<GameCookie> initialServerCookies;
	
	/*
	 * Property that holds value for target score which you need to complete on exact level
	 */
	public long targetScore;
	
	/*
	 * Property that holds value for maximum moves you can make on exact level
	 */
	public long maximumMoves;
	
	/*
	 * Property that holds all posibble swaps you can made with ALL cookies on one level
	 */
	public HashSet<GameSwap> possibleSwaps;
	
	/*
	 * Property that holds all cookies on level
	 */
	private GameCookie[][] cookies;
	
	/*
	 * Property that holds all tiles on level
	 */
	private GameTile[][] tiles;
	
	/*
	 * Delegate propery since there is delegation between GameLevel and LevelAdapter class
	 */
	private LevelAdapter levelAdapter;
	/**
	 * get() returns null once the delegate has been collected, so the delegate must be held
	 * strongly elsewhere.
	 */
	public WeakReference<GameLevelDelegate> delegate;
	
	/**
	 * Set by the last performSwap; decides which player removeMatches scores for.
	 */
	public boolean isSimulation;
	
	private Random random;
	
	/**
	 * Every tile starts non-blank, so every cell takes part in filling and top-up.
	 */
	public GameLevel() {
		super();
		
		cookies = new GameCookie[NUMBER_COLUMNS][NUMBER_ROWS];
		tiles	= new GameTile[NUMBER_COLUMNS][NUMBER_ROWS];
		random	= new Random();
		
		for (int row = 0; row < NUMBER_ROWS; row++) {
			for (int col = 0; col < NUMBER_COLUMNS; col++) {
				GameTile tile = new GameTile(false);
				tiles[col][row] = tile;
			}
		}
		
		
		levelAdapter = LevelAdapter.sharedAdapter();
	}
	
	/**
	 * Returns the shuffled cookies received into GameInfo (placing them on the board), or the initial server cookies
	 * when there is no shuffled set.
	 * @return cookies which are now on the board.
	 */
	public HashSet<GameCookie> shuffle() {
		// The shuffled set is used once and then cleared, so the next call returns
		// initialServerCookies. Cells absent from the set keep their old cookies.
		HashSet<GameCookie> cookiesSet = null;
		
		if (GameInfo.sharedInfo().shuffleCookiesSet != null) {
			cookiesSet = GameInfo.sharedInfo().shuffleCookiesSet;
			populateCookies(cookiesSet);
			detectPossibleSwaps();
			
			GameInfo.sharedInfo().shuffleCookiesSet = null;
		} else
			cookiesSet = initialServerCookies;
				
		return cookiesSet;
	}

	/**
	 * Detects and stores into possibleSwaps property all the posibble swaps in matrix.
	 */
	public void detectPossibleSwaps() {
		// Each cookie is swapped only with its right and upper neighbour, so every adjacent pair
		// is tried once. The pair is swapped in the matrix, tested, and always swapped back, so
		// the board ends unchanged.
		HashSet<GameSwap> validSwaps = new HashSet<GameSwap>();

		for (int row = 0; row < NUMBER_ROWS; row++) {
			for (int col = 0; col < NUMBER_COLUMNS; col++) {
				GameCookie cookie = cookies[col][row];
				if (cookie != null) {
					// Horizontal swap
					if (col < NUMBER_COLUMNS - 1) {
						GameCookie other = cookies[col + 1][row];
						if (other != null) {
							cookies[col][row] = other;
							cookies[col + 1][row] = cookie;
							
							// Both cells are tested because either moved cookie may complete a
							// chain.
							if (hasChainAtPosition(col + 1, row) || hasChainAtPosition(col, row)) {
								GameSwap swap = new GameSwap();
								swap.cookieA = cookie;
								swap.cookieB = other;
								
								validSwaps.add(swap);
							}
							
							cookies[col][row] = cookie;
							cookies[col + 1][row] = other;
						}
					}
					
					// Vertical swap
					if (row < NUMBER_ROWS - 1) {
						GameCookie other = cookies[col][row + 1];
						if (other != null) {
							cookies[col][row] = other;
							cookies[col][row + 1] = cookie;
							
							// Swap is stored as (cookie, other) even though other moves down;
							// GameSwap equality ignores order.
							if (hasChainAtPosition(col, row + 1) || hasChainAtPosition(col, row)) {
								GameSwap swap = new GameSwap();
								swap.cookieA = cookie;
								swap.cookieB = other;
								
								validSwaps.add(swap);
							}
							
							cookies[col][row] = cookie;
							cookies[col][row + 1] = other;
							}
					}
				}
			}
		}
		
		possibleSwaps = validSwaps;
	}
	
	/**
	 * Detects does exact cookie being swaped and enable match based on another cookie nearby.
	 * @param column Column of exact cookie we are in swapping process.
	 * @param row Row of exact cookie we are in swapping process.
	 * @return True if there is posibility for match based on swaping two cookies, otherwise return false.
	 */
	private boolean hasChainAtPosition(int column, int row) {
		// The cell must hold a cookie. The run counts the cookie itself: two equal neighbours on
		// the left give a length of 3.
		int cookieType = cookies[column][row].cookieType;
		
		// Horizontal chain check
		int horzLength = 1;

		// Left
		for (int i = column - 1; i >= 0 && cookies[i][row] != null && cookies[i][row].cookieType == cookieType; i--, horzLength++);
		
		// Right
		for (int i = column + 1; i < NUMBER_COLUMNS && cookies[i][row] != null && cookies[i][row].cookieType == cookieType; i++, horzLength++);
		
		if (horzLength >= 3)
			return true;

		// Vertical chain check
		int vertLength = 1;
		
		// Down
		for (int i = row - 1; i >= 0 && cookies[column][i] != null && cookies[column][i].cookieType == cookieType; i--, vertLength++);
		
		// Up
		for (int i = row + 1; i < NUMBER_ROWS && cookies[column][i] != null && cookies[column][i].cookieType == cookieType; i++, vertLength++);
		
		return vertLength >= 3;
	}
	
	/**
	 * Creates initial cookies of level based on tiles which has been set up in GameLevel constructure when it is initialized.
	 * @return HashSet<GameCookie> which has been created here.
	 */
	@SuppressWarnings("unused")
	private HashSet<GameCookie> createInitialCookies() {
		HashSet<GameCookie> set = new HashSet<GameCookie>();

		for (int row = 0; row < NUMBER_ROWS; row++) { // Down to up
			for (int col = 0; col < NUMBER_COLUMNS; col++) {
				if (tiles[col][row].isBlankTile == false) {
					int cookieType;
					// Pick random types until the new cookie does not complete a chain of three
					do {
						cookieType = random.nextInt(NUMBER_COOKIE_TYPES) + 1;
					} while ((col >= 2 &&
							cookies[col - 1][row] != null && cookies[col - 1][row].cookieType == cookieType &&
							cookies[col - 2][row] != null && cookies[col - 2][row].cookieType == cookieType) ||
							(row >= 2 &&
							cookies[col][row - 1] != null && cookies[col][row - 1].cookieType == cookieType &&
							cookies[col][row - 2] != null && cookies[col][row - 2].cookieType == cookieType));

					GameCookie cookie = createCookie(col, row, cookieType);
					set.add(cookie);
				}
			}
		}
		printCookies();
		return set;
	}
	
	/**
	 * Creates cookie with passed params and stores it into cookies property in matrix column row position, and returns cookie as result of this method.
	 * @param column Column of specified cookie
	 * @param row Row of specified cookie
	 * @param cookieType Type of specified cookie
	 * @return GameCookie object which has been created with args
	 */
	private GameCookie createCookie(int column, int row, int cookieType) {
		// Also writes the cookie into the matrix, overwriting whatever was at that cell.
		GameCookie cookie = new GameCookie();
		cookie.cookieType = cookieType;
		cookie.column = column;
		cookie.row = row;
		cookies[column][row] = cookie;
		
		return cookie;
	}
	
	/**
	 * Only cells named in the set are written; other cells keep their cookies.
	 */
	private void populateCookies(HashSet<GameCookie> cookiesSet) {
		for (GameCookie cookie: cookiesSet) {
			cookies[cookie.column][cookie.row] = cookie;
		}
	}

	//========================================
	// LevelAdapterDelegate implementation
	//========================================
	
	/*
	 * Called from LevelAdapter, perform things when server recieved initialCookies
	 */
	@Override
	public void setInitialCookies(HashSet<GameCookie> cookies) {
		// The board and possibleSwaps must be ready before beginGame() lets the delegate read
		// them.
		initialServerCookies = cookies;
		populateCookies(initialServerCookies);
		detectPossibleSwaps();
		Gdx.app.log(TAG, "Not possible swap");
		delegate.get().beginGame();
	}

	@Override
	public void performSwapFromServer(GameSwap swap) {
		delegate.get().performSwapFromServer(swap);
	}
	
	@Override
	public void receivedResponse() {
		delegate.get().receivedResponse();
	}
	
	/**
	 * Getter for cookies property
	 * @param column Column which specify position of wanted cookie
	 * @param row Row which specify position of wanted cookie
	 * @return GameCookie on specified position, or null if there is none
	 */
	@Override
	public GameCookie cookieAtColumnAndRow(int column, int row) {
		// An out-of-range cell throws; an empty in-range cell returns null.
		if (column < 0 || column >= NUMBER_COLUMNS || row < 0 || row >= NUMBER_ROWS) {
			throw new IllegalArgumentException("Wrong column or row parametar !");
		}
		
		return cookies[column][row];
	}
	
	/**
	 * Getter for tiles property
	 * @param column Column which specify position of wanted tile
	 * @param row Row which specify position of wanted tile
	 * @return GameTile on specified position
	 */
	public GameTile tileAtColumn(int column, int row) {
		if (column < 0 || column >= NUMBER_COLUMNS || row < 0 || row >= NUMBER_ROWS)
			throw new InvalidParameterException("Invalid row or col !!");
		
		return tiles[column][row];
	}
	
	/**
	 * Drops cookies down into the empty tiles below them.
	 * @return List of arrays, one per column, of the cookies which have been moved down.
	 */
	public ArrayList<ArrayList<GameCookie>> fillHoles() {
		// Each column is scanned bottom-up, and every hole pulls the nearest cookie above it.
		// Example: cookies at rows 0 and 3 with rows 1 and 2 empty: row 3 drops to row 1, and row
		// 2 and above stay empty. Only row changes, and a column with no moves adds no list.
		ArrayList<ArrayList<GameCookie>> columns = new ArrayList<ArrayList<GameCookie>>();

		for (int column = 0; column < NUMBER_COLUMNS; column++) {
			ArrayList<GameCookie> array = null;
			for (int row = 0; row < NUMBER_ROWS; row++) {
				if (tiles[column][row].isBlankTile == false && cookies[column][row] == null) {
					// Found a tile but there is no cookie to build. Then for this tile look at above 
					// and find first found cookie and drop him on this position and repeate the proces
					for (int lookup = row + 1; lookup < NUMBER_ROWS; lookup++) {
						GameCookie cookie = cookies[column][lookup];
						if (cookie != null) {
							cookies[column][lookup] = null;
							cookies[column][row] = cookie;
							cookie.row = row;

							if (array == null) {
								array = new ArrayList<GameCookie>();
								columns.add(array);
							}
							array.add(cookie);
							break;
						}
					}
				}
			}
		}
		return columns;
	}
	
	/**
	 * Takes the top up cookies from the LevelAdapter and stores them in the matrix of cookies.
	 * @return List of cookies arrays which is after that used from scene to construct graphic presentation of that.
	 */
	public ArrayList<ArrayList<GameCookie>> topUpCookies() {
		// Each top-up cookie carries its own column and row and overwrites that cell.
		ArrayList<ArrayList<GameCookie>> columns = levelAdapter.getTopUpCookies();
		
		// Stores all those new cookies in cookies data
		for (ArrayList<GameCookie> array: columns) {
			for (GameCookie cookie: array) {
				cookies[cookie.column][cookie.row] = cookie;
			}
		}
		
		return columns;
	}

	/**
	 * Detection of swap between cookie A and cookie B. Returns 'true' if swap is possible, or returns 'false'.
	 * @param swap GameSwap object which we want to make detection with
	 * @return True if possible, otherwise false.
	 */
	public boolean isPossibleSwap(GameSwap swap) {
		// possibleSwaps is null until detectPossibleSwaps has run.
		return possibleSwaps.contains(swap);
	}
	
	/**
	 * Method that actually do changing of position of cookie A and cookie B in the cookies matrix.
	 * @param swap GameSwap object which we will perform swap on.
	 */
	public void performSwap(GameSwap swap, boolean isSimulation) {
		this.isSimulation = isSimulation;
		
		// A local swap ends the turn and is sent to the server before it is checked, so it is sent
		// even when it is not in possibleSwaps.
		if (isSimulation == false)
		{
			GameInfo.sharedInfo().setIsMyTurn(false);
			CommunicationManager.sharedManager().sendSwapSFSObjectToServer(swap.asSFSObject());
		}
		
		if (possibleSwaps.contains(swap)) {
			Gdx.app.log(TAG, "Possible swap " + swap);

			// Positions are read before the cookies are changed below. The swap's cookies must be
			// the matrix objects, because their fields are moved.
			int columnA = swap.cookieA.column;
			int rowA = swap.cookieA.row;
			int columnB = swap.cookieB.column;
			int rowB = swap.cookieB.row;

			cookies[columnA][rowA] = swap.cookieB;
			swap.cookieB.column = columnA;
			swap.cookieB.row = rowA;

			cookies[columnB][rowB] = swap.cookieA;
			swap.cookieA.column = columnB;
			swap.cookieA.row = rowB;
		} else
			Gdx.app.log(TAG, "Not possible swap");
	}
	
	/**
	 * Method for removing all horizontal and vertical matches.
	 * @return HashSet of GameChains that has been removed.
	 */
	public HashSet<GameChain> removeMatches() {
		// Both directions are detected before any removal, so a cookie in an L or T shape appears
		// in one horizontal and one vertical chain, and both chains score.
		HashSet<GameChain> horizontalChains = detectHorizontalMatches();
		HashSet<GameChain> verticalChains = detectVerticalMatches();

		removeCookies(horizontalChains);
		removeCookies(verticalChains);
		
		calculateScores(horizontalChains);
		calculateScores(verticalChains);

		// The returned set is the horizontal set with the vertical chains added.
		horizontalChains.addAll(verticalChains);
		
		return horizontalChains;
	}
	
	private void calculateScores(HashSet<GameChain> chains) {		
		// Swaps replayed from the server run as simulation and score for the other player.
		if (isSimulation == true)
			GameInfo.sharedInfo().otherPlayer.calculateScoreForChains(chains);
		else
			GameInfo.sharedInfo().localPlayer.calculateScoreForChains(chains);
	}
	
	/**
	 * Physically removing cookies which has been marked for removal in chains.
	 * @param chains HashSet object which contains all match on cookies we have found and now simply need to be removed
	 */
	private void removeCookies(HashSet<GameChain> chains) {
		for (GameChain chain: chains) {	
			for (GameCookie cookie: chain.cookies) {
				cookies[cookie.column][cookie.row] = null;
			}
		}
	}
	
	/**
	 * Detection method of all horizontal matches which will be called right after swap is being made.
	 * @return HashSet of all GameChain objects which has matched on horizontal plain
	 */
	private HashSet<GameChain> detectHorizontalMatches() {
		/* All matches we have found */
		HashSet<GameChain> matches = new HashSet<GameChain>();

		for (int row = 0; row < NUMBER_ROWS; row++) {
			// Stopping two columns early keeps column + 2 in range. After a chain, column is
			// already past its end and continue skips the increment, so four in a row, e.g.
			// 2,2,2,2 in columns 0 to 3, make one chain and scanning resumes at column 4.
			for (int column = 0; column < NUMBER_COLUMNS - 2; ) {
				if (cookies[column][row] != null) {
					int matchType = cookies[column][row].cookieType;

					if (cookies[column + 1][row] != null && cookies[column + 1][row].cookieType == matchType &&
						cookies[column + 2][row] != null && cookies[column + 2][row].cookieType == matchType) {
						GameChain chain = new GameChain();
						chain.chainType = GameChain.ChainType.ChainTypeHorizontal;

						do {
							/* As long we have horizontal matches we just add all of them to chain object to be removed */
							chain.addCookie(cookies[column][row]);
							column += 1;
						} while (column < NUMBER_COLUMNS && cookies[column][row] != null && cookies[column][row].cookieType == matchType);

						matches.add(chain);
						continue;
					}
				}

				column++;        
			}
		}

		Gdx.app.log(TAG, "Horizontal matches: " + matches.size());
		return matches;
	}
	
	/**
	 * Detection method of all vertical matches which will be called right after swap is being made.
	 * @return HashSet of all GameChain objects which has matched on vertical plain
	 */
	private HashSet<GameChain> detectVerticalMatches() {
		/* As we go trough board we keep cookies to remove in hashset */
		HashSet<GameChain> verticalChains = new HashSet<GameChain>();

		for (int column = 0; column < NUMBER_COLUMNS; column++) {
			// Same scan as the horizontal pass, along columns: row + 2 stays in range and a run of
			// four makes one chain.
			for (int row = 0; row < NUMBER_ROWS - 2; ) {
				if (cookies[column][row] != null) {
					int matchType = cookies[column][row].cookieType;

					if (cookies[column][row + 1] != null && cookies[column][row + 1].cookieType == matchType &&
						cookies[column][row + 2] != null && cookies[column][row + 2].cookieType == matchType) {
						GameChain chain = new GameChain();
						chain.chainType = GameChain.ChainType.ChainTypeVertical;

						do {
							/* As long we have vertical matches we just add all of them to chain object to be removed */
							chain.addCookie(cookies[column][row]);
							row += 1;
						} while (row < NUMBER_ROWS && cookies[column][row] != null && cookies[column][row].cookieType == matchType);

						verticalChains.add(chain);
						continue;
					}
				}

				row++;
			}
		}
		Gdx.app.log(TAG, "Vertical matches: " + verticalChains.size());
		return verticalChains;
	}
	
	public void printCookies() {
		// Builds rows top to bottom, printing "_" for an empty cell and the type number otherwise.
		String printTiles = new String();

		int startRow = NUMBER_ROWS - 1;
		
		try {
			for (int row = startRow; row >=0; row--) {
					printTiles = printTiles + "\nRow: " + row + " --- ";
					for (int col = 0; col < NUMBER_COLUMNS; col++) {
						if (cookies[col][row] == null) {
							printTiles += "_";
						} else {
							printTiles += cookies[col][row].cookieType;
						}
					} 
			}
		} catch (Exception e) {
			Gdx.app.log(TAG, e.getMessage());
		}
		Gdx.app.log(TAG, printTiles);
	}
	
	public HashSet<GameCookie> getCookies() {
		// An empty cell adds null to the set, at most once.
		HashSet<GameCookie> cookiesSet = new HashSet<GameCookie>();
		
		for (int row = 0; row < NUMBER_ROWS; row++) {
			for (int col = 0; col < NUMBER_COLUMNS; col++) {
				GameCookie cookie = cookies[col][row];
				cookiesSet.add(cookie);
			}
		}
		
		return cookiesSet;
	}
	
	public HashSet<GameCookie> getCurrentBoardFromServerIfNecessary() {
		HashSet<GameCookie> currentBoard = new HashSet<GameCookie>();
		
		// Each server cookie replaces the local cell when that cell is empty or has another type.
		// The result is empty when nothing changed or there is no server board, and the whole
		// board otherwise. The server set is not cleared, and errors such as an out-of-range cell
		// are only printed.
		if (GameInfo.sharedInfo().currentBoardCookiesSet != null) {
			try {
				boolean shouldUpdateBoard = false;
				HashSet<GameCookie> currentBoardFromServer = GameInfo.sharedInfo().currentBoardCookiesSet;
			
				for (GameCookie cookieFromServer: currentBoardFromServer) {
					if (cookies[cookieFromServer.column][cookieFromServer.row] != null
							&& cookies[cookieFromServer.column][cookieFromServer.row].cookieType == cookieFromServer.cookieType)
						;
					else {
						cookies[cookieFromServer.column][cookieFromServer.row] = cookieFromServer;
						shouldUpdateBoard = true;
					}
				}
				
				if (shouldUpdateBoard == true) {
					detectPossibleSwaps();
					for (int row = 0; row < NUMBER_ROWS; row++) {
						for (int col = 0; col < NUMBER_COLUMNS; col++) {
							if (cookies[col][row] != null) {
								currentBoard.add(cookies[col][row]);
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		
		
		return currentBoard;
	}
	
	public GameSwap getPossibleSwap() {
		
		// possibleSwaps must not be empty: nextInt(0) throws IllegalArgumentException. The pick
		// follows HashSet iteration order.
		int size = possibleSwaps.size();
		int number = new Random().nextInt(size);
		
		int i = 0;
		GameSwap swap = null;
		for (GameSwap pSwap: possibleSwaps) {
		    if (i == number) {
		    	swap = pSwap;
		    	break;
		    }
		    i++;
		}
		
		return swap;
	}
}
