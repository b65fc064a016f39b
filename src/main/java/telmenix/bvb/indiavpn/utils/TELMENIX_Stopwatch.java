/*
 * Records the wall-clock time in milliseconds at the moment an instance is created.
 */
package telmenix.bvb.indiavpn.utils;

public class TELMENIX_Stopwatch {

    private final long startTime = System.currentTimeMillis();
}
