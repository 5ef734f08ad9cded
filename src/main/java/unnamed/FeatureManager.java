/*
 * Holds the application's global feature configuration. applyLicence switches every Feature off,
 * turns three base features back on, then enables a licence-specific set through layered helpers,
 * each of which runs a smaller set first and then adds or removes entries. Afterwards it copies
 * the planning and 4D features into static flags. warnMismatches later compares those flags, plus
 * the debug, platine and RF tag flags, against the features and turns off any feature whose flag
 * is false. A static initializer builds the message table used for those warnings and the default
 * label, and each instance wraps a PropertyStore as a keyed settings map.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Coordinates feature requests and applies the active licence template.
 */
public class FeatureManager {

    /**
     * Only stored and returned here; no feature decision in this class reads it.
     */
    private static String licenceKey = "";
    /**
     * Stays UNDEFINED until applyLicence stores the licence it is given; package-private, so
     * same-package code can read it directly.
     */
    static DisplayMode licence = DisplayMode.UNDEFINED;

    private static boolean debugMode = false;

    /**
     * Final, so it is assigned exactly once, in the static initializer, from slot 1 of the message
     * table.
     */
    static final String defaultLabel;

    /**
     * Starts true and is set true again at the start of each applyLicence; only the DISCOVERPLUS
     * branch clears it.
     */
    private static boolean applying = true;
    /**
     * The only per-instance state; every other field is static and shared across instances.
     */
    private PropertyStore settings = new PropertyStore();

    /**
     * These four are overwritten from the matching features at the end of applyLicence; their
     * setters let callers change them before warnMismatches compares them.
     */
    private static boolean planning = false;
    private static boolean my4dExtended = false;
    private static boolean my4dSimple = false;
    private static boolean my4dStatic = false;
    /**
     * platineDetection and rfTag start false, so warnMismatches turns PLATINE_DETECTION and RFTAG
     * off unless setPlatineDetection(true) or setRfTag(true) was called first.
     */
    private static boolean platineDetection = false;
    private static boolean extraFeature = false;
    /**
     * Has no initializer, so it reads false until applyLicence copies POCFeatures.isDefault() into
     * it; applyManagerFeatures then uses it as POCFeatures' enabled state.
     */
    private static boolean pocFeatures;
    private static boolean rfTag = false;

    /**
     * Four slots: 0 and 3 wrap the feature name when a feature is on but its flag is off, 2
     * prefixes the name when a flag is on but its feature is off, and 1 becomes defaultLabel.
     */
    private static final String[] messages;

