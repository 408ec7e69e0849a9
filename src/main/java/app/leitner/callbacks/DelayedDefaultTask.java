package app.leitner.callbacks;

public final class DelayedDefaultTask extends DelayedTaskRunnable {
    public DelayedDefaultTask(String text) {
        super(text);
    }
}
