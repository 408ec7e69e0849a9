package model;

import android.graphics.Paint;

public class WordPlacement {
    public String text;
    public int startRow, startColumn, endRow, endColumn;
    public boolean found;
    public Paint paint;

    public WordPlacement(String text, int row, int column, int rowStep, int columnStep) {
        this.text = text;
        startRow = row;
        startColumn = column;
        endRow = row + rowStep * (text.length() - 1);
        endColumn = column + columnStep * (text.length() - 1);
    }
}
