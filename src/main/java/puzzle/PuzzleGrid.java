package puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.WordPlacement;

/**
 * The word-search grid: its size, the eight directions a word may run in ({column step, row
 * step}) and, in PuzzleState, the letters and the words placed on it.
 */
public final class PuzzleGrid {
    public static int rows = 10;
    public static int columns = 10;
    /**
     * Computed once, when the class loads; changing rows or columns later leaves it stale.
     */
    public static int cellCount = rows * columns;
    public static int maxWords = 20;
    public static final int[][] directions = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}
    };
    public static final Random random = new Random();
    public static String seedWord;

    public static final class PuzzleState {
        /**
         * Sized when the state is created; later changes to rows or columns do not resize it.
         */
        public char[][] grid = new char[rows][columns];
        public final List<WordPlacement> placements = new ArrayList<>();
    }
}
