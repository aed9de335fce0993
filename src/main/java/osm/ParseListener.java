package osm;

/**
 * Told by the parsers after each element they read, so that the load can show that it is running.
 */
public interface ParseListener {
    void showRunning();
}
