/*
 * Declares abstract accessors for a start, an end and a duration, each returned as a long.
 */
package timing;

public abstract class Timing {

    public abstract long start();

    public abstract long end();

    public abstract long duration();

}
