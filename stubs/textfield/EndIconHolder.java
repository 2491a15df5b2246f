/* Stand-in for Material's end-icon holder of a text field (served only as an AAR). */
package textfield;

public class EndIconHolder {
    public final Object delegate;

    public EndIconHolder(Object delegate) {
        this.delegate = delegate;
    }
}
