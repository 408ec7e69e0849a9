/*
 * One answer option of a reading question, with its id, its text, and whether it is correct.
 */
package model;

public class Choice {
    public int id;
    public String text;
    public boolean isCorrect;
}
