/*
 * Holds a category name and its game types, both fixed at construction since no setters exist;
 * CategoryAdapter reads them to draw each row.
 */
package app.category;

import java.util.List;

public class GameCategory {

    private String name;
    private List<GameTypeItem> types;

    public GameCategory(String name, List<GameTypeItem> types) {

        this.name = name;
        this.types = types;
    }

    public List<GameTypeItem> getTypes() {
        return types;
    }

    public String getName() {
        return name;
    }
}
