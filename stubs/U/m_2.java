/*
 * Stand-in for androidx.emoji2's loader callback wrapper (served only as an AAR): passes the load's
 * outcome on to the callback, then shuts the load's executor down.
 */
package U;

import java.util.concurrent.ThreadPoolExecutor;

import T0.c_2;

public class m_2 {
    public final c_2 callback;
    public final ThreadPoolExecutor executor;

    public m_2(c_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void loaded(Object metadata) {
        try {
            callback.x(metadata);
        } finally {
            executor.shutdown();
        }
    }

    public void failed(Throwable throwable) {
        try {
            callback.w(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
