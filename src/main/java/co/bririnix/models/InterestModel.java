package co.bririnix.models;

/**
 * One interest from the server list; isSelected marks the ones the shown profile has.
 */
public class InterestModel {
    private String id;
    private String name;
    public boolean isSelected = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
