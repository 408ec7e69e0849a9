/*
 * A word placed on the puzzle grid from its start cell to its end cell, with a found flag and the
 * paint that marks it.
 */
package model;

import android.graphics.Paint;

public class WordPlacement {
    public String text;
    public int startRow, startColumn, endRow, endColumn;
    public boolean found;
    public Paint paint;

    public WordPlacement(String text, int row, int column, int endRow, int endColumn) {
        this.text = text;
        startRow = row;
        startColumn = column;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }
}
