package model;

/**
 * One high-score row: a user's id and name with their total score, each set by the constructor.
 */
public class HighScore {
    public int totalScore;
    public int userId;
    public String userName;

    public HighScore(int totalScore, int userId, String userName) {
        this.totalScore = totalScore;
        this.userId = userId;
        this.userName = userName;
    }
}
