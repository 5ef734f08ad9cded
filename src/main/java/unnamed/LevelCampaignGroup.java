/*
 * Groups level campaigns and keeps, for each campaign, the definition in its info list whose name
 * equals the group name. The constructor fills the base list and then scans each campaign's
 * definitions, registering matches in a map ordered by list position. Menus, counts and lookups
 * read that map, so campaigns without a match are left out of them.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

public class LevelCampaignGroup extends CampaignGroup
{

	/* maintains the members of the group */
	private final SortedMap<Document3, CampaignItem> campaignsByKey;

	public CampaignItem getFirstCampaign ()
	{
		// The first value is the definition of the campaign earliest in list order; this throws
		// NoSuchElementException when none are registered.
		return campaignsByKey
			.values()
			.stream()
			.findFirst()
			.orElseThrow(() -> new NoSuchElementException(messages[0] + campaignsByKey.values()));
	}

	public LevelCampaignGroup (final String campaignGroupKey, final java.util.List<Document3> campaigns)
	{
		super(campaignGroupKey, CampaignType.LEVEL, campaigns);
		// Keys are ordered by their index in the campaigns list, so map order follows list order;
		// a key absent from the list would get index -1.
		final Comparator<Document3> comparator = Comparator.comparingInt(this.campaigns::indexOf);
		this.campaignsByKey = new TreeMap<>(comparator);

		if (CollectionUtil.isEmpty(this.campaigns))
		{
			return;
		}

		for (final Document3 campaign : this.campaigns)
		{
			// Every campaign must be a PathKey or this cast throws ClassCastException; campaigns
			// with no info list or no definitions are skipped.
			final InfoList infoList = ((PathKey) campaign).getInfoList();

			if (infoList == null)
			{
				continue;
			}

			final boolean hasOccupants = (infoList.getDefinitions() != null);
			if (hasOccupants)
			{
				infoList.getDefinitions().visit(item ->
				{
					if (name.equals(item.getName()))
					{
						this.register(item);
						return false;
					}

					return true;
				});
			}
		}
	}

	/** The scene the group opens: its first campaign; null when it has none. */
	public CampaignItem getScene ()
	{
		return campaignsByKey.isEmpty() ? null : getFirstCampaign();
	}

	private void register (@TypeUseAnnotation CampaignItem definition)
	{
		final var key = definition.getCampaign();

		// The key must be in the list before the put, since the comparator ranks it by list index;
		// two unlisted keys would both rank -1 and collide in the map.
		if (!campaigns.contains(key))
		{
			campaigns.add(key);
		}

		campaignsByKey.put(key, definition);
	}

	@Override
	public SceneNode createMenu (boolean prototypes)
	{
		final SceneNode node = new SceneNode();
		node.setEntry(new TransferableNode(this));

		for (final var campaign : campaigns)
		{
			// Menu order follows the list, and a campaign with no registered definition gets no
			// child.
			final var definition = campaignsByKey.get(campaign);
			if (definition == null)
			{
				continue;
			}

			node.addChild(definition.createMenu(false));
		}

		if (prototypes)
		{
			node.countNodes();
		}

		return node;
	}

	@Override
	public Object getValue (final PropertyKey3 key)
	{
		final var kind = key.asType(CampaignKind.class);
		if (kind == null)
		{
			return super.getValue(key);
		}

		switch (kind)
		{
			case CAMPAIGN_LIST:
				// Only registered campaigns are listed, in list order; an empty map yields null
				// rather than an empty list.
				return (campaignsByKey.size() > 0)
					? campaignsByKey.keySet()
					.stream()
					.toList()
					: null;
			case NUM_CAMPAIGNS:
				return campaignsByKey.size();
			default:
		}

		Log.LOG.error(messages[1], getClass().getSimpleName(), key);
		return null;
	}

	/**
	 * tests that the definition is a member of this campaign
	 */
	public boolean containsDefinition (Attribute definition)
	{
		if (definition == null ||
		    campaignsByKey.isEmpty())
		{
			return false;
		}

		return campaignsByKey.values()
			.stream()
			.anyMatch(item -> item.matches(definition));
	}

	private static final String[] messages;
	static
	{
		// decodes the string table
		final String[] decoded = new String[2];
		int count = 0;
		final String encoded = "";
		final int encodedLength = encoded.length();
		// Each chunk's length is read from the char just before it; this value is the length of
		// the first chunk.
		char partLength = 'F';
		int position = -1;

		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true)
		{
			position++;
			final char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;

			do
			{
				char c = chars[index];
				switch (index % 7)
				{
					case 0:
						c ^= 81 ^ 19;
						break;
					case 1:
						c ^= 81 ^ 59;
						break;
					case 2:
						c ^= 81 ^ 14;
						break;
					case 3:
						c ^= 81 ^ 28;
						break;
					case 4:
						c ^= 81 ^ 29;
						break;
					case 5:
						c ^= 81 ^ 46;
						break;
					default:
						c ^= 81 ^ 106;
				}
				chars[index] = c;
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += partLength) >= encodedLength)
			{
				break;
			}

			partLength = encoded.charAt(position);
		}
		messages = decoded;
	}
}
