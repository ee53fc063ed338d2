/*
 * Holds one suggestion's display text in name and nothing else.
 */
package info.com.dev.hkmobile.chatonline.models;

/**
 * One address suggestion.
 */
public class AutoComplete {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
