package dk.pridenex.model;

/**
 * Fælles beslutninger
 */
public class SharedDecision {
}
