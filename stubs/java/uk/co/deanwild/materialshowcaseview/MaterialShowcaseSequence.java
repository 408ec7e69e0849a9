// Stand-in for MaterialShowcaseView (deano2390, 1.3.7): not the real library, which no registry here serves.
// Shows its items one after another; with a sequence id it remembers how far it got and, once done, shows no more.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final Queue<MaterialShowcaseView> queue = new LinkedList<>();
    private String sequenceId;
    private ShowcaseConfig config;
    private int position;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        this(activity);
        sequenceId = sequenceID;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        if (config != null) sequenceItem.setConfig(config);
        queue.add(sequenceItem);
        return this;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void start() {
        if (sequenceId != null) {
            position = MaterialShowcaseView.prefs(activity).getInt("status_" + sequenceId, 0);
            if (position == MaterialShowcaseView.FINISHED) return;
            for (int i = 0; i < position; i++) queue.poll();
        }
        // An empty queue is marked finished here at once, while the library shows nothing and
        // leaves the stored status as it was.
        showNextItem();
    }

    private void showNextItem() {
        MaterialShowcaseView item = queue.poll();
        if (item == null) {
            save(MaterialShowcaseView.FINISHED);
        } else if (!activity.isFinishing()) {
            item.onDetached = this::stepOn;
            if (!item.show(activity)) stepOn();
        }
    }

    private void stepOn() {
        save(++position);
        showNextItem();
    }

    private void save(int value) {
        if (sequenceId != null) {
            MaterialShowcaseView.prefs(activity).edit().putInt("status_" + sequenceId, value).apply();
        }
    }
}
