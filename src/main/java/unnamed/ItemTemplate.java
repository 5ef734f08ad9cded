/*
 * Deprecated callback that makes a Reporter from a dispatcher and loose arguments.
 */
package unnamed;

@Deprecated
public interface ItemTemplate {

	@Deprecated
	Reporter execute(EventDispatcher eventDispatcher, Object... params);

	@Deprecated
	boolean tryExecute(Object... params);
}
