package model;

/** A user attribute that the host app sends (AttributeManager.sendAttribute): its name and value. */
public final class Attribute {
    public final String name;
    public final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
