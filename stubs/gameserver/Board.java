/*
 * Part of the stand-in for the game's SmartFoxServer server (see GameServer): the server's own
 * 9 x 9 board, played by the same rules as the client's GameLevel.
 */
package gameserver;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class Board {
    static final int SIZE = 9;
    static final int COOKIE_TYPES = 6;

    /** Cookie types by [column][row], row 0 at the bottom; 0 is an empty cell. */
    final int[][] cells = new int[SIZE][SIZE];
    private final Random random;

    Board(Random random) {
        this.random = random;
        generate();
    }

    /** A new board with no chain on it and at least one possible move. */
    void generate() {
        do {
            for (int row = 0; row < SIZE; row++) {
                for (int col = 0; col < SIZE; col++) {
                    int type;
                    do {
                        type = random.nextInt(COOKIE_TYPES) + 1;
                    } while ((col >= 2 && cells[col - 1][row] == type && cells[col - 2][row] == type)
                            || (row >= 2 && cells[col][row - 1] == type && cells[col][row - 2] == type));
                    cells[col][row] = type;
                }
            }
        } while (possibleSwaps().isEmpty());
    }

    private boolean hasChainAt(int col, int row) {
        int type = cells[col][row];
        int horizontal = 1;
        for (int i = col - 1; i >= 0 && cells[i][row] == type; i--) horizontal++;
        for (int i = col + 1; i < SIZE && cells[i][row] == type; i++) horizontal++;
        int vertical = 1;
        for (int i = row - 1; i >= 0 && cells[col][i] == type; i--) vertical++;
        for (int i = row + 1; i < SIZE && cells[col][i] == type; i++) vertical++;
        return horizontal >= 3 || vertical >= 3;
    }

    void swap(int colA, int rowA, int colB, int rowB) {
        int type = cells[colA][rowA];
        cells[colA][rowA] = cells[colB][rowB];
        cells[colB][rowB] = type;
    }

    boolean swapMakesChain(int colA, int rowA, int colB, int rowB) {
        swap(colA, rowA, colB, rowB);
        boolean chain = hasChainAt(colA, rowA) || hasChainAt(colB, rowB);
        swap(colA, rowA, colB, rowB);
        return chain;
    }

    /** Each possible move as {columnA, rowA, columnB, rowB}. */
    List<int[]> possibleSwaps() {
        List<int[]> swaps = new ArrayList<int[]>();
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                if (col < SIZE - 1 && swapMakesChain(col, row, col + 1, row)) swaps.add(new int[] {col, row, col + 1, row});
                if (row < SIZE - 1 && swapMakesChain(col, row, col, row + 1)) swaps.add(new int[] {col, row, col, row + 1});
            }
        }
        return swaps;
    }

    /**
     * Runs of three or more, each as a list of {column, row, type}; rows and columns are scanned
     * separately, so a cookie in an L or T shape is in two chains.
     */
    List<List<int[]>> findChains() {
        List<List<int[]>> chains = new ArrayList<List<int[]>>();
        for (int line = 0; line < SIZE; line++) {
            for (int vertical = 0; vertical < 2; vertical++) {
                int start = 0;
                while (start < SIZE) {
                    int type = at(vertical == 1, line, start);
                    int end = start + 1;
                    while (end < SIZE && type != 0 && at(vertical == 1, line, end) == type) end++;
                    if (type != 0 && end - start >= 3) {
                        List<int[]> chain = new ArrayList<int[]>();
                        for (int i = start; i < end; i++) {
                            chain.add(vertical == 1 ? new int[] {line, i, type} : new int[] {i, line, type});
                        }
                        chains.add(chain);
                    }
                    start = end;
                }
            }
        }
        return chains;
    }

    private int at(boolean vertical, int line, int position) {
        return vertical ? cells[line][position] : cells[position][line];
    }

    void remove(List<List<int[]>> chains) {
        for (List<int[]> chain : chains) {
            for (int[] cookie : chain) {
                cells[cookie[0]][cookie[1]] = 0;
            }
        }
    }

    /** Cookies drop into the holes below them; returns the moved ones, a list per column, top row first. */
    SFSArray fall() {
        SFSArray columns = new SFSArray();
        for (int col = 0; col < SIZE; col++) {
            List<SFSObject> moved = new ArrayList<SFSObject>();
            int target = 0;
            for (int row = 0; row < SIZE; row++) {
                if (cells[col][row] != 0) {
                    if (row != target) {
                        cells[col][target] = cells[col][row];
                        cells[col][row] = 0;
                        moved.add(0, cookie(col, target, cells[col][target]));
                    }
                    target++;
                }
            }
            addColumn(columns, moved);
        }
        return columns;
    }

    /** New random cookies fill the empty top of each column; returns them, a list per column, top row first. */
    SFSArray fill() {
        SFSArray columns = new SFSArray();
        for (int col = 0; col < SIZE; col++) {
            List<SFSObject> added = new ArrayList<SFSObject>();
            for (int row = SIZE - 1; row >= 0 && cells[col][row] == 0; row--) {
                cells[col][row] = random.nextInt(COOKIE_TYPES) + 1;
                added.add(cookie(col, row, cells[col][row]));
            }
            addColumn(columns, added);
        }
        return columns;
    }

    private static void addColumn(SFSArray columns, List<SFSObject> cookies) {
        if (cookies.isEmpty()) {
            return;
        }
        SFSArray column = new SFSArray();
        for (SFSObject cookie : cookies) {
            column.addSFSObject(cookie);
        }
        columns.addSFSArray(column);
    }

    SFSArray toSFSArray() {
        SFSArray all = new SFSArray();
        for (int col = 0; col < SIZE; col++) {
            for (int row = 0; row < SIZE; row++) {
                all.addSFSObject(cookie(col, row, cells[col][row]));
            }
        }
        return all;
    }

    static SFSObject cookie(int col, int row, int type) {
        SFSObject cookie = new SFSObject();
        cookie.putInt("Co", col);
        cookie.putInt("Ro", row);
        cookie.putInt("CT", type);
        return cookie;
    }
}
