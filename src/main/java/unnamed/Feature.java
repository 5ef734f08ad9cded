package unnamed;

/**
 * The features of the program that the licence turns on or off (see
 * {@link FeatureManager#applyLicence} and {@link LicenseManager3#applyFeature}). Each constant
 * holds whether it is enabled; the name is the key of the feature in a licence.
 */
public enum Feature {
	ALL_FORMATS_IO,
	AllowModuleIntegration,
	AnnotationLibrary,
	AutoDetection,
	BrowseFor_MySurveyXMLFile,
	CADDEVIATION,
	COLLISION,
	CUSTOM_RULES,
	CloudSegmentation,
	DAC_VIEWER,
	DEMOL_EDIT,
	DEMOL_VIEW,
	DebugMode,
	ENHANCED_SCREENSHOT,
	EPCMode,
	EVAL,
	EXPORT_EDF_DIPDE,
	Export,
	ExportFormat_COLLADA,
	ExportFormat_CSV,
	ExportFormat_FBX,
	ExportFormat_OBJ,
	ExportFormat_PARASOLID,
	ExportFormat_PDMS_RF,
	ExportFormat_RVM,
	ExportFormat_STEP,
	ExportFormat_STL,
	ExportFormat_VRML,
	GroupOrganization,
	IMPORT_DATAL,
	Import,
	ImportAutoload,
	ImportBoxList,
	ImportFormat_COLLADA,
	ImportFormat_DXF,
	ImportFormat_E57,
	ImportFormat_FBX,
	ImportFormat_OBJ,
	ImportFormat_PARASOLID,
	ImportFormat_RVM,
	ImportFormat_SOLIDWORKS,
	ImportFormat_STEP,
	ImportFormat_STL,
	ImportFormat_VRML,
	ImportPanoramicImages,
	ImportPointList,
	LICENCE_AGREEMENT,
	MSCREATOR,
	MSCREATOR_SCAN,
	MY4D_EXTENDED,
	MY4D_SIMPLE,
	MY4D_STATIC,
	Model3DLibrary,
	OCL,
	OCR,
	ObjectConstruction,
	ObjectCreation,
	PLANNING,
	PLATINE_DETECTION,
	POCFeatures,
	POINT_CLOUD,
	PROP_MAN,
	Piping,
	ProjectCreation,
	ProjectCrypting,
	ProjectEditing,
	ProjectUnCrypting,
	ProtectedProjectReading,
	RFTAG,
	ReadFromDatabase,
	ReadUserFrontend,
	SMART_ONLY,
	SVGIconDisplay,
	SafeMode,
	SaveInDatabase,
	Sharing,
	Sharing2All,
	SitemapEditing,
	Subscribe2All,
	Subscription,
	TOUCH_SCREEN,
	TieToDomain,
	UHDMode,
	VIDEORECORDING,
	Viewport,
	VolumeObjectCreation,
	attribute_rules_assemblies,
	view3D;

	private volatile boolean enabled;

	/** Whether the feature is on. */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isOn() {
		return enabled;
	}

	public boolean isActive() {
		return enabled;
	}

	/** Whether the licence makes the feature available. */
	public boolean isAvailable() {
		return enabled;
	}

	/**
	 * The state given to the feature before a licence is applied (from the command line), which
	 * {@link FeatureManager#applyLicence} keeps.
	 */
	public boolean isDefault() {
		return enabled;
	}

	/** Whether the licence includes the feature (listed first in the licence details). */
	public boolean isStandard() {
		return enabled;
	}

	/** Whether the feature is left off by the licence type, so only a licence option turns it on. */
	public boolean isOptional() {
		return !enabled;
	}

	/** The key of the feature in a licence. */
	public String getName() {
		return name();
	}

	/** The translated name of the feature. */
	public String getLabel() {
		return Messages.format(getName());
	}

	public String getDisplayName() {
		return getLabel();
	}

	/** The text shown while the feature is in use. */
	public String getValue() {
		return getLabel();
	}

	/** Reports the state of the feature in the log. */
	public void apply() {
		Log.LOG.debug(getName() + "=" + enabled);
	}

	/** Whether all the given features are enabled. */
	public static boolean allEnabled(Feature... features) {
		for (Feature feature : features) {
			if (!feature.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEnabled(Feature... features) {
		return allEnabled(features);
	}

	/** Whether one of the given features is enabled. */
	public static boolean anyEnabled(Feature... features) {
		for (Feature feature : features) {
			if (feature.isEnabled()) {
				return true;
			}
		}
		return false;
	}
}
