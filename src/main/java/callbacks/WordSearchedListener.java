package callbacks;

import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

/**
 * The word-search grid's listener; the grid reaches the game screen through it.
 */
public final class WordSearchedListener implements WordSearchView.OnWordSearchedListener {
    /**
     * Final, so the grid always reaches the same game screen it was made for.
     */
    public final WordSearchActivity activity;

    public WordSearchedListener(WordSearchActivity activity) {
        this.activity = activity;
    }
}
