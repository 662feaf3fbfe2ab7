package app.lorvetra.sanjaqhamkar.models;

/**
 * One entry of the "categories" array that getCategories caches.
 */
public class MainCategory {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
