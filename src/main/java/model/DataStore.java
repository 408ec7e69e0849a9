package model;

/**
 * An empty class that declares no fields or methods.
 */
public class DataStore {
}
