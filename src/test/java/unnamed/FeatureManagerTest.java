package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mapping of a licence's type to the feature flags (values made by the test, never a key). */
class FeatureManagerTest {

	@AfterEach
	void noLicence() {
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
	}

	@Test
	void licenceTypesSwitchTheirFeatures() {
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		assertEquals(Set.of(Feature.Viewport, Feature.BrowseFor_MySurveyXMLFile, Feature.LICENCE_AGREEMENT),
				FeatureManager.collectFeatures(true), "no licence: the viewer only");

		FeatureManager.applyLicence(DisplayMode.STANDARD);
		assertTrue(Feature.ProtectedProjectReading.isEnabled());
		assertTrue(Feature.ExportFormat_CSV.isEnabled());
		assertFalse(Feature.MSCREATOR.isEnabled());
		assertFalse(Feature.Sharing2All.isEnabled());

		FeatureManager.applyLicence(DisplayMode.MANAGER);
		assertTrue(Feature.MSCREATOR.isEnabled());
		assertTrue(Feature.DEMOL_EDIT.isEnabled());
		assertTrue(Feature.Sharing2All.isEnabled());
		assertEquals(DisplayMode.MANAGER, FeatureManager.getLicence());

		// a type that switches features off again after the ones it builds on
		FeatureManager.applyLicence(DisplayMode.SWITCH);
		assertTrue(Feature.view3D.isEnabled());
		assertFalse(Feature.POINT_CLOUD.isEnabled());
		assertFalse(Feature.BrowseFor_MySurveyXMLFile.isEnabled());
		assertFalse(Feature.MSCREATOR.isEnabled(), "nothing is left over from the type before");
	}

	@Test
	void warnMismatchesSwitchesOffWhatTheSessionDoesNotHold() {
		FeatureManager.applyLicence(DisplayMode.ADMIN);
		assertTrue(Feature.PLANNING.isEnabled());
		FeatureManager.setPlanning(false);
		FeatureManager.warnMismatches();
		assertFalse(Feature.PLANNING.isEnabled());
	}

	@Test
	void theFourDSwitchesFollowTheLicenceType() {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		assertTrue(FeatureManager.isPlanning());
		assertTrue(FeatureManager.isMy4dExtended());
		assertTrue(FeatureManager.isMy4dStatic(), "the extended 4D holds the static one");
		assertFalse(FeatureManager.isMy4dSimple());

		FeatureManager.applyLicence(DisplayMode.STANDARD);
		assertFalse(FeatureManager.isPlanning(), "nothing is left over from the type before");
		assertFalse(FeatureManager.isMy4dExtended());
		assertFalse(FeatureManager.isMy4dStatic());
	}
}
