/*
 * A vocabulary word stored in Realm, with its Persian and English meanings, phonetic spelling,
 * example and its meaning, media names, user note, category and Leitner review state. The id is
 * the primary key, so at most one row has a given id. The full constructor fills the fields it is
 * given and copies the rest from any stored row with that id. Most getters are aliases that expose
 * the same few fields under several names.
 */
package model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Word extends RealmObject {
    @PrimaryKey
    public int id;
    public String word;
    public int wordLength;
    public String persianMeaning;
    public String englishMeaning;
    public String phonetic;
    public String example;
    public String exampleMeaning;
    public String fullText;
    public String image;
    public String sound;
    public String note;
    public String categoryId;
    public int frequency;
    // -1: not in the Leitner box, 0-7: box levels, 8: learned
    public int leitnerLevel = -1;
    public long addedDate;
    public long nextReview;

    /**
     * Realm needs a public no-argument constructor to build managed objects.
     * WordRepository.parseWords also uses it for detached holders of the Leitner fields only.
     */
    public Word() {
    }

    public Word(int id, String word, String persianMeaning, String phonetic, String example, String exampleMeaning, String categoryId, String englishMeaning) {
        this.id = id;
        this.word = word;
        // A null word throws NullPointerException here, before anything is stored.
        this.wordLength = word.length();
        this.persianMeaning = persianMeaning;
        this.phonetic = phonetic;
        this.example = example;
        this.exampleMeaning = exampleMeaning;
        this.categoryId = categoryId;
        this.englishMeaning = englishMeaning;
        // A word rebuilt to be written over its stored row keeps the stored row's other fields
        Word stored = Realm.getDefaultInstance().where(Word.class).equalTo("id", id).findFirst();
        // The lookup uses the default Realm of the calling thread. With no stored row, the copied
        // fields stay null or 0. leitnerLevel and nextReview are never copied, so they keep -1 and
        // 0 unless set after construction.
        if (stored != null) {
            fullText = stored.fullText;
            image = stored.image;
            sound = stored.sound;
            note = stored.note;
            frequency = stored.frequency;
            addedDate = stored.addedDate;
        }
    }

    public int getId() { return id; }
    /**
     * getKey returns id just as getId does. Below, getText and getEnglish both return word, and
     * getTranslation and getMeaning both return persianMeaning.
     */
    public int getKey() { return id; }
    public String getWord() { return word; }
    public String getText() { return word; }
    public String getEnglish() { return word; }
    public String getMeaning() { return persianMeaning; }
    public void setMeaning(String meaning) { persianMeaning = meaning; }
    public String getPersianMeaning() { return persianMeaning; }
    public String getTranslation() { return persianMeaning; }
    public String getEnglishMeaning() { return englishMeaning; }
    /**
     * getDescription and getDefinition both return englishMeaning.
     */
    public String getDescription() { return englishMeaning; }
    public String getDefinition() { return englishMeaning; }
    public String getPhonetic() { return phonetic; }
    public String getPronunciation() { return phonetic; }
    public String getExample() { return example; }
    public void setExample(String example) { this.example = example; }
    /**
     * getSentence, getExamples and getEnglishExample all return the same example field that
     * setExample writes.
     */
    public String getSentence() { return example; }
    public String getExamples() { return example; }
    public String getEnglishExample() { return example; }
    public String getExampleMeaning() { return exampleMeaning; }
    public String getExampleTranslations() { return exampleMeaning; }
    public String getFullText() { return fullText; }
    public String getImage() { return image; }
    public String getImagePath() { return image; }
    public String getSound() { return sound; }
    public String getNote() { return note; }
    public String getUserNote() { return note; }
    public void setUserNote(String note) { this.note = note; }
    public String getCategoryId() { return categoryId; }
    public String getCategory() { return categoryId; }
    public int getFrequency() { return frequency; }
    /**
     * getLevel and getLeitnerLevel, and their two setters, read and write the same leitnerLevel
     * field.
     */
    public int getLevel() { return leitnerLevel; }
    public void setLevel(int level) { leitnerLevel = level; }
    public int getLeitnerLevel() { return leitnerLevel; }
    public void setLeitnerLevel(int level) { leitnerLevel = level; }
    public void setNextReview(long time) { nextReview = time; }
    public long getAddedDate() { return addedDate; }
    /**
     * getReviewDate returns nextReview, the value setNextReview writes, not addedDate.
     */
    public long getReviewDate() { return nextReview; }
}
