/*
 * Small service jobs selected by $id. Id 0 calls swipeUp, as OverlayUpdateTask schedules after a
 * reels strike. Id 1 reads the text of the input-focused node in the active window and posts it to
 * PackageNameTask id 1 on the main thread. Other ids do nothing.
 */
package app.accessibility.task;

import android.view.accessibility.AccessibilityNodeInfo;

import com.melvonor.app.accessibility.StrongerAccessibilityService;

/** Tareas del servicio: 0 ejecuta la acción pendiente y 1 lee el texto del nodo enfocado. */
public final class ServiceActionTask implements Runnable {
    public final int $id;
    public final StrongerAccessibilityService service;

    public ServiceActionTask(StrongerAccessibilityService service, int id) {
        this.$id = id;
        this.service = service;
    }

    @Override
    public final void run() {
        switch ($id) {
            case 0: {
                StrongerAccessibilityService service = this.service;
                service.swipeUp();
                return;
            }
            case 1: {
                StrongerAccessibilityService service = this.service;
                String focusedText = null;
                try {
                    AccessibilityNodeInfo root =
                            service.getRootInActiveWindow();
                    if (root != null) {
                        // 1 is AccessibilityNodeInfo.FOCUS_INPUT, the node holding input focus.
                        AccessibilityNodeInfo focused =
                                root.findFocus(1);
                        if (focused != null) {
                            CharSequence text = focused.getText();
                            if (text != null) focusedText = text.toString();
                        }
                    }
                } catch (Exception ignored) {
                }
                // Posted even when the text is null or the read failed, so phraseCheckPending is
                // still cleared.
                service.mainHandler.post(new PackageNameTask(service, focusedText, 1));
                return;
            }
            default: {
                return;
            }
        }
    }
}
