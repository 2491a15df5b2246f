/* Stand-in for androidx.emoji2's metadata loader type (served only as an AAR): n starts a load. */
package U;

public interface j_2 {
    void n(m_2 callback);
}
