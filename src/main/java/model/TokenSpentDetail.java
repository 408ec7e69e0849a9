package model;

// A cash-out of tokens, or a distribution of tokens to the user
public class TokenSpentDetail {
    /**
     * coinValue and status are 0 when the server omits them.
     */
    public int id, coinAmount, coinValue, status;
    /**
     * Epoch milliseconds, from "created_at".
     */
    public long createdAt;
    public String shebaNumber, shebaOwnerName;
}
