// Stands in for the ORM library's dk.pridenex.sugarcipherlib.IMigration (one schema step).
package dk.pridenex.sugarcipherlib;

public interface IMigration {
    void up();
}
