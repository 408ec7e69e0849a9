package model;

public class HighScore {
    public int totalScore;
    // the user's id
    public int status;
    public String userName;

    public HighScore(int totalScore, int userId, String userName) {
        this.totalScore = totalScore;
        this.status = userId;
        this.userName = userName;
    }
}
