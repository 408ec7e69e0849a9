package util;

/**
 * Helpers for the app's enum values, which are kept as ints: a value is the enum's ordinal plus
 * one, so 0 stands for no value.
 */
public final class ExerciseTypes {
    /**
     * Maps a stored value to an ordinal; 0 (no value) gives -1.
     */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static boolean isSame(int value, int other) {
        return value == other;
    }
}
