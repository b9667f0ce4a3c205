/*
 * Holds one game row's id, title, open and close times, result and status as strings, set once by
 * the constructor and read back through getters.
 */
package app.games;

public class GameItem {

    /**
     * GameListAdapter parses openTime and closeTime as HH:mm:ss and treats status "1" as a
     * holiday.
     */
    private String gameId, gameTitle, openTime, closeTime, result, status;

    public GameItem(String gameId, String gameTitle, String openTime, String closeTime, String result, String openPanna, String openDigit, String closeDigit, String closePanna, String status) {
        this.gameId = gameId;
        this.gameTitle = gameTitle;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.result = result;
        this.status = status;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }
}
