/* Stand-in for androidx.emoji2's font-request config (served only as an AAR): b is its loader. */
package U;

public class g_2 {
    public final Object b;

    public g_2(j_2 loader) {
        this.b = loader;
    }
}
