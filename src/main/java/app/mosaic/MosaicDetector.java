/*
 * Scans a frame tile by tile and either flags the whole frame or returns the rectangles of tiles
 * that look pixelated. detect copies each 64×64 tile into one reused array and runs isMosaic on it
 * twice, once along rows and once down columns.
 */
package app.mosaic;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.classifier.FlaggedVerdict;

import java.util.ArrayList;

/**
 * Finds mosaic (pixelated, censoring) blocks in a frame. The frame is cut into square tiles; a
 * tile is mosaic when its colour changes only along whole lines that repeat at one spacing of at
 * least MIN_BLOCK pixels, across and down. Photos change everywhere, flat areas nowhere, text and
 * rules along short or paired lines, so none of them passes.
 */
public abstract class MosaicDetector {
    public static final int TILE = 64;
    public static final int MIN_BLOCK = 4;
    /** Share of the frame's tiles that makes the frame flagged. */
    public static final float FLAGGED_SHARE = 0.15f;
    /** A change is a step of more than this in any colour channel. */
    static final int STEP = 12;

    /** FlaggedVerdict when mosaic tiles cover a notable part of the frame, else their list. */
    public static Object detect(Bitmap bitmap) {
        // Integer division drops the partial tiles at the right and bottom edges. A side under 64
        // pixels means no tiles and an empty list.
        int columns = bitmap.getWidth() / TILE;
        int rows = bitmap.getHeight() / TILE;
        ArrayList<Rect> regions = new ArrayList<>();
        int[] pixels = new int[TILE * TILE];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                bitmap.getPixels(pixels, 0, TILE, column * TILE, row * TILE, TILE, TILE);
                if (isMosaic(pixels, 1, TILE) && isMosaic(pixels, TILE, 1)) {
                    int left = column * TILE;
                    int top = row * TILE;
                    regions.add(new Rect(left, top, left + TILE, top + TILE));
                }
            }
        }
        int tiles = columns * rows;
        // At 1080×2400 there are 16 × 37 = 592 tiles, so 89 mosaic tiles (above 592 × 0.15 = 88.8)
        // flag the frame.
        if (tiles > 0 && regions.size() >= tiles * FLAGGED_SHARE) {
            return FlaggedVerdict.INSTANCE;
        }
        return regions;
    }

    /**
     * Looks along one direction of a tile: step is the distance between neighbours along it,
     * stride between the parallel lines. True when the changes lie on whole lines (each crossing
     * at least a quarter of the tile, none elsewhere), at least two of them, evenly spaced.
     */
    static boolean isMosaic(int[] pixels, int step, int stride) {
        int[] changes = new int[TILE];
        int total = 0;
        for (int line = 0; line < TILE; line++) {
            for (int i = 1; i < TILE; i++) {
                // changes[i] counts, over all 64 lines, how often position i differs from the
                // position before it, so a block edge piles up at one index.
                int at = line * stride + i * step;
                if (differs(pixels[at], pixels[at - step])) {
                    changes[i]++;
                    total++;
                }
            }
        }
        int previous = -1;
        int spacing = -1;
        int lines = 0;
        int onLines = 0;
        for (int i = 1; i < TILE; i++) {
            // A position counts as a line only when at least 16 of the 64 lines change there.
            if (changes[i] < TILE / 4) {
                continue;
            }
            if (previous >= 0) {
                int gap = i - previous;
                // Each gap may differ from the one before it by at most one, so gaps of 8, 9, 8
                // pass and gaps of 8, 12 fail.
                if (gap < MIN_BLOCK || (spacing >= 0 && Math.abs(gap - spacing) > 1)) {
                    return false;
                }
                spacing = gap;
            }
            previous = i;
            lines++;
            onLines += changes[i];
        }
        // At least 90% of all changes must lie on those lines: 95 of 100 passes, 85 of 100 fails.
        return lines >= 2 && onLines * 10 >= total * 9;
    }

    static boolean differs(int a, int b) {
        return Math.abs(((a >> 16) & 255) - ((b >> 16) & 255)) > STEP
                || Math.abs(((a >> 8) & 255) - ((b >> 8) & 255)) > STEP
                || Math.abs((a & 255) - (b & 255)) > STEP;
    }
}
