/*
 * Reads db/course.json once into two static maps. load first reads the whole asset into a string,
 * then parses every lesson with entry and every reading list with reading. entry picks the
 * exercise kind by which key is present: choiceSet, then matchPairs, and otherwise sentence. Any
 * parse or I/O failure is rethrown as an IllegalStateException. Maps filled before the failure
 * keep what was already added.
 */
package model;

import com.selnodex.mehdi.leitner.G;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The Learn-English course as the app ships it, the asset db/course.json: each lesson's exercises
 * (CategoryProgress.progressMap) and its listening or reading texts (ReadingItem.itemsByCategory),
 * keyed by the lesson's category id. Read once, when either map is first used.
 */
public final class CourseContent {
    /**
     * Set before parsing starts, so the reentrant call from CategoryProgress's static initializer,
     * triggered by its constructor below, returns at once. A parse that failed is never retried.
     */
    static boolean loaded;

    static void load() {
        // With no context, loaded stays false, so a later call can still load.
        if (loaded || G.context == null) return;
        loaded = true;
        try (InputStream in = G.context.getAssets().open("db/course.json")) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token; an empty
            // asset makes next throw, and that exception is wrapped below.
            JSONObject course = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Both top-level objects are required; a missing one throws JSONException.
            JSONObject lessons = course.getJSONObject("lessons"), readings = course.getJSONObject("readings");
            for (Iterator<String> it = lessons.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONObject lesson = lessons.getJSONObject(id);
                ArrayList<CategoryProgress.PhraseEntry> items = new ArrayList<>();
                JSONArray list = lesson.getJSONArray("items");
                for (int i = 0; i < list.length(); i++) items.add(entry(list.getJSONObject(i)));
                // An empty extra list leaves items unchanged, and a missing hint becomes "".
                CategoryProgress progress = new CategoryProgress(id, items, lesson.optString("hint"), new ArrayList<CategoryProgress.PhraseEntry>());
                JSONArray files = lesson.optJSONArray("files");
                // The "files" array is optional; without it phrases stays empty.
                for (int i = 0; files != null && i < files.length(); i++) progress.phrases.add(files.getString(i));
                CategoryProgress.progressMap.put(id, progress);
            }
            for (Iterator<String> it = readings.keys(); it.hasNext(); ) {
                String id = it.next();
                List<ReadingItem> items = new ArrayList<>();
                JSONArray list = readings.getJSONArray(id);
                for (int i = 0; i < list.length(); i++) items.add(reading(list.getJSONObject(i)));
                ReadingItem.itemsByCategory.put(id, items);
            }
        } catch (Exception e) {
            // Thrown from CategoryProgress's static initializer, this surfaces as an
            // ExceptionInInitializerError.
            throw new IllegalStateException("Bad course asset db/course.json: " + e, e);
        }
    }

    static CategoryProgress.PhraseEntry entry(JSONObject o) throws Exception {
        String audio = o.optString("audioFile"), video = o.optString("videoFile");
        // optString gives "" when a key is missing, so a media flag is true only for a non-empty
        // file name.
        boolean hasAudio = !audio.isEmpty(), hasVideo = !video.isEmpty();
        CategoryProgress.PhraseEntry entry;
        // The keys are checked in order, so an object with both choiceSet and matchPairs is read
        // as a choice exercise.
        if (o.has("choiceSet")) {
            JSONObject c = o.getJSONObject("choiceSet");
            List<CategoryProgress.Choice> choices = new ArrayList<>();
            JSONArray list = c.getJSONArray("choices");
            for (int i = 0; i < list.length(); i++) {
                JSONObject choice = list.getJSONObject(i);
                // text is required; image defaults to "" and correct to false.
                choices.add(new CategoryProgress.Choice(choice.getString("text"), choice.optString("image"), choice.optBoolean("correct")));
            }
            entry = new CategoryProgress.PhraseEntry(new CategoryProgress.ChoiceSet(c.getString("question"), c.optString("answer"), c.optString("header"),
                    c.optString("image"), c.optInt("layoutType"), c.optBoolean("hideQuestionText"), c.optBoolean("hideSpeaker"), c.optBoolean("hideChoiceTexts"),
                    choices, c.optString("hint")), audio, hasAudio, video, hasVideo, o.optString("title"));
        } else if (o.has("matchPairs")) {
            ArrayList<CategoryProgress.MatchPair> pairs = new ArrayList<>();
            JSONArray list = o.getJSONArray("matchPairs");
            // Each pair is a JSON array read as [first, second]; elements after the second are
            // ignored.
            for (int i = 0; i < list.length(); i++) pairs.add(new CategoryProgress.MatchPair(list.getJSONArray(i).getString(0), list.getJSONArray(i).getString(1)));
            entry = new CategoryProgress.PhraseEntry(pairs, o.optInt("matchingType"), o.optString("title"), o.optString("hint"), audio, hasAudio, video, hasVideo);
        } else {
            JSONObject s = o.getJSONObject("sentence");
            CategoryProgress.SentencePair pair = new CategoryProgress.SentencePair(s.optString("meaning"), s.getString("sentence"), s.optString("translation"), s.optString("hint"));
            pair.title = s.optString("title");
            // "type" is required on this path, and getInt throws if it is missing or not numeric.
            entry = new CategoryProgress.PhraseEntry(pair, o.getInt("type"), audio, hasAudio, video, hasVideo);
            if (o.has("phrase")) {
                JSONObject p = o.getJSONObject("phrase");
                entry.phraseItem = new CategoryProgress.PhraseItem();
                // Both the phrase item and the listening script reuse the sentence text; only the
                // extras come from "phrase".
                entry.phraseItem.body = pair.sentence;
                entry.phraseItem.extraWords = p.optString("extraWords");
                entry.phraseItem.questionText = p.optString("questionText");
                entry.phraseItem.image = p.optString("image");
                entry.listening = new CategoryProgress.Listening();
                entry.listening.script = pair.sentence;
                entry.listening.hint = pair.hint;
                entry.listening.hideAnswer = p.optBoolean("hideAnswer");
            }
        }
        // These flags are read for every exercise kind, defaulting to false.
        entry.silent = o.optBoolean("silent");
        entry.muted = o.optBoolean("muted");
        return entry;
    }

    /**
     * id, type, title and text are required, while questions is optional; each question given must
     * have choices whose ids and texts are all present.
     */
    static ReadingItem reading(JSONObject o) throws Exception {
        ReadingItem item = new ReadingItem();
        item.id = o.getInt("id");
        item.type = o.getInt("type");
        item.title = o.getString("title");
        item.text = o.getString("text");
        item.persianText = o.optString("persianText");
        item.audioFile = o.optString("audioFile");
        item.hasTranslation = o.optBoolean("hasTranslation");
        JSONArray questions = o.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            Question question = new Question();
            question.id = q.getInt("id");
            question.text = q.getString("text");
            JSONArray choices = q.getJSONArray("choices");
            for (int j = 0; j < choices.length(); j++) {
                Choice choice = new Choice();
                choice.id = choices.getJSONObject(j).getInt("id");
                choice.text = choices.getJSONObject(j).getString("text");
                choice.isCorrect = choices.getJSONObject(j).optBoolean("isCorrect");
                question.choices.add(choice);
            }
            item.questions.add(question);
        }
        return item;
    }
}
