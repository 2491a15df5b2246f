/*
 * Runs one posted action chosen by kind. Kinds 0 to 2 drive the accessibility service's blocking
 * and classification loop, kinds 3 and 4 deliver activity results to an ActivityResultRegistry,
 * and any other kind forwards index and payload to its owner. Kind 0 reposts itself on the
 * service's main handler with index raised by one, so there index counts retries. Kind 2 treats
 * index as a capture generation and compares it with executorRecreateCount before it changes any
 * flagged state.
 */
package app.accessibility.task

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import app.classifier.FlaggedVerdict
import app.safesearch.BlocklistChecker
import com.melvonor.app.accessibility.StrongerAccessibilityService
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Posted work item; [kind] selects what is done with [owner], [index] and [payload].
 */
internal class AccessibilityTask(
    private val index: Int,
    private val kind: Int,
    private val owner: Any?,
    private val payload: Any?,
) : Runnable {

    /**
     * Builds a kind 2 task: index is the capture generation and token is the slot that holds the
     * classifier's verdict.
     */
    constructor(index: Int, owner: StrongerAccessibilityService, token: Ref.ObjectRef<*>) :
        this(index, 2, owner, token)

    /**
     * Parameter order differs from the primary constructor; kind is given by the caller, as in the
     * kind 0 repost below.
     */
    constructor(owner: StrongerAccessibilityService, payload: Serializable, index: Int, kind: Int) :
        this(index, kind, owner, payload)

    override fun run() {
        when (kind) {
            0 -> {
                // Presses Back while the page in [pkg] is still blocked, at most 10 times.
                val service = owner as StrongerAccessibilityService
                val pkg = payload as String
                // A null URL ends the loop at once and clears backPressed.
                val url = service.readUrl(pkg)
                if (url != null && BlocklistChecker.check(url).blocked) {
                    val attempt = index
                    if (attempt < 10) {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK)
                        // Checks again 700 ms later with attempt + 1. Starting at 0, Back is sent
                        // at attempts 0 through 9, and attempt 10 falls through.
                        service.mainHandler.postDelayed(AccessibilityTask(service, pkg, attempt + 1, 0), 700L)
                        return
                    }
                }
                // Reached when no URL is read, the page is no longer blocked, or the attempts are
                // used up.
                service.backPressed = false
            }
            1 -> {
                val service = owner as StrongerAccessibilityService
                val toClassify = payload as List<*>
                // Captures a frame with no delay and passes this task's index and the region list
                // on to ClassifyRegionsLambda.
                service.captureFrame(0L, ClassifyRegionsLambda(index, 0, service, toClassify as ArrayList<*>))
            }
            2 -> {
                val service = owner as StrongerAccessibilityService
                val token = payload as Ref.ObjectRef<*>
                // Verdicts of an outdated capture are ignored.
                if (index == service.executorRecreateCount) {
                    // A null element means no verdict was produced, so the flags and overlay stay
                    // as they are, but classifying is still cleared.
                    val verdict = token.element
                    if (verdict != null) {
                        service.hasVerdict = true
                        if (verdict == FlaggedVerdict) {
                            // Four flagged verdicts in a row are needed. Streaks 1 to 3 leave
                            // flagged unchanged, and the fourth sets it. Any other verdict resets
                            // both.
                            service.flaggedStreak++
                            if (service.flaggedStreak >= 4) service.flagged = true
                        } else {
                            service.flaggedStreak = 0
                            service.flagged = false
                        }
                        // The overlay is refreshed after every non-null verdict, whether flagged
                        // or not.
                        service.updateOverlay(true)
                    }
                    // Cleared only for the current generation; a stale task leaves classifying
                    // untouched.
                    service.classifying = false
                }
            }
            3 -> {
                val registry = owner as ActivityResultRegistry
                val value = (payload as ActivityResultContract.SynchronousResult<*>).value
                // Delivers a result the contract produced synchronously under request code index,
                // so no activity is launched.
                registry.dispatchResult(index, value)
            }
            4 -> {
                val registry = owner as ActivityResultRegistry
                val e = payload as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
                // Reports the failed IntentSender launch as a cancelled result and carries the
                // exception under the contract's extra key.
                registry.dispatchResult(index, Activity.RESULT_CANCELED, intent)
            }
            else -> {
                (owner as e0.a_2).b.l(index, payload as Serializable)
            }
        }
    }
}
