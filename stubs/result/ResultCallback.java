/* Stand-in for androidx.activity's ActivityResultCallback (served only as an AAR). */
package result;

public interface ResultCallback {
    void onResult(Object result);
}
