/*
 * Mutable record of one tracked screen region, kept in the service's pendingRects list.
 */
package app.accessibility.task;

import android.graphics.Rect;

public final class TrackedNode {
    public Rect bounds;
    public app.accessibility.task.TrackState state;
    public long deadline;
    public long lastSeen;
    public int visits;
    public float[] scores;
}
