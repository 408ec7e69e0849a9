/*
 * Supplies word suggestions from Realm to an autocomplete field. The filter finds up to 30 Word
 * rows whose word or meaning field contains the typed text, shortest first, and copies each into a
 * WordSuggestion. publishResults swaps that list into suggestions and into the adapter's items,
 * and getView draws each row from suggestions with HTML tags stripped. Picking a row puts its word
 * into the field through convertResultToString.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import model.Word;
import model.WordSuggestion;

import java.util.ArrayList;
import java.util.List;

public final class WordAutoCompleteAdapter extends ArrayAdapter<WordSuggestion> {

    public Context context;
    public ArrayList<WordSuggestion> suggestions;

    public WordAutoCompleteAdapter(Context context) {
        // The layout and text id passed here are not used for drawing, since getView inflates its
        // own row layout.
        super(context, R.layout.activity_test, R.id.lbl_name);
        this.context = context;
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise inflates the suggestion row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.word_autocomplete_item, parent, false);
        }

        WordSuggestion currentItem;
        try {
            // A search with no results empties the list but leaves the adapter's rows, so a stale
            // position falls back to the unfilled view.
            currentItem = suggestions.get(position);
            if (currentItem == null) {
                return convertView;
            }
        }
        catch (Exception e)
        {
            return convertView;
        }

        TextView wordView = convertView.findViewById(R.id.txt_word);
        TextView meaningView = convertView.findViewById(R.id.txt_meaning);

        String tempTranslation = currentItem.word.replaceAll("\\<[^>]*>","");
        wordView.setText(tempTranslation);

        String meaning = currentItem.meaning.replaceAll("\\<[^>]*>","");
        // A meaning stored as the text "null", in any case, shows as blank; tags are stripped
        // first, so "<b>NULL</b>" also blanks.
        meaningView.setText(!meaning.toLowerCase().equals("null") ? meaning : "");

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    public Filter suggestionFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Selecting a suggestion puts its word, not its meaning, into the text field.
            String str = ((WordSuggestion) resultValue).word;
            return str;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with null values, which publishResults
            // treats as no match.
            if (constraint != null) {
                // Filtering runs on a worker thread, so it fills a list of its own; publishResults
                // hands it to getView on the main thread.
                ArrayList<WordSuggestion> found = new ArrayList<>();
                RealmQuery query = Realm.getDefaultInstance().where(Word.class);

                query.and();
                query.and();
                // shortest words first
                query.sort("wordLength", Sort.ASCENDING);
                query.contains("word", constraint.toString().toLowerCase());
                query.and();
                query.or();
                query.contains("persianMeaning", constraint.toString().toLowerCase());
                query.limit(30L);

                // Realm objects are copied into plain WordSuggestion values holding id, word and
                // meaning before leaving the filtering thread.
                RealmResults<Word> wordResults = query.findAll();
                for(Word w : wordResults)
                {
                    int id = w.getId();
                    String word = w.getWord();
                    String meaning = w.getMeaning();
                    w.getPhonetic();
                    WordSuggestion ws = new WordSuggestion(id, word, meaning);
                    found.add(ws);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            List<WordSuggestion> filterList = (ArrayList<WordSuggestion>) results.values;
            // Null values keep the previous suggestions list.
            if (filterList != null) suggestions = (ArrayList<WordSuggestion>) filterList;
            try {
                // With matches, the adapter's items are cleared and refilled one by one. With
                // none, the old items stay and the view is invalidated. Any exception here is
                // swallowed.
                if (results.count > 0) {
                    clear();
                    if(filterList.size() > 0){
                        for (WordSuggestion ws : filterList) {
                            add(ws);
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    notifyDataSetInvalidated();
                }
            } catch (Exception e) {
            }
        }
    };
}
