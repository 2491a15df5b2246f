/* Stand-in for the androidx owner of a ListenerHolder (it only names the owner). */
package listeners;

public class ListenerOwner {
}
