/*
 * Carries the seven values given to its constructor and exposes each through a getter; nothing
 * changes them after construction.
 */
package app.category;

/**
 * One game type of a game, with the game's details that the bid screens receive as extras.
 */
public class GameTypeItem {

    private String gameId;
    private String gameTitle;
    private String gameOpen;
    private String gameClose;
    private String typeId;
    private String typeTitle;
    private int icon;

    /**
     * Arguments are stored as given, with no null or format checks, so a null title reaches its
     * getter as null.
     */
    public GameTypeItem(String gameId, String gameTitle, String gameOpen, String gameClose, String typeId, String typeTitle, int icon) {
        this.gameId = gameId;
        this.gameTitle = gameTitle;
        this.gameOpen = gameOpen;
        this.gameClose = gameClose;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.icon = icon;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public String getGameOpen() {
        return gameOpen;
    }

    public String getGameClose() {
        return gameClose;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public int getIcon() {
        return icon;
    }
}
