/*
 * Combines two licensing back ends behind one object: the license4j library, reached through a
 * LicenseManager2 and the License it holds, and a connection mode (hosted or on-premise) used when
 * the kind is CRYPTLEX. The kind field decides which back end each query, activation and file
 * method consults. The constructors and detectLicense set it, and load, verify, activateType and
 * applyLicense can change it later. Most getters switch on kind and fall back to an empty string,
 * null, false or DisplayMode.UNDEFINED when the kind is UNDEFINED or no connection mode is set. A
 * process-wide static key is read by several methods, which return early whenever it is non-null,
 * and a static string table supplies log texts, file suffixes and addresses.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseKey;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import annotations2.TypeUseAnnotation;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Environment {
	
	/**
	 * Source of the licence directory, file base name, access key and system description; every
	 * file path built here starts from it.
	 */
	private PathResolver settings;
	
	/**
	 * Set by every constructor, since each one ends in the three-argument constructor, so most
	 * methods use it without a null check.
	 */
	private LicenseManager2 licenseManager;
	
	/**
	 * Null until a CRYPTLEX constructor, verify or load assigns it. The values are shared static
	 * instances of ConnectionMode, so an activate or logout on one is seen by every Environment
	 * holding the same instance.
	 */
	private ConnectionMode connectionMode;

	/**
	 * Chooses the back end. It stays UNDEFINED when detection finds nothing, and most getters then
	 * return their empty fallback.
	 */
	private Kind kind= Kind.UNDEFINED;
	
	/**
	 * Shared by all instances. Callers of getKey only test whether it is null: when it is
	 * non-null, they return right after the back end that matched.
	 */
	private static String key;	

	static {
		// Routed through setKey so the field is assigned before any constructor or static method
		// reads it.
		setKey("");
		
	}
	
	/**
	 * Detection is on, so the kind is inferred from the files on disk and, for
	 * MYSURVEYAPPLICATION, from the hosted service.
	 */
	public Environment(PathResolver settings, ProductType product) {
		this(settings, product, true);
	}

	/**
	 * The validate flag is false here; it reaches activate as its auto-activation argument.
	 */
	public Environment(PathResolver settings, ProductType product, String key) {
		this(settings, product, key, false);
	}
	
	/**
	 * Skips detection, then forces the hosted CRYPTLEX mode. kind must be set before activate
	 * runs, because activate chooses its branch by kind and would otherwise log an error.
	 */
	public Environment(PathResolver settings, ProductType product, String key, boolean validate) {
		this(settings, product, false);
		kind= Kind.CRYPTLEX;
		this.connectionMode= ConnectionMode.HOSTED;
		connectionMode.activate(key, true);
		activate(validate);
	}

	/**
	 * On-premise counterpart of the hosted constructor, fixed to MYSURVEYAPPLICATION. It passes
	 * false as the second activate argument where the hosted path passes true.
	 */
	public Environment(PathResolver settings, String key) {
		this(settings, ProductType.MYSURVEYAPPLICATION, false);
		this.kind= Kind.CRYPTLEX;
		this.connectionMode= ConnectionMode.ON_PREMISE;
		connectionMode.activate(key, false);
		activate(false);
	}

	/**
	 * licenseManager is created before detectLicense, which calls checkLicenseFileExists on it.
	 */
	public Environment(PathResolver settings, ProductType productType, boolean detectLicense) {
		this.settings= settings;
		licenseManager= new LicenseManager2(productType);
		if(detectLicense) {
			detectLicense(productType);
		}
	}
	
	/**
	 * For CRYPTLEX, it falls back to the shared hosted mode when none is set and returns whether
	 * that mode is activated. Features are applied only in that activated case. Any other kind,
	 * UNDEFINED included, turns into LICENSE4J, and the result comes from
	 * licenseManager.checkLicense.
	 */
	public boolean verify(boolean online) {
		Log.LOG.info(STRINGS[20], kind);
		if(kind==Kind.CRYPTLEX) {
			if(connectionMode==null) {
				connectionMode= ConnectionMode.HOSTED;
				connectionMode.activate("", false);
			}
			if(online) {
				SurveyLauncher.runInWindow(null, settings);
			}
			// applyFeatures sees kind CRYPTLEX here, so this only syncs the connection mode.
			if(connectionMode.isActivated()) {
				applyFeatures();
			}
			return connectionMode.isActivated();
		}
		kind= Kind.LICENSE4J;
		if(licenseManager.checkLicense(settings, online)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Three steps in order. First, the kind named in the header of the file base plus STRINGS[4].
	 * If that gives nothing, a license4j file found by the manager means LICENSE4J. Last, for
	 * MYSURVEYAPPLICATION only, a reachable hosted licence means CRYPTLEX.
	 */
	private void detectLicense(ProductType productType) {
		kind= Kind.UNDEFINED;
		String key= Environment.getKey();
		String base= settings.getFileBase();
		Log.LOG.debug(STRINGS[1]+base);
		kind= kindOf(settings.getDirectory().resolve(base+STRINGS[4]).toFile());
		if(kind==Kind.UNDEFINED) {
			// With a non-null key, the method returns here at once, so the hosted check never runs
			// while a license4j file exists.
			if(licenseManager.checkLicenseFileExists(settings)) {
				kind= Kind.LICENSE4J;
				if(key!=null) {
					return;
				}
			}
			if((productType==ProductType.MYSURVEYAPPLICATION)&&(checkHostedLicense())) {
				kind= Kind.CRYPTLEX;
			}
		}
		// Any product other than MYSURVEYAPPLICATION ends as LICENSE4J once some kind was found.
		// For example, such a product whose file header names CRYPTLEX is still handled by
		// license4j.
		if((productType!=ProductType.MYSURVEYAPPLICATION)&&(kind!=Kind.UNDEFINED)){
			kind=  Kind.LICENSE4J;
		}
	}

	/**
	 * The local variable hides the field, so this.connectionMode stays unchanged even though the
	 * shared HOSTED instance receives the activate call.
	 */
	private boolean checkHostedLicense() {
		ConnectionMode connectionMode= ConnectionMode.HOSTED;
		connectionMode.activate(null, false);
		return connectionMode.checkHosted();
	}

	/**
	 * A missing file, or one that fails to read, gives UNDEFINED. The IOException is logged, not
	 * thrown, so detection goes on to its next step.
	 */
	private Kind kindOf(File licenseFile) {
		try {
			if(licenseFile.exists()) {
				String aString= FileUtil.readAll(licenseFile.toPath());
				return Kind.fromString(stripHeader(aString));
				
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
		return Kind.UNDEFINED;
	}

	/**
	 * Returns "" for null input. When the text starts with the STRINGS[17] marker and the key is
	 * non-null, it keeps what follows four characters past the last STRINGS[10]. In every other
	 * case it returns the whole text.
	 */
	private String stripHeader(String theString) {
		String key= Environment.getKey();
		String result= "";
		if(theString==null) return result;
		if(theString.startsWith(STRINGS[17])) {
			int pos= theString.lastIndexOf(STRINGS[10]);
			// Example: a last match at index 10 keeps the text from index 14, and a text of length
			// 14 or less yields "". A missing match gives pos -1, so the text is kept from index
			// 3.
			if(theString.length()<=(pos+4)) return result;
			result= theString.substring(pos+4);
			if(key!=null) return result;
		}
		result= theString;
		return result;
	}

    /**
     * Looser than isValid: for LICENSE4J, any stored License counts whatever its status, and for
     * CRYPTLEX either validity or activation is enough.
     */
    public boolean isLicensed() {
        switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license != null) return true;
            break;
		case CRYPTLEX:
			if(connectionMode!=null) {
				if(connectionMode.isValid()||(connectionMode.isActivated())) return true;
			}
    		break;
		default:
			break;
        }
        return false;
	}

    /**
     * For LICENSE4J, only the status LICENSE_VALID counts; any other status, or no licence, gives
     * false.
     */
    public boolean isValid() {
        switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license == null) return false;
            else if(license.getValidationStatus()==ValidationStatus.LICENSE_VALID) return true;
            break;
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.isValid();
    		break;
		default:
			break;
        }
        return false;
	}
    
    /**
     * For LICENSE4J, a licence that needs no activation counts as activated, just as a completed
     * one does.
     */
    public boolean isActivated() {
        switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license==null) return false;
            else {
            	ActivationStatus activationStatus=license.getActivationStatus();
            	if((activationStatus== ActivationStatus.ACTIVATION_COMPLETED)||(activationStatus==ActivationStatus.ACTIVATION_NOT_REQUIRED)) {
            		return true;
            	}
            }
            break;
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.isActivated();
    		break;
		default:
			break;
        }
        return false;
	}

	public ProductType getProduct() {
		return licenseManager.getProduct();
	}
	
	public LicenseManager2 getLicenseManager() {
		return licenseManager;
	}
    
	/**
	 * Uses the manager's active licence type, while getDisplayMode uses getLicenseType; the two
	 * can differ.
	 */
	public DisplayMode getLicenseType() {
		switch (kind) {
		case LICENSE4J:
			return licenseManager.getActiveLicenseType();
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getDisplayMode();;
    		break;
		default:
			break;
		}
		return DisplayMode.UNDEFINED;
	}
	
    /**
     * For LICENSE4J, the value of the active display mode; for any other kind with a connection
     * mode, that mode's getLicensedTo text.
     */
    @TypeUseAnnotation
	public String getLicenseTypeName() {
		if(kind==Kind.LICENSE4J) {  
			return getLicenseType().getValue();
		} else if(connectionMode!=null) {
			return connectionMode.getLicensedTo();
		}
		return "";
	}
	
	/**
	 * For kinds other than LICENSE4J, the text comes from the connection mode's getLicenseSource.
	 */
	public String getLicensedTo() {
		if(kind==Kind.LICENSE4J) {
			return licenseManager.getLicensedTo();
		} else if(connectionMode!=null) {
			return connectionMode.getLicenseSource();
		}
		return "";
	}

	
	
	public String getLicenseSourcePath() {
		if(kind==Kind.LICENSE4J) {
			return licenseManager.getLicenseSourcePath();
		}
		return "";
	}
	
	/**
	 * A manager being present is not enough: the result is whether the manager knows the
	 * generation date.
	 */
	public boolean hasLicenseManager() {
		if(licenseManager!=null) return licenseManager.isGenerationDateKnown();
		return false;
	}

	/**
	 * Yields "" when there is no licence or no status, so callers can concatenate the result
	 * without null checks.
	 */
	public String getValidationStatus() {
        switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license == null) return "";
            ValidationStatus validationStatus= license.getValidationStatus();
            if(validationStatus==null) return "";
            return validationStatus.toString();
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getValidationStatus();
			break;
		default:
			break;
		}
        return "";
	}
	
	public String getActivationStatus() {
        switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license == null) return "";
            ActivationStatus activationStatus= license.getActivationStatus();
            if(activationStatus==null) return "";
            return activationStatus.toString();
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getActivationStatus();
			break;
		default:
			break;
		}
        return "";
	}
	
	/**
	 * Null means no expiry is known. isExpired treats that as not expired, and getExpireDateText
	 * shows it as "".
	 */
	public Date getExpireDate() {
		switch(kind) {
        case LICENSE4J:
        	LicenseText licenseText= getLicenseText();
            if(licenseText == null) return null;
            return licenseText.getLicenseExpireDate();
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getExpireDate();
			break;
		default:
			break;
		}
        return null;
	}

	/**
	 * Returns null when the manager holds no licence, so callers check the result before reading
	 * from it.
	 */
	private LicenseText getLicenseText() {
    	if(licenseManager.getLicense()== null) return null;
    	return licenseManager.getLicense().getLicenseText();
	}
	
	public String getExpireDateText() {
		Date date= getExpireDate();
		if(date==null) return "";
		// A new formatter is made on every call, since SimpleDateFormat keeps mutable state and is
		// not safe to share between threads.
		SimpleDateFormat format= new SimpleDateFormat(STRINGS[15]);
		return format.format(date);
	}

	public boolean isExpired() {
		Date expireDate= getExpireDate();
		if(expireDate==null) return false;
		Date now= new Date();
		// Compared with the current time at each call, so the answer changes as time passes, with
		// no reload needed.
		return expireDate.before(now);
	}
	
	/**
	 * All four checks run and each failure logs its own warning, so a log shows every reason at
	 * once. Only LICENSE4J can report that activation is not required.
	 */
	public boolean checkAll() {
		boolean valid= isValid();
		if(!valid) Log.LOG.warn(STRINGS[24]);
		boolean activated= isActivated() || isActivationNotRequired();
		if(!activated) Log.LOG.warn(STRINGS[0]);
		boolean notExpired= !isExpired();
		if(!notExpired) Log.LOG.warn(STRINGS[8]);
		// Uses the static domain check with the settings access key; it passes whenever domain
		// tying is switched off.
		boolean matchesDomain= matchesDomain(settings.getAccessKey());
		if(!matchesDomain) Log.LOG.warn(STRINGS[7]);
		if(valid && activated && notExpired && matchesDomain) return true;
		return false;
	}
	
	public String getLicenseId() {
		switch(kind) {
        case LICENSE4J:
        	LicenseText licenseText= getLicenseText();
            if(licenseText == null) return "";
            // The license4j identifier is numeric and is turned into decimal text here.
            return Long.toString(licenseText.getLicenseID());
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getLicenseId();
			break;
		default:
			return "";
		}
		return "";
	}

	public String getLicenseContent() {
		switch(kind) {
        case LICENSE4J:
        	return licenseManager.getLicenseContent();
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getLicenseKeyText();
			break;
		default:
			return "";
		}
		return "";
	}

	public String getUserField(UserField userField) {
		switch(kind) {
        case LICENSE4J:
        	return licenseManager.getUserField(userField);
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getUserField(userField);
			break;
		default:
			break;
		}
		return "";
	}

	/**
	 * LICENSE4J applies every feature of the stored licence, passing the manager's allowOnline
	 * flag; CRYPTLEX syncs the connection mode instead. Without a licence nothing happens.
	 */
	private void applyFeatures() {
		String key= Environment.getKey();
		if(kind==Kind.LICENSE4J) {
			License license= licenseManager.getLicense();
			if(license== null) return;
			LicenseManager3.applyAllFeatures(license, licenseManager.allowOnline);
			if(key!=null) return;
		}
		if(kind==Kind.CRYPTLEX) {
			if(connectionMode!=null) connectionMode.sync();
		}
	}

	public boolean isActivationNotRequired() {
		if(kind==Kind.LICENSE4J) {
        	License license= licenseManager.getLicense();
            if(license== null) return false;
            if(license.getActivationStatus()==ActivationStatus.ACTIVATION_NOT_REQUIRED) return true;
		}
		return false;
	}

	/**
	 * Only for LICENSE4J. It checks the manager's initial licence type, not the active one.
	 */
	public boolean isTypeValid() {
		if(kind!=Kind.LICENSE4J) return false;
		if(licenseManager.getLicense()!=null&&DisplayMode.isValid(licenseManager.getInitialLicenseType())) return true;
		return false;
	}

	/**
	 * LICENSE4J uses the manager's own file. Any other kind uses the file base plus STRINGS[23] in
	 * the settings directory.
	 */
	public File getLicenseFile(boolean setting) {
		if(kind==Kind.LICENSE4J) {
			return licenseManager.getLicenseFile();
		}
		String fileBase= settings.getFileBase();
    	Path directory= settings.getDirectory();
    	String extension= "";
    	if(setting) {
    		extension= STRINGS[16];
    	}
		return directory.resolve(fileBase+STRINGS[23]).toFile();
	}
	
	/**
	 * For kinds other than LICENSE4J, this is the same path that getLicenseFile builds.
	 */
	public File getActiveLicenseFile() {
		if(kind==Kind.LICENSE4J) {
			return licenseManager.getActiveLicenseFile();
		}
		String fileBase= settings.getFileBase();
		return settings.getDirectory().resolve(fileBase+STRINGS[23]).toFile();
	}

	/**
	 * The kind is read from the licence text itself, and the local variable hides the field. The
	 * field changes only when the text names LICENSE4J or CRYPTLEX. The method returns true only
	 * when the loaded licence is valid.
	 */
	public boolean load(String fileString) {
		Kind kind= Kind.fromString(fileString);
		if(kind==Kind.LICENSE4J) {
			this.kind=kind;
			// The manager is initialized before parsing whenever no active licence file is known
			// yet.
			if(getActiveLicenseFile()==null) {
				licenseManager.initialize(null, settings);
			}
			License license= licenseManager.parseLicenseString(fileString);
			if(license.getValidationStatus()==ValidationStatus.LICENSE_VALID) {
				// Only a valid licence is stored, written to the active file under its type name,
				// and the plain licence file then deleted.
				licenseManager.setLicense(license);
			DisplayMode licenseType= LicenseManager3.resolveFeatureLevel(license);
				Log.LOG.info(licenseType);
				licenseManager.writeLicenseFile(getActiveLicenseFile(), getLicenseTypeName(), fileString);
				FileUtil.delete(getLicenseFile(false));
				return true;
			}
		} else if(kind==Kind.CRYPTLEX) {
			this.kind=kind;
			// An on-premise session is logged out and dropped, so the text is always loaded into
			// the hosted mode.
			if(connectionMode==ConnectionMode.ON_PREMISE&&connectionMode!=null) {
				connectionMode.logout();
				connectionMode=null;
			}
			if(connectionMode==null) {
				connectionMode=ConnectionMode.HOSTED;
				connectionMode.activate("", false);
			}
			connectionMode.load(fileString);
			if(connectionMode.isValid()) {
				FileUtil.delete(getLicenseFile(false));
				FileUtil.delete(getActiveLicenseFile());
				return true;
			}
		}
		return false;
	}

	/**
	 * CRYPTLEX without a connection mode returns silently. A non-null key stops right after the
	 * matching back end. UNDEFINED always ends in the error log, and so do both back ends when the
	 * key is null.
	 */
	public void activate(boolean autoActivation) {
		String key= Environment.getKey();
		if(kind==Kind.CRYPTLEX) {
			if(connectionMode==null) return;
			connectionMode.configure(autoActivation);
			if(key!=null) return;
		}
		if(kind==Kind.LICENSE4J) {
			licenseManager.autoActivate();
			if(key!=null) return;
		}
		Log.LOG.error(STRINGS[11]+kind);
	}
	
	/**
	 * For CRYPTLEX, a logout. For LICENSE4J, autoDeactivate returns a new License; it is stored,
	 * and the licence file deleted, when deactivation completed or the stored licence is not
	 * activated.
	 */
	public void deactivate() {
		String key= Environment.getKey();
		if(kind==Kind.CRYPTLEX) {
			if(connectionMode==null) return;
			connectionMode.logout();
			if(key!=null) return;
		}
		if(kind==Kind.LICENSE4J) {
			License license= licenseManager.getLicense();
			if(license!=null) {
				License newLicense = LicenseValidator.autoDeactivate(license);
				ActivationStatus activationStatus= newLicense.getActivationStatus();
				Log.LOG.info(STRINGS[22] + activationStatus.toString());
				// isActivated still reads the old licence here, because setLicense has not yet
				// run.
				if(activationStatus==ActivationStatus.DEACTIVATION_COMPLETED ||!isActivated()) {
					licenseManager.setLicense(newLicense);
					File licenseFile= licenseManager.getLicenseFile();
					// A file that fails to delete is only logged; the reload below still runs.
					if(!FileUtil.delete(licenseFile)) {
						Log.LOG.error(STRINGS[14]+licenseFile.toString());
					}
					// Reloads the licence state from disk after the file was removed.
					licenseManager.loadLicense((Component)null);
				}
			}
		}
	}
	
	public String daysRemaining(Date date) {
		if(licenseManager!=null) {
			License license= licenseManager.getLicense();
			if(license!=null) {
				license.getLicenseActivationDaysRemaining(date);
			}
		}
		return null;
	}

	/**
	 * For UNDEFINED, an empty request and an error log naming the kind.
	 */
	public String getActivationRequest() {
		switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license!=null) {
            	return license.getManualActivationRequestString();
            }
            return "";
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getActivationRequest();
			return "";
		default:
			Log.LOG.error(STRINGS[12]+kind);
			return "";
		}
	}

	/**
	 * Reads the license4j licence whatever the kind, so a CRYPTLEX setup gets false unless a
	 * License is also stored.
	 */
	public boolean isConnectionError() {
    	License license= licenseManager.getLicense();
        if(license== null) return false;
    	if(license.getActivationStatus()==ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR) return true;
		return false;
	}
	
	public boolean isDeactivated() {
		if(kind==Kind.LICENSE4J) {
	    	License license= licenseManager.getLicense();
	        if(license!=null) {
	        	Log.LOG.debug(STRINGS[13]+license.getActivationStatus().toString());
	        	// A licence the activation server no longer knows counts as deactivated, as a
	        	// completed deactivation does.
	        	if(license.getActivationStatus()==ActivationStatus.DEACTIVATION_COMPLETED || license.getActivationStatus()==ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER) return true;
	        }
		}
		return false;
	}

	public String getDeactivationRequest(boolean autoDeactivation) {
		if(autoDeactivation) {
			return getActivationRequest();
		}
		return getManualDeactivationRequest();
	}

	private String getManualDeactivationRequest() {
		switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license!=null) {
            	return license.getManualDeactivationRequestString();
            }
            return "";
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getDeactivationRequest();
			return "";
		default:
			Log.LOG.error(STRINGS[19]+kind);
			return "";
		}
	}

	public String getLicenseKeyString() {
		switch(kind) {
        case LICENSE4J:
        	License license= licenseManager.getLicense();
            if(license== null) return "";
            LicenseKey licenseKey= license.getLicenseKey();
            if(licenseKey==null) return "";
            return licenseKey.getTheKey();
		case CRYPTLEX:
			if(connectionMode!=null) return connectionMode.getLicenseKeyText();
			break;
		default:
			break;
		}
		return "";
	}

	/**
	 * Text of the manager's product, or "" when the manager has none.
	 */
	public String getLicenseTypeString() {
		if(licenseManager.getProduct()==null) return "";
		return licenseManager.getProduct().toString();
		
	}

	/**
	 * For CRYPTLEX with a connection mode, an existing file is handed to that mode. For LICENSE4J
	 * the file must be non-null. The licence is stored whatever its status, but its type is set,
	 * it is written and its features applied only after a completed activation. Read errors are
	 * logged.
	 */
	public void loadLicenseFile(File licenseFile) {
		String key= getKey();
		try {
			if(kind==Kind.CRYPTLEX&&connectionMode!=null) {
				if(licenseFile!=null&&licenseFile.exists()) {
					connectionMode.loadFile(licenseFile.toPath());
					if(key!=null) return;
				}
				return;
			}
			if(kind!=Kind.LICENSE4J) return;
			String licenseString= FileUtil.readAll(licenseFile.toPath());
			LicenseManager3 manager3= new LicenseManager3(licenseString, getProduct());
			License license= manager3.fetchLicense();
			ActivationStatus activationStatus= license.getActivationStatus();
			licenseManager.setLicense(license);
			if(activationStatus==ActivationStatus.ACTIVATION_COMPLETED) {
				DisplayMode displayMode= LicenseManager3.resolveFeatureLevel(license);
				licenseManager.setActiveLicenseType(displayMode);
				// The type name is read after setActiveLicenseType, so the file is written under
				// the new type.
				licenseManager.writeLicenseFile(licenseManager.getLicenseFile(), getLicenseTypeName(), license.getLicenseString());
				LicenseManager3.applyAllFeatures(license, licenseManager.allowOnline);
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	/**
	 * Only license4j depends on the licence directory; other kinds can always be used.
	 */
	public boolean canUse() {
		if(kind==Kind.LICENSE4J) {
			return licenseManager.isDirectoryReady();
		}
		return true;
	}

	public void setAllowOnline(boolean allowOnline) {
		// This flag is what the later applyAllFeatures calls receive.
		licenseManager.allowOnline= allowOnline;
	}

	public DisplayMode getDisplayMode() {
		switch(kind) {
		case LICENSE4J:
			return licenseManager.getLicenseType();
		case CRYPTLEX:
			if(connectionMode!=null) {
				return connectionMode.getDisplayMode();
			}
				break;
		default:
			break;
		}
		return DisplayMode.UNDEFINED;
	}

	/**
	 * Invalid modes are ignored. kind is set first, so getLicenseFile returns the manager's file,
	 * which is written with the mode value and no licence text.
	 */
	public void activateType(DisplayMode displayMode) {
		if(DisplayMode.isValid(displayMode)) {
			kind= Kind.LICENSE4J;
			licenseManager.setActiveLicenseType(displayMode);
			licenseManager.writeLicenseFile(getLicenseFile(true), displayMode.getValue(), "");
		}
	}

	public void applyLicense(License license, DisplayMode type) {
		kind= Kind.LICENSE4J;
		licenseManager.setLicense(license, type);
	}
	
	/**
	 * LICENSE4J is always online-only, and UNDEFINED never is. CRYPTLEX is online-only while not
	 * connected, so for it isOfflineActivationAllowed follows isConnected.
	 */
	public boolean isOnlineOnly() {
		switch(kind) {
		case CRYPTLEX:
			return !isConnected();
		case LICENSE4J:
			return true;
		default:
			return false;
		}
	}

	public boolean isOnline() {
		return isOnlineOnly();
	}

	public boolean isNotCryptlex() {
		if(kind!=Kind.CRYPTLEX) return true;
		return false;
	}

	public Kind getKind() {
		return kind;
	}

	/**
	 * CRYPTLEX always shows its activation status. Other kinds show the activation status when
	 * activated, else the validation status behind STRINGS[21] when only valid. UNDEFINED, and a
	 * licence that is neither, get the localized text for key STRINGS[6].
	 */
	public String getStatusMessage() {
		if(kind==Kind.CRYPTLEX) {
			return getActivationStatus();
		} else {
			if(isActivated()) {
				return getActivationStatus();
			}
			if(isValid()) {
				return STRINGS[21].concat(getValidationStatus());
			}
		}
		return Messages2.get(STRINGS[6]);
	}

	/** Whether the session holds the licence (it is connected to the licensing service). */
	public boolean isRunning() {
		return isConnected();
	}

	/** Lets the licence go when the session ends ({@code false}). */
	public void setRunning(boolean running) {
		// Passing true does nothing; only false disconnects, and only when a connection mode
		// exists.
		if (!running && connectionMode != null) {
			connectionMode.disconnect();
		}
	}

	public boolean isConnected() {
		if((kind==Kind.CRYPTLEX)&&(connectionMode!=null)) {
			return connectionMode.isConnected();
		}
		return false;
	}

	/**
	 * Without force, refreshing happens only when hasAccess is false. This does not check kind, so
	 * any stored connection mode is refreshed.
	 */
	public void refresh(boolean force) {
		if(force||!hasAccess()) {
			if(connectionMode!=null) connectionMode.refresh();
		}
		
	}

	public String getOption(String id, CryptlexOptions option) {
		if((kind==Kind.CRYPTLEX)&&connectionMode!=null) {
			return connectionMode.getOption(id, option);
		}
		return "";
	}

	/**
	 * Kinds other than CRYPTLEX use the fixed addresses STRINGS[9] for registration and STRINGS[2]
	 * otherwise. A malformed address is logged and gives null, as does a missing connection mode.
	 */
	public URL getUrl(boolean registration) {
		try {
			switch(kind) {
			case CRYPTLEX:
				if(connectionMode==null) {
					Log.LOG.error(STRINGS[3]);
					return null;
				}
				return connectionMode.getUrl(registration);
			default:
				if(registration) {
					return new URL(STRINGS[9]);
				}
				return new URL(STRINGS[2]);
			}
		} catch (MalformedURLException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
		return null;
	}

	/**
	 * Static, so it uses no instance state. With domain tying off, every key passes, null
	 * included. With it on, the key must equal the FeatureManager key, ignoring case.
	 */
	public static boolean matchesDomain(@TypeUseAnnotation String key) {
    	if (Feature.TieToDomain.isEnabled()) {
            if(key==null) return false;
            if(!key.equalsIgnoreCase(FeatureManager.getLicenceKey())) {
            	Log.LOG.info(STRINGS[18]);
            	return false;
            }
    	}
    	return true;
	}

	public boolean release(String feature, int count) {
		if((kind==Kind.CRYPTLEX)&&connectionMode!=null) {
			return connectionMode.acquire(feature, count);
		}
		return false;
	}

	public boolean acquire(String feature, int count) {
		if((kind==Kind.CRYPTLEX)&&connectionMode!=null) {
			return connectionMode.release(feature, count);
		}
		return false;
	}

	public int getCount(String feature) {
		if((kind==Kind.CRYPTLEX)&&connectionMode!=null) {
			return connectionMode.getCount(feature);
		}
		// -1 tells callers that no CRYPTLEX connection is available to count from.
		return -1;
	}

	public FeatureDetail getFeatureDetail(String feature) {
		if((kind==Kind.CRYPTLEX)&&connectionMode!=null) {
			return connectionMode.getFeature(feature);
		} 
		return null;
	}

	/** The entry of a licensed feature shown in a list: its detail, or its name when it has none. */
	public Object getEntry(String feature) {
		FeatureDetail detail = getFeatureDetail(feature);
		return detail != null ? detail : feature;
	}

	/** The language the program shows its texts in. */
	public static String getLocale() {
		return Messages.getLocale().getLanguage();
	}

	/**
	 * An activated on-premise session grants access without a scope check. Otherwise the session
	 * must be connected and hold the STRINGS[5] product at LICENSE scope.
	 */
	public boolean hasAccess() {
		if(isCryptlexOnPremise()) return true;
		if(isConnected()) {
			return checkScope(STRINGS[5], LicenseScope.LICENSE);
		}
		return false;
	}
	
	private boolean checkScope(String product, LicenseScope scope) {
		if((kind==Kind.CRYPTLEX)&&connectionMode!=null) {
			return connectionMode.checkScope(product, scope);
		}
		return false;
	}

	public boolean isCryptlexOnPremise() {
		if(kind!=Kind.CRYPTLEX) return false;
		// Compares with the shared ON_PREMISE instance, so a hosted session or no session gives
		// false.
		if(((ConnectionMode.ON_PREMISE== connectionMode)&&(connectionMode.isActivated()))) {
			return true;
		}
		return false;
	}

	/** Whether the licence dialog must be shown: the licence is not granted. */
	public boolean isDialogRequired() {
		return !isLicensed();
	}

	/** Whether the licence has a problem to show (it expired). */
	public boolean hasWarning() {
		return isExpired();
	}

	/** Whether the status of the licence is an error: it is not valid. */
	public boolean isStatusError() {
		return !isValid();
	}

	/** Whether the licence is valid but waits for its activation. */
	public boolean isPendingActivation() {
		return isValid() && !isActivated();
	}

	/** Whether the licence may be activated offline (with a request file). */
	public boolean isOfflineActivationAllowed() {
		return !isOnlineOnly();
	}

	public boolean isOfflineDeactivationAllowed() {
		return !isOnlineOnly();
	}

	/** Whether a licence file may be chosen. */
	public boolean isLicenseFileAllowed() {
		return canUse();
	}

	/** Whether the activation can't be asked for: the licensing service can't be reached. */
	public boolean isActivationLocked() {
		return isConnectionError();
	}

	/** Whether no key may be typed: the licence comes from a licence server on the premises. */
	public boolean isKeyEntryDisabled() {
		return isCryptlexOnPremise();
	}

	/**
	 * Writes the request for the offline activation ({@code deactivation} false) or deactivation of
	 * the licence to a file in the licence folder, named after the licence file.
	 *
	 * @return the file written
	 */
	public File createRequestFile(boolean deactivation) {
		// Example: a licence file named app.lic yields app.lic.activation, or
		// app.lic.deactivation, in the settings directory. A null request is written as an empty
		// file.
		String request = deactivation ? getDeactivationRequest(false) : getActivationRequest();
		File licenseFile = getLicenseFile(false);
		// getLicenseFile can return null from the manager; the settings file base is the name used
		// then.
		String name = licenseFile == null ? settings.getFileBase() : licenseFile.getName();
		File file = settings.getDirectory().resolve(name + (deactivation ? ".deactivation" : ".activation")).toFile();
		// Files.writeString does not create missing parent directories, so they are made first.
		FileUtil.ensureDirectory(file.getParentFile());
		try {
			java.nio.file.Files.writeString(file.toPath(), request == null ? "" : request);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
		// A failed write is only logged, so the returned file may not exist.
		return file;
	}

	/** The licence described for a support request: its type, status, identifier, holder and expiry. */
	public String getReportText(boolean detailed) {
		// One field per line: two lines when not detailed, and five with the identifier, holder
		// and expiry date added.
		StringBuilder text = new StringBuilder();
		text.append(getLicenseTypeName()).append('\n');
		text.append(getStatusMessage()).append('\n');
		if (detailed) {
			text.append(getLicenseId()).append('\n');
			text.append(getLicensedTo()).append('\n');
			text.append(getExpireDateText()).append('\n');
		}
		return text.toString();
	}

	/** The system the program runs on. */
	public String getSystemInfo() {
		return settings.getSystemDescription();
	}

	/** The Java runtime the program runs on. */
	public String getRuntimeInfo() {
		return System.getProperty("java.vendor") + " " + System.getProperty("java.version");
	}

	public static void setKey(String key) {
		Environment.key= key;
	}

	public static String getKey() {
		return key;
	}
	
    /**
     * Filled once by the static block below; every index used in this class falls between 0 and
     * 24.
     */
    private static final String[] STRINGS;

	static {
		// Decodes the string table: each chunk is xor-ed with a seed and a rotating mask,
		// the length of every further chunk is stored in the character that precedes it.
		String encoded= "";
		String[] strings= new String[25];
		int count= 0;
		int length= encoded.length();
		int chunkLength= 25;
		// Starts at -1 because each pass increments it first, so the first chunk begins at index 0
		// and every later chunk at the character after its length.
		int pos= -1;
		int seed= 99;
		boolean lastPart= false;
		if(encoded.isEmpty()) java.util.Arrays.fill(strings, ""); else while(true) {
			pos++;
			char[] chars= encoded.substring(pos, pos + chunkLength).toCharArray();
			int i= 0;
			do {
				int mask;
				// The mask repeats every seven characters. Example: at seed 99, index 0 is xor-ed
				// with 99^126 = 29, and index 8 (8 % 7 = 1) with 99^61 = 94.
				switch(i % 7) {
				case 0:
					mask= 126;
					break;
				case 1:
					mask= 61;
					break;
				case 2:
					mask= 10;
					break;
				case 3:
					mask= 6;
					break;
				case 4:
					mask= 26;
					break;
				case 5:
					mask= 3;
					break;
				default:
					mask= 6;
					break;
				}
				chars[i]= (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while(i < chars.length);
			// Interned, so equal entries share one String instance.
			strings[count++]= new String(chars).intern();
			pos= pos + chunkLength;
			// When text remains, the character at pos gives the length of the next chunk, and the
			// next pass's increment steps past it.
			if(pos < length) {
				chunkLength= encoded.charAt(pos);
				continue;
			}
			if(lastPart)
				break;
			// A second pass then runs with its own seed and chunk length, and the loop stops after
			// it.
			lastPart= true;
			encoded= "";
			length= encoded.length();
			chunkLength= 10;
			pos= -1;
			seed= 100;
		}

		STRINGS = strings;
	}

}
