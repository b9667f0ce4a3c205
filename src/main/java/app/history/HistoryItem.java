/*
 * Holds one history row as display-ready strings for HistoryAdapter; the constructor accepts ten
 * values but keeps only six of them.
 */
package app.history;

public class HistoryItem {
    String  game, subtitle, type, digits, points, amount;

    /**
     * id, fromTime, toTime and pointPerPrice are accepted but not stored. subtitle has no getter,
     * so HistoryAdapter reads the field directly within the package.
     */
    public HistoryItem(String id, String fromTime, String toTime, String game, String subtitle, String type, String digits, String points, String pointPerPrice, String amount) {
        this.game = game;
        this.subtitle = subtitle;
        this.type = type;
        this.digits = digits;
        this.points = points;
        this.amount = amount;

    }

    public String getDigits() {
        return digits;
    }

    public String getGame() {
        return game;
    }

    public String getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}
