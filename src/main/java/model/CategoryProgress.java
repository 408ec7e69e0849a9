/*
 * Holds the Learn-English lesson data: progressMap links a category id to its lesson, and each
 * lesson holds an ordered list of PhraseEntry exercises. The nested types carry the exercise
 * content. Which fields of a PhraseEntry are set depends on which constructor built it: a choice
 * question, a matching set, or a sentence. The first use of the class runs CourseContent.load,
 * which builds these objects from the bundled asset.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryProgress {
    // category id -> the lesson's exercises
    public static HashMap<String, CategoryProgress> progressMap = new HashMap<>();

    static {
        // Static initialization runs once, so if G.context is still null at that moment load
        // returns early and nothing here calls it again.
        CourseContent.load();
    }
    public String categoryId;
    public String hint;
    public ArrayList<PhraseEntry> items;
    // the lesson's listening file names
    public List<String> phrases = new ArrayList<>();

    public CategoryProgress(String categoryId, ArrayList<PhraseEntry> items, String hint, ArrayList<PhraseEntry> extra) {
        this.categoryId = categoryId;
        this.items = items;
        this.hint = hint;
        // Appends extra to the caller's items list itself; the field and the argument are the same
        // list object.
        items.addAll(extra);
    }

    public ArrayList<PhraseEntry> getItems() {
        return items;
    }

    /**
     * One exercise; type is 3 for a choice set, 2 for a matching set, and caller-given for a
     * sentence.
     */
    public static class PhraseEntry {
        public int type, matchingType, score;
        public boolean hasAudio, hasVideo, silent, muted, hideQuestion, questionAsTitle;
        public String audioFile, videoFile, hint, title, translation;
        public ChoiceSet choiceSet;
        public SentencePair sentencePair, translationPair, phrase, unscramble;
        public Listening listening;
        public PhraseItem phraseItem;
        public ArrayList<MatchPair> matchPairs;

        public PhraseEntry(ChoiceSet choiceSet, String audioFile, boolean hasAudio, String videoFile, boolean hasVideo, String title) {
            this.choiceSet = choiceSet;
            this.type = 3;
            setMedia(audioFile, hasAudio, videoFile, hasVideo);
            this.title = title;
        }

        public PhraseEntry(SentencePair sentencePair, int type, String audioFile, boolean hasAudio, String videoFile, boolean hasVideo) {
            this.sentencePair = sentencePair;
            // One SentencePair is stored in four fields, so a change made through any of them
            // shows through all four.
            this.translationPair = sentencePair;
            this.phrase = sentencePair;
            this.unscramble = sentencePair;
            this.type = type;
            setMedia(audioFile, hasAudio, videoFile, hasVideo);
        }

        public PhraseEntry(ArrayList<MatchPair> matchPairs, int matchingType, String title, String hint, String audioFile, boolean hasAudio, String videoFile, boolean hasVideo) {
            this.matchPairs = matchPairs;
            this.type = 2;
            this.matchingType = matchingType;
            this.title = title;
            this.hint = hint;
            setMedia(audioFile, hasAudio, videoFile, hasVideo);
        }

        /**
         * hasAudio and hasVideo are passed in separately, so they need not agree with whether the
         * file names are empty.
         */
        private void setMedia(String audioFile, boolean hasAudio, String videoFile, boolean hasVideo) {
            this.audioFile = audioFile;
            this.hasAudio = hasAudio;
            this.videoFile = videoFile;
            this.hasVideo = hasVideo;
        }

        public FillBlank getFillBlank() {
            return fillInBlanks();
        }

        // The sentence with its ((marked)) words as blanks
        public FillBlank fillInBlanks() {
            FillBlank blank = new FillBlank();
            // Only valid for sentence entries; for choice or matching entries sentencePair is null
            // and this throws.
            blank.sentence = sentencePair.sentence;
            blank.translation = sentencePair.translation;
            blank.hint = sentencePair.hint;
            // The greedy leading .* makes this capture the last marked word: "a ((b)) c ((d))"
            // gives "d". A sentence with no marker matches nothing, so the answer is the whole
            // sentence.
            blank.answer = sentencePair.sentence.replaceAll(".*\\(\\((.*?)\\)\\).*", "$1");
            // Every marker becomes a blank: "I ((like)) tea" gives "I ____ tea".
            blank.text = sentencePair.sentence.replaceAll("\\(\\(.*?\\)\\)", "____");
            return blank;
        }
    }

    /**
     * A multiple-choice exercise; its layout and hide flags are set only once, in the constructor.
     */
    public static class ChoiceSet {
        public String question, answer, header, image, hint;
        public int layoutType;
        public boolean muted, hideQuestionText, hideSpeaker, hideChoiceTexts;
        public List<Choice> choices;

        public ChoiceSet(String question, String answer, String header, String image, int layoutType, boolean hideQuestionText, boolean hideSpeaker, boolean hideChoiceTexts, List<Choice> choices, String hint) {
            this.question = question;
            this.answer = answer;
            this.header = header;
            this.image = image;
            this.layoutType = layoutType;
            this.hideQuestionText = hideQuestionText;
            this.hideSpeaker = hideSpeaker;
            this.hideChoiceTexts = hideChoiceTexts;
            this.choices = choices;
            this.hint = hint;
        }
    }

    /**
     * One option of a lesson choice question; correct marks the right answer.
     */
    public static class Choice {
        public String text, image;
        public boolean correct;

        public Choice(String text, String image, boolean correct) {
            this.text = text;
            this.image = image;
            this.correct = correct;
        }
    }

    /**
     * title is not a constructor parameter and is set separately after construction.
     */
    public static class SentencePair {
        public String sentence, translation, hint, title, meaning;

        public SentencePair(String meaning, String sentence, String translation, String hint) {
            this.meaning = meaning;
            this.sentence = sentence;
            this.translation = translation;
            this.hint = hint;
        }
    }

    public static class FillBlank {
        public String sentence, answer, text, translation, hint;
    }

    public static class MatchPair {
        /**
         * The two sides that are matched together, in the order the asset lists them.
         */
        public String first, second;

        public MatchPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Set only for sentence entries whose source has a "phrase" object; otherwise it stays null.
     */
    public static class PhraseItem {
        public String body, extraWords, questionText, image;
    }

    /**
     * Also set only alongside phraseItem, and otherwise null.
     */
    public static class Listening {
        public String script, hint;
        public boolean hideAnswer;
    }
}
