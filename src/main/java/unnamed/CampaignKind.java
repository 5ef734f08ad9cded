package unnamed;

/**
 * The properties of a group of campaigns: the list of its campaigns and their number.
 */
public enum CampaignKind implements PropertyKey3 {
	CAMPAIGN_LIST,
	NUM_CAMPAIGNS
}
