package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A reading question with its id, its text, and a choices list that starts empty.
 */
public class Question {
    public int id;
    public String text;
    public List<Choice> choices = new ArrayList<>();
}
