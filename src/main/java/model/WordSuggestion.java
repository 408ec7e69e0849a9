/*
 * A search suggestion: a word's id, its text and its meaning.
 */
package model;

public class WordSuggestion {
    public int id;
    public String word;
    public String meaning;

    public WordSuggestion(int id, String word, String meaning) {
        this.id = id;
        this.word = word;
        this.meaning = meaning;
    }
}
