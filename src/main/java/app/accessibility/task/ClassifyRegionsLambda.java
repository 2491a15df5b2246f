/*
 * Holds two callbacks in one class, chosen by kind. Kind 0 takes a captured frame and reclassifies
 * each tracked node's region, updating its state, scores and timing. On every exit it hands the
 * two collected flags to an OverlayUpdateTask on the main handler. Any other kind takes a raw DNS
 * response and passes the data bytes of the first answer of wantedType to a Function1 callback, or
 * null when none is usable.
 */
package app.accessibility.task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import app.ml.ContentClassifier;

import com.melvonor.app.accessibility.StrongerAccessibilityService;
import com.melvonor.app.vpn.StrongerVpnService;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ClassifyRegionsLambda extends Lambda implements Function1 {
    /**
     * For kind 0, host is the service and state is the list of TrackedNode to check; for other
     * kinds, host is the Function1 that receives the address bytes and state is not read.
     */
    public final int kind;
    public final Object host;
    public final Object state;
    /**
     * The record type to match in the DNS form; in kind 0 it is only forwarded to
     * OverlayUpdateTask.
     */
    public final int wantedType;

    public ClassifyRegionsLambda(int wantedType, int kind, Object host, Object state) {
        super(1);
        this.kind = kind;
        this.host = host;
        this.state = state;
        this.wantedType = wantedType;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean unsafe;
        switch (this.kind) {
            case 0:
                Bitmap bitmap = (Bitmap) obj;
                StrongerAccessibilityService strongerAccessibilityService = (StrongerAccessibilityService) this.host;
                // Posted before any classification, so this ServiceActionTask runs on the handler
                // ahead of the overlay update posted at the end.
                strongerAccessibilityService.mainHandler.post(new ServiceActionTask(strongerAccessibilityService, 2));
                // The Ref holders let the loop's findings reach the OverlayUpdateTask, which
                // receives the holders themselves.
                Ref.BooleanRef hasNewlyUnsafe = new Ref.BooleanRef();
                Ref.BooleanRef pendingRetest = new Ref.BooleanRef();
                Handler handler = strongerAccessibilityService.mainHandler;
                int type = this.wantedType;
                if (bitmap != null) {
                    try {
                        try {
                            Iterator it = ((List) this.state).iterator();
                            while (it.hasNext()) {
                                TrackedNode trackedNode = (TrackedNode) it.next();
                                // Bounds are clipped to the bitmap size, and a null region leaves
                                // the node entirely unchanged.
                                Rect region = StrongerAccessibilityService.clipRect(strongerAccessibilityService, trackedNode.bounds, bitmap.getWidth(), bitmap.getHeight());
                                if (region != null) {
                                    // A still-pending node on a dark background is not classified
                                    // yet but is backed off instead; any other node is classified
                                    // now and its visit counter is reset.
                                    if (trackedNode.state != TrackState.PENDING || !StrongerAccessibilityService.isDarkBackground(strongerAccessibilityService, bitmap, region)) {
                                        trackedNode.visits = 0;
                                        // A null result counts as safe with null scores, which
                                        // also drops the node from AnalyzeScreenLambda's
                                        // candidates.
                                        Pair result = ContentClassifier.classifyRegion(bitmap, "region", region);
                                        if (result != null) {
                                            unsafe = ((Boolean) result.getFirst()).booleanValue();
                                        } else {
                                            unsafe = false;
                                        }
                                        trackedNode.scores = result != null ? (float[]) result.getSecond() : null;
                                        TrackState previousState = trackedNode.state;
                                        TrackState unsafeState = TrackState.UNSAFE;
                                        boolean wasUnsafe = previousState == unsafeState;
                                        trackedNode.state = unsafe ? unsafeState : TrackState.SAFE;
                                        trackedNode.lastSeen = System.currentTimeMillis();
                                        // Only a transition into UNSAFE raises the flag; a node
                                        // that was already unsafe and stays unsafe does not.
                                        if (unsafe && !wasUnsafe) {
                                            hasNewlyUnsafe.element = true;
                                        }
                                        // A safe verdict on a partially visible node asks for a
                                        // retest.
                                        if (!unsafe && strongerAccessibilityService.isPartiallyVisible(trackedNode.bounds)) {
                                            pendingRetest.element = true;
                                        }
                                    } else {
                                        trackedNode.visits++;
                                        // The wait grows by 300 ms per visit and caps at 2000 ms:
                                        // visit 1 waits 300 ms, visit 3 waits 900 ms, and visit 7
                                        // would be 2100 ms and is clamped to 2000.
                                        trackedNode.deadline = System.currentTimeMillis() + Math.min(2000L, trackedNode.visits * 300L);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure stops the loop midway, but nodes already processed keep
                            // their updates and the overlay task is still posted before returning.
                            Log.w("StrongerAccessibility", "maybeRunClassification: ciclo falló, se libera igual: " + e.getMessage());
                            handler.post(new OverlayUpdateTask(type, strongerAccessibilityService, hasNewlyUnsafe, pendingRetest, 1));
                            return Unit.INSTANCE;
                        }
                    } catch (Throwable th) {
                        // Throwables that are not Exceptions still post the overlay task before
                        // being rethrown.
                        handler.post(new OverlayUpdateTask(type, strongerAccessibilityService, hasNewlyUnsafe, pendingRetest, 1));
                        throw th;
                    }
                }
                // Reached after a full loop or with a null bitmap, in which case both flags stay
                // false.
                handler.post(new OverlayUpdateTask(type, strongerAccessibilityService, hasNewlyUnsafe, pendingRetest, 1));
                return Unit.INSTANCE;
            default:
                // Parse the DNS response and pass the first A/AAAA record of the wanted type to the callback
                byte[] response = (byte[]) obj;
                // A null response, one shorter than the 12-byte header, or one with no answers
                // falls through to the null callback.
                if (response != null) {
                    int length = response.length;
                    if (length >= 12) {
                        // Counts are big-endian 16-bit values from header bytes 4-5 for questions
                        // and 6-7 for answers; masking with 255 stops negative bytes from
                        // sign-extending.
                        int questionCount = ((response[4] & 255) << 8) | (response[5] & 255);
                        int answerCount = ((response[6] & 255) << 8) | (response[7] & 255);
                        if (answerCount >= 1) {
                            int offset = 12;
                            for (int question = 0; question < questionCount; question++) {
                                // Each question is an encoded name followed by 4 bytes of type and
                                // class.
                                offset = StrongerVpnService.skipName(response, offset) + 4;
                            }
                            for (int answer = 0; answer < answerCount; answer++) {
                                int nameEnd = StrongerVpnService.skipName(response, offset);
                                // An answer's name is followed by type (2 bytes), class (2), TTL
                                // (4) and data length (2), so data starts 10 bytes later: nameEnd
                                // 40 puts the type at 40-41, the length at 48-49 and the data from
                                // 50.
                                int dataStart = nameEnd + 10;
                                if (dataStart > length) {
                                    break;
                                }
                                int recordType = ((response[nameEnd] & 255) << 8) | (response[nameEnd + 1] & 255);
                                int dataLength = ((response[nameEnd + 8] & 255) << 8) | (response[nameEnd + 9] & 255);
                                int dataEnd = dataStart + dataLength;
                                // A record whose data would run past the buffer ends the scan
                                // rather than being read.
                                if (dataEnd > length) {
                                    break;
                                }
                                // Only data of 4 or 16 bytes, the sizes of IPv4 and IPv6
                                // addresses, is accepted; a matching type with any other length is
                                // skipped and the scan goes on.
                                if (recordType == this.wantedType && (dataLength == 4 || dataLength == 16)) {
                                    response = ArraysKt.copyOfRange(response, dataStart, dataEnd);
                                    ((Function1) this.host).invoke(response);
                                    return Unit.INSTANCE;
                                }
                                offset = dataEnd;
                            }
                        }
                    }
                }
                // The callback also hears about failure: it gets null whenever no usable record
                // was found.
                response = null;
                ((Function1) this.host).invoke(response);
                return Unit.INSTANCE;
        }
    }
}
