package co.bririnix.models;

/**
 * One entry of the left menu: icon, name and an optional points badge ("0" or null hides it).
 */
public class MenuLeftModel {
    private int resourceId;
    private String name;
    private String points;

    public MenuLeftModel(int resourceId, String name, String points) {
        this.resourceId = resourceId;
        this.name = name;
        this.points = points;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public String getPoints() {
        return points;
    }
}
