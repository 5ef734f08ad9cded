package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CampaignGroupTest {

	@TempDir
	Path dir;

	private Document3 campaign(String name, String... levels) throws Exception {
		Path file = Files.writeString(dir.resolve(name + ".txt"), name);
		Document3 campaign = new Document3(name, file, false);
		CampaignItem root = campaign.getInfoList().getRootNode();
		for (String level : levels) {
			root.attachChild(new CampaignItem(campaign.getInfoList(), level, null));
		}
		return campaign;
	}

	@Test
	void levelGroupGathersTheLevelOfThatNameFromEachCampaign() throws Exception {
		Document3 north = campaign("north", "ground", "first");
		Document3 south = campaign("south", "first");
		Document3 east = campaign("east", "ground");
		LevelCampaignGroup group = new LevelCampaignGroup("first", new ArrayList<>(List.of(north, south, east)));
		CampaignItem scene = group.getScene();
		assertSame(north, scene.getCampaign());
		assertEquals("first", scene.getName());
		SceneNode menu = group.createMenu(false);
		assertEquals(2, menu.getChildren().size());
		assertSame(south, ((CampaignItem) menu.getChildren().get(1).getEntry().getNode()).getCampaign());
	}

	@Test
	void autoloadGroupListsItsCampaignsOnceAndLoadsThemForItsMenu() throws Exception {
		Document3 north = campaign("north");
		Document3 south = campaign("south");
		SelectionGroup group = new SelectionGroup("site", new ArrayList<>(List.of(north, south, north)), null);
		assertEquals(List.of(north, south), group.getValue(CampaignKind.CAMPAIGN_LIST));
		assertEquals(2, group.getValue(CampaignKind.NUM_CAMPAIGNS));
		assertEquals(Boolean.FALSE, south.getValue(PropertyName.IS_LOADED));
		// an autoload group loads its campaigns when its menu is made
		SceneNode menu = group.createMenu(false);
		assertEquals(2, menu.getChildren().size());
		assertEquals(Boolean.TRUE, south.getValue(PropertyName.IS_LOADED));
		assertEquals("south", south.getContent());
	}

	/** A level dropped on its own sub-level is refused; the tree keeps its top. */
	@Test
	void itemIsNotAttachedBelowItsOwnChild() throws Exception {
		Document3 north = campaign("north", "ground");
		CampaignItem root = north.getInfoList().getRootNode();
		CampaignItem ground = root.getChildren().get(0);
		CampaignItem plan = new CampaignItem(north.getInfoList(), "plan", null);
		assertTrue(ground.attachChild(plan));

		assertFalse(plan.attachChild(ground));
		assertSame(root, ground.getParentItem());
		assertSame(root, plan.getCatalog());
	}
}
