package unnamed;

import java.awt.Window;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;

import com.license4j.HardwareID;

/**
 * The ways the program reaches the online licensing service: the hosted service, or a licence
 * server on the premises. Each mode keeps the key it was activated with, whether the activation
 * was accepted, whether it is connected and the last answer of the service
 * ({@link LicensingService}).
 */
public enum ConnectionMode {
	HOSTED,
	ON_PREMISE;

	private String key;
	private boolean activated;
	private boolean connected;
	private String validationStatus = "";
	private String activationStatus = "";

	// ---------------------------------------------------------------- activation

	/** Activates a licence key with the service ({@code online}: at once, over the network). */
	public void activate(String licenseKey, boolean online) {
		this.key = licenseKey;
		LicensingService.Answer answer = LicensingService.activate(this, licenseKey, online);
		activationStatus = answer.name();
		activated = answer == LicensingService.Answer.ACCEPTED;
		Log.LOG.info(name() + " " + activationStatus);
	}

	/** Activates the key of the mode again, automatically or not. */
	public void configure(boolean automatic) {
		activate(key, automatic);
	}

	/** Takes a licence given as text (the key). */
	public void load(String licenseText) {
		activate(licenseText, false);
	}

	/** Takes a licence file. */
	public void loadFile(Path licenseFile) {
		LicensingService.Answer answer = LicensingService.activateFromFile(this, licenseFile);
		activationStatus = answer.name();
		activated = answer == LicensingService.Answer.ACCEPTED;
	}

	/** Ends the activation of the mode: its key is forgotten. */
	public void logout() {
		key = null;
		activated = false;
		connected = false;
		activationStatus = "";
		validationStatus = "";
	}

	public boolean isActivated() {
		return activated;
	}

	/** Whether the licence of the mode is valid (checked with the service). */
	public boolean isValid() {
		LicensingService.Answer answer = LicensingService.validate(this);
		validationStatus = answer.name();
		return answer == LicensingService.Answer.ACCEPTED;
	}

	/** Checks the licence with the service again. */
	public void sync() {
		isValid();
	}

	/** Whether a hosted licence is available for this machine. */
	public boolean checkHosted() {
		return LicensingService.connect(this) != LicensingService.Answer.NO_CONNECTION && isValid();
	}

	public String getValidationStatus() {
		return validationStatus;
	}

	public String getActivationStatus() {
		return activationStatus;
	}

	/** The request for an offline activation: the key and this machine's identifier, encoded. */
	public String getActivationRequest() {
		return request(true);
	}

	/** The request for an offline deactivation. */
	public String getDeactivationRequest() {
		return request(false);
	}

	private String request(boolean activation) {
		String text = (activation ? 1 : 0) + "\n" + (key == null ? "" : key) + "\n" + HardwareID.getHardwareIDFromHostName();
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- the licence

	/** The licence type of the mode: none while it is not activated. */
	public DisplayMode getDisplayMode() {
		return DisplayMode.UNDEFINED;
	}

	/** Whom the licence is issued to: nobody while it is not activated. */
	public String getLicensedTo() {
		return activated ? getUserField(UserField.USER_NAME) : "";
	}

	/** Where the licence comes from: the mode. */
	public String getLicenseSource() {
		return name();
	}

	/** The date the licence expires: none while it is not activated. */
	public Date getExpireDate() {
		return null;
	}

	/** The identifier of the licence: none while it is not activated. */
	public String getLicenseId() {
		return "";
	}

	/** The key the mode was activated with, or "". */
	public String getLicenseKeyText() {
		return key == null ? "" : key;
	}

	/** A field of the user information of the licence: empty while it is not activated. */
	public String getUserField(UserField field) {
		return "";
	}

	/** An option of the licence: empty while it is not activated. */
	public String getOption(String id, CryptlexOptions option) {
		return "";
	}

	/** The page of the service (for the registration or the account): the stand-in has none. */
	public URL getUrl(boolean registration) {
		return null;
	}

	// ---------------------------------------------------------------- connection

	/** Connects to the service on behalf of an agent. */
	public void connect(Window owner, Agent agent, boolean interactive) {
		connected = LicensingService.connect(this) != LicensingService.Answer.NO_CONNECTION;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Connects again and checks the licence. */
	public void refresh() {
		connect(null, null, false);
		sync();
	}

	// ---------------------------------------------------------------- features

	/** Leases seats of a feature. */
	public boolean acquire(String feature, int count) {
		return LicensingService.lease(this, feature, count, true) != LicensingService.Answer.REFUSED && activated;
	}

	/** Returns seats of a feature. */
	public boolean release(String feature, int count) {
		return LicensingService.lease(this, feature, count, false) != LicensingService.Answer.REFUSED && activated;
	}

	/** The seats of a feature the licence grants: none while it is not activated. */
	public int getCount(String feature) {
		return 0;
	}

	/** The details of a feature of the licence: none while it is not activated. */
	public FeatureDetail getFeature(String feature) {
		return null;
	}

	/** Whether a product is in the scope of the licence. */
	public boolean checkScope(String product, LicenseScope scope) {
		return LicensingService.checkScope(this, product, scope) != LicensingService.Answer.REFUSED && activated;
	}
}
