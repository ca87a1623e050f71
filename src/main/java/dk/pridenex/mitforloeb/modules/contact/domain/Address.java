/*
 * Holds a text address together with its map Location; both stay null until set.
 */
package dk.pridenex.mitforloeb.modules.contact.domain;

public class Address {
    private String address;
    private Location location;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
