/*
 * Holds a map point as text, with a short name and description that are set after construction and
 * stay null until then.
 */
package dk.pridenex.mitforloeb.modules.contact.domain;

/**
 * A map point. The constructor takes longitude first, as the group JSON's coordinates do.
 */
public class Location {
    /**
     * The coordinates stay strings, so they are parsed into numbers wherever the point is used.
     */
    private String longitude;
    private String latitude;
    private String shortName;
    private String shortDescription;

    public Location(String longitude, String latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
}
