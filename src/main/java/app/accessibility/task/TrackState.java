/*
 * Classification state of a tracked region; PENDING regions are sent for analysis once due.
 */
package app.accessibility.task;

public enum TrackState {
    PENDING,
    SAFE, UNSAFE;
    private TrackState() {}
}
