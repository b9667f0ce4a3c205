/*
 * Holds one unchangeable text label, the row type that SearchableArrayAdapter displays and
 * filters.
 */
package app.wallet;

public class LabelItem {

    private String label;

    public LabelItem(String label){
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