    static {
        // Decodes the message table from two encoded blocks, each split into length-prefixed chunks.
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Only the first chunk length is fixed; each later length is read from the char just after
        // the previous chunk.
        int chunkLength = 16;
        // Starts at -1 because the loop increments before reading, so the first chunk begins at 0.
        int position = -1;
        int key = 20;
        boolean lastBlock = false;
        // An empty first block skips the loop and fills every slot with an empty string. Otherwise
        // the loop runs until the second block is used up, and both blocks together must yield at
        // most four chunks, since decoded has four slots.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            // With the starting length 16, chars 0 to 15 form the chunk. Position then moves to
            // 16, char 16 holds the next length, and the increment at the loop top starts the next
            // chunk at 17.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the char's index in the chunk, period 7; index 8 gives 8 %
                // 7 = 1 and so mask 95.
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                // Each char is XORed with key ^ mask, so the first block's key 20 and the second
                // block's key 32 combine differently with the same mask cycle.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // More chars remain in this block: take the next chunk length from the char at
            // position and loop.
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Block exhausted: load the second block with its own key and starting length, and
            // mark it last so its end breaks out.
            encoded = "";
            encodedLength = "".length();
            chunkLength = 20;
            position = -1;
            key = 32;
            lastBlock = true;
        }
        messages = decoded;
        defaultLabel = messages[1];
    }

    /**
     * Reflects the last applyLicence call, and is true before any call.
     */
    public static boolean isApplying() {
        return applying;
    }

    public static String getLicenceKey() {
        return licenceKey;
    }
    public static void setLicenceKey(String key) {
        FeatureManager.licenceKey = key;
    }
    /**
     * UNDEFINED before any applyLicence.
     */
    public static DisplayMode getLicence() {
        return licence;
    }
    public static boolean isDebugMode() {
        return debugMode;
    }
    public static void setDebugMode(boolean debugMode) {
        FeatureManager.debugMode = debugMode;
    }

    /**
     * Calls apply on every Feature in enum declaration order, whether or not each is enabled.
     */
    public static void applyFeatures() {
        for (Feature feature : Feature.values())
            feature.apply();
    }
    public static boolean isPlanning() { return planning; }

    /**
     * Changes only the flag, not the PLANNING feature; if set false, warnMismatches later disables
     * PLANNING.
     */
    public static void setPlanning(boolean value) { planning = value; }

    public static boolean isMy4dExtended() { return my4dExtended; }
    public static void setMy4dExtended(boolean value) { my4dExtended = value; }

    public static boolean isMy4dSimple() { return my4dSimple; }

    public static void setMy4dSimple(boolean value) { my4dSimple = value; }

    public static boolean isMy4dStatic() { return my4dStatic; }

    public static void setMy4dStatic(boolean value) { my4dStatic = value; }

    public static void setPlatineDetection(boolean value) { platineDetection = value; }

    public static void setExtraFeature(boolean value) { extraFeature = value; }

    public static void setRfTag(boolean value) { rfTag = value; }

    /**
     * Order matters here. pocFeatures is captured first for applyManagerFeatures, and every
     * feature is then switched off so nothing from an earlier licence survives. The three base
     * features go on before the licence branch runs, so a branch such as applyDacFeatures can
     * switch a base feature back off.
     */
    public static void applyLicence(DisplayMode licence) {
        
        applying = true;
        FeatureManager.licence=licence;
        pocFeatures = Feature.POCFeatures.isDefault();
        for (Feature feature : Feature.values()) {
            feature.setEnabled(false);
        }
        Feature.Viewport.setEnabled(true);
        Feature.BrowseFor_MySurveyXMLFile.setEnabled(true);
        Feature.LICENCE_AGREEMENT.setEnabled(true);
        // UNDEFINED and any value without a case leave only the three base features. For example,
        // MANAGER runs applyDistribFeatures, which adds DEMOL_EDIT and the MSCREATOR features to
        // the manager set.
        switch (licence) {
            case ADMIN:
                applyProjectFeatures();
                break;
            case DAC:
                applyPlatineFeatures();
                break;
            case DACVIEWER:
                applyDacViewerFeatures();
                break;
            case DISCOVERPLUS:
                applyStandardBase();
                // The only branch that clears applying, and it gets only the standard base set.
                applying = false;
                break;
            case DISTRIB:
                applyAdminFeatures();
                break;
            case EDFAVANCEE:
                applyEdfAvancee();
                break;
            case EDFSTANDARD:
                applyEdfStandard();
                break;
            case EVAL:
                applySharingFeatures();
                break;
            case EXPERT:
                applyManagerFeatures();
                break;
            case MANAGER:
                applyDistribFeatures();
                break;
            case STANDARD:
                applyExpertFeatures();
                break;
            case SWITCH:
                applyDacFeatures();
                break;

            default:
                break;
        }
        // the 4D switches follow the type's features; the extended 4D holds the static one
        planning = Feature.PLANNING.isEnabled();
        my4dExtended = Feature.MY4D_EXTENDED.isEnabled();
        my4dSimple = Feature.MY4D_SIMPLE.isEnabled();
        // Example: MANAGER reaches applyManagerFeatures, which enables MY4D_EXTENDED, so
        // my4dStatic is true even though MY4D_STATIC itself stays off.
        my4dStatic = my4dExtended || Feature.MY4D_STATIC.isEnabled();
    }

    /**
     * Every licence branch reaches this set through its helper chain; it only enables features.
     */
    private static void applyStandardBase() {
        Feature.BrowseFor_MySurveyXMLFile.setEnabled(true);
        Feature.ObjectCreation.setEnabled(true);
        Feature.GroupOrganization.setEnabled(true);
        Feature.ReadFromDatabase.setEnabled(true);
        Feature.EPCMode.setEnabled(true);

        Feature.VolumeObjectCreation.setEnabled(true);
        Feature.AnnotationLibrary.setEnabled(true);
        Feature.PROP_MAN.setEnabled(true);
        Feature.UHDMode.setEnabled(true);
        Feature.ImportAutoload.setEnabled(true);
        Feature.ReadUserFrontend.setEnabled(true);
        Feature.DEMOL_VIEW.setEnabled(true);
        Feature.attribute_rules_assemblies.setEnabled(true);
    }

    /**
     * Standard base plus TOUCH_SCREEN, which no other helper here enables.
     */
    private static void applyMinimalFeatures() {
        applyStandardBase();
        Feature.UHDMode.setEnabled(true);
        Feature.ImportAutoload.setEnabled(true);
        Feature.TOUCH_SCREEN.setEnabled(true);
    }

    /**
     * Sharing2All and Subscribe2All are set false explicitly, so they stay off unless
     * applyManagerFeatures, which runs after this, turns them on.
     */
    private static void applyExpertFeatures() {
        applyStandardBase();
        Feature.ProtectedProjectReading.setEnabled(true);
        Feature.SaveInDatabase.setEnabled(true);
        Feature.view3D.setEnabled(true);
        Feature.POINT_CLOUD.setEnabled(true);
        Feature.Export.setEnabled(true);
        Feature.Import.setEnabled(true);
        Feature.Sharing.setEnabled(true);
        Feature.Sharing2All.setEnabled(false);
        Feature.Subscription.setEnabled(true);
        Feature.Subscribe2All.setEnabled(false);
        Feature.VolumeObjectCreation.setEnabled(true);
        Feature.AnnotationLibrary.setEnabled(true);
        Feature.SitemapEditing.setEnabled(true);
        Feature.VIDEORECORDING.setEnabled(true);
        Feature.ExportFormat_CSV.setEnabled(true);
        Feature.ENHANCED_SCREENSHOT.setEnabled(true);
    }


    /**
     * Re-enables the two *2All features that the expert set turned off. POCFeatures follows the
     * captured pocFeatures, which is why applyLicence reads it before clearing.
     */
    private static void applyManagerFeatures() {
        applyExpertFeatures();
        Feature.Model3DLibrary.setEnabled(true);
        Feature.AllowModuleIntegration.setEnabled(true);
        Feature.ImportPanoramicImages.setEnabled(true);
        Feature.ImportPointList.setEnabled(true);
        Feature.ImportBoxList.setEnabled(true);
        Feature.Sharing2All.setEnabled(true);
        Feature.Subscribe2All.setEnabled(true);
        Feature.OCL.setEnabled(true);
        Feature.OCR.setEnabled(true);
        Feature.COLLISION.setEnabled(true);
        Feature.Piping.setEnabled(true);
        Feature.AutoDetection.setEnabled(true);
        Feature.ObjectConstruction.setEnabled(true);
        Feature.CloudSegmentation.setEnabled(true);
        Feature.MY4D_EXTENDED.setEnabled(true);
        Feature.PLANNING.setEnabled(true);
        Feature.ALL_FORMATS_IO.setEnabled(true);
        Feature.POCFeatures.setEnabled(pocFeatures);
    }


    /**
     * Manager set plus demolition editing and the MSCREATOR features.
     */
    private static void applyDistribFeatures() {
        applyManagerFeatures();
        Feature.DEMOL_EDIT.setEnabled(true);
        Feature.MSCREATOR.setEnabled(true);
        Feature.MSCREATOR_SCAN.setEnabled(true);
    }



    /**
     * Starts from the expert set and forces the listed features off. A helper built on this, as
     * applyDacFeatures is, sees view3D off unless it turns it on again.
     */
    private static void applyEdfStandard() {
        applyExpertFeatures();
        Feature.Model3DLibrary.setEnabled(false);
        Feature.view3D.setEnabled(false);
        Feature.ObjectConstruction.setEnabled(false);
        Feature.CloudSegmentation.setEnabled(false);
        Feature.SitemapEditing.setEnabled(false);
        Feature.DEMOL_EDIT.setEnabled(false);
        Feature.AllowModuleIntegration.setEnabled(false);
        Feature.EXPORT_EDF_DIPDE.setEnabled(true);
    }



    /**
     * Manager set plus the listed extras, with IMPORT_DATAL forced off.
     */
    private static void applyEdfAvancee() {
        applyManagerFeatures();
        Feature.DEMOL_EDIT.setEnabled(true);
        Feature.VIDEORECORDING.setEnabled(true);
        Feature.RFTAG.setEnabled(true);
        Feature.IMPORT_DATAL.setEnabled(false);
        Feature.EXPORT_EDF_DIPDE.setEnabled(true);
    }




    /**
     * Runs after applyLicence enabled LICENCE_AGREEMENT and BrowseFor_MySurveyXMLFile, so the
     * false settings here are final for SWITCH. view3D comes back on after applyEdfStandard
     * disabled it.
     */
    private static void applyDacFeatures() {
        applyEdfStandard();
        Feature.SafeMode.setEnabled(false);
        Feature.view3D.setEnabled(true);
        Feature.POINT_CLOUD.setEnabled(false);
        Feature.LICENCE_AGREEMENT.setEnabled(false);
        Feature.ImportAutoload.setEnabled(false);
        Feature.BrowseFor_MySurveyXMLFile.setEnabled(false);
    }




    /**
     * Each of the four chains re-runs applyManagerFeatures, whose net effect only enables
     * features, so earlier extras survive. The lines after the calls run last and decide their
     * four features. DebugMode is still disabled by warnMismatches unless setDebugMode(true) was
     * called.
     */
    private static void applyAdminFeatures() {
        applyDistribFeatures();
        applyEdfAvancee();
        applyProjectFeatures();
        applyPlatineFeatures();
        Feature.DebugMode.setEnabled(true);
        Feature.SVGIconDisplay.setEnabled(false);
        Feature.IMPORT_DATAL.setEnabled(false);
        Feature.CADDEVIATION.setEnabled(true);
    }



    /**
     * Manager set plus PLATINE_DETECTION.
     */
    private static void applyPlatineFeatures() {
        applyManagerFeatures();
        Feature.PLATINE_DETECTION.setEnabled(true);
    }



    /**
     * Manager set plus project editing, creation, encryption and protected reading.
     */
    private static void applyProjectFeatures() {
        applyManagerFeatures();
        Feature.ProjectEditing.setEnabled(true);
        Feature.ProjectCreation.setEnabled(true);
        Feature.ProjectCrypting.setEnabled(true);
        Feature.ProjectUnCrypting.setEnabled(true);
        Feature.ProtectedProjectReading.setEnabled(true);
    }


    /**
     * Manager set, then Sharing2All and Export are removed.
     */
    private static void applySharingFeatures() {
        applyManagerFeatures();
        Feature.Sharing2All.setEnabled(false);
        Feature.Export.setEnabled(false);
    }

    /**
     * Sets every listed format feature, plus CUSTOM_RULES, to s. applyLicence clears every feature
     * and never calls this, so call it after applyLicence for the values to last.
     */
    static void setFormatFlags(boolean s) {
            Feature.ImportFormat_DXF.setEnabled(s);
            Feature.ImportFormat_FBX.setEnabled(s);
            Feature.ExportFormat_FBX.setEnabled(s);
            Feature.ImportFormat_OBJ.setEnabled(s);
            Feature.ExportFormat_OBJ.setEnabled(s);
            Feature.ImportFormat_RVM.setEnabled(s);
            Feature.CUSTOM_RULES.setEnabled(s);
            Feature.ExportFormat_RVM.setEnabled(s);
            Feature.ExportFormat_PDMS_RF.setEnabled(s);
            Feature.ImportFormat_STEP.setEnabled(s);
            Feature.ExportFormat_STEP.setEnabled(s);
            Feature.ImportFormat_STL.setEnabled(s);
            Feature.ExportFormat_STL.setEnabled(s);
            Feature.ImportFormat_VRML.setEnabled(s);
            Feature.ExportFormat_VRML.setEnabled(s);
            Feature.ImportFormat_COLLADA.setEnabled(s);
            Feature.ExportFormat_COLLADA.setEnabled(s);
            Feature.ImportFormat_PARASOLID.setEnabled(s);
            Feature.ExportFormat_PARASOLID.setEnabled(s);
            Feature.ImportFormat_SOLIDWORKS.setEnabled(s);
            Feature.ImportFormat_E57.setEnabled(s);
    };


    /**
     * Manager set plus DAC_VIEWER.
     */
    private static void applyDacViewerFeatures() {
        applyManagerFeatures();
        Feature.DAC_VIEWER.setEnabled(true);
    }

    /**
     * Flags only narrow features: a false flag disables its feature, and a true flag whose feature
     * is off only logs. Call it after applyLicence and any setters. For example, EDFAVANCEE
     * enables RFTAG, but with rfTag still false this call turns it off.
     */
    public static void warnMismatches() {
        
        applyFeatureState(Feature.DebugMode, isDebugMode());
        applyFeatureState(Feature.PLATINE_DETECTION, platineDetection);
        applyFeatureState(Feature.PLANNING, planning);
        applyFeatureState(Feature.MY4D_EXTENDED, my4dExtended);
        applyFeatureState(Feature.MY4D_SIMPLE, my4dSimple);
        applyFeatureState(Feature.MY4D_STATIC, my4dStatic);
        applyFeatureState(Feature.RFTAG, rfTag);
        
    }

    private static void applyFeatureState(Feature feature, boolean enabled) {
            
        if (!enabled) {
            
            // Warns only when the feature was on; the disable below runs either way.
            if (feature.isEnabled())
                AppLog.logger.warn(messages[0] + feature.getName() + messages[3]);
            feature.setEnabled(false);   
        }
        
        else {
            // The feature is never enabled here; the mismatch is only reported.
            if (!feature.isEnabled())
                AppLog.logger.warn(messages[2] + feature.getName());
        }
    }

    public void putSetting(String key, Object setting) {
        this.settings.put(key, setting);
    }

    /**
     * Returns null for a missing key; otherwise the stored value's toString.
     */
    public String getSettingText(String key) {
        if (!settings.hasKey(key)) {
            return null;
        } else {
            return settings.getValue(key).toString();
        }
    }

    public Object getSetting(String key) {
        if (!settings.hasKey(key)) {
            return null;
        } else {
            return settings.getValue(key);
        }
    }

    /**
     * True only when the store reports a size of 0.
     */
    public boolean hasNoSettings() {
        if (settings.size() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a fresh set on each call, so callers may change it. Calls with true and with false
     * split values() into two disjoint sets, and the result is empty when no feature matches.
     */
    public static Set<Feature> collectFeatures(boolean enabled) {
        Set<Feature> features = new HashSet<>();

        for (Feature feature : Feature.values()) {
            if (feature.isEnabled() == enabled) {
                features.add(feature);
            }
        }

        return features;
    }

}
