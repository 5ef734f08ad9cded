/*
 * Pairs a settings dialog with a Boolean slot that starts as null.
 */
package unnamed;

final class CachedBooleanHolder
{
	Boolean cached;
	final SettingsDialog3 owner;
	
	CachedBooleanHolder(final SettingsDialog3 owner)
	{
		this.owner = owner;
		this.cached = null;
	}
}
