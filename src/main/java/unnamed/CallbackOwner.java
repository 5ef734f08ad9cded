package unnamed;

/**
 * What builds the menu entries that apply a campaign item: the actions of those entries keep it.
 */
public interface CallbackOwner {
}
