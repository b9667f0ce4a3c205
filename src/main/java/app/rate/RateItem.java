package app.rate;

/**
 * One rate chart row: the win for a stake, shown as "rate ON rateBase".
 */
public class RateItem {

    private String id;
    private String name;
    private String rateBase;
    private String rate;

    /**
     * All four values stay strings as given; rate and rateBase are never parsed as numbers here.
     */
    public RateItem(String id, String name, String rateBase, String rate) {
        this.id = id;
        this.name = name;
        this.rateBase = rateBase;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getRateBase() {
        return rateBase;
    }

    public String getRate() {
        return rate;
    }
}
