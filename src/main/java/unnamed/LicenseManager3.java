/*
 * Holds the settings for obtaining a license: key, owner email, connection mode and product. It
 * fetches a License on a SwingWorker in one of two ways: the caller waits with a timeout that
 * grows on each retry, or a modal WaitDialog blocks it until the worker is done. Static helpers
 * read custom features from a License's text, preferring signed values over unsigned ones, and
 * switch Feature flags on or off. Log messages and feature keys come from a string table that the
 * static initializer fills once through decodeBlock.
 */
package unnamed;

import com.license4j.License;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingWorker;

public class LicenseManager3
{

	/**
	 * The check in awaitLicenseWithRetry is attempt > MAX_RETRIES and attempts start at 1, so a
	 * worker that never finishes gets six waits in total.
	 */
	private final static int MAX_RETRIES = 5;
	private final static int DEFAULT_TIMEOUT_SECONDS = 3;

	ProductType product = ProductType.MYSURVEYAPPLICATION;
	private DisplayMode level = DisplayMode.UNDEFINED;
	static final Date releaseDate;
	public static int verbosity = 0;
	public final static int MODE_ONLINE = 1;
	public final static int MODE_OFFLINE = 2;
	public final static int MODE_HYBRID = 3;
	public final static int MODE_LOCAL = 4;
	/**
	 * Holds one of the MODE_ constants. Constructors set it to the given connection mode or to
	 * MODE_ONLINE.
	 */
	int kind = 0;
	String licenseKey;
	private int retries = 0;
	String email;
	String customerName = null;
	int count = 0;

	String productKey = null;
	String serverUrl = null;
	String proxyHost = null;

	String activationCode = null;

	public final static String DEFAULT_FEATURE;

	/**
	 * Fifteen entries, filled once in the static block and read by fixed index throughout the
	 * class.
	 */
	private final static String[] strings;

	/**
	 * Use this when licence key is known
	 *
	 * @param licenseKey
	 * @param connectionMode
	 */
	public LicenseManager3(String licenseKey, int connectionMode)
	{
		this(licenseKey, connectionMode, 0, null);
	}

	/**
	 * @param licenseKey License key string
	 * @param connectionMode
	 * @param intVersionNumber not used
	 * @param product
	 */
	public LicenseManager3(String licenseKey, int connectionMode, int intVersionNumber, ProductType product)
	{
		// The chained call sets kind to MODE_ONLINE and email to null. Both constructors' values
		// are then overwritten here, and the product default is applied again because null was
		// passed up.
		this((String) null, (ProductType) null);
		this.licenseKey = licenseKey;
		this.kind = connectionMode;

		this.product = (product != null) ? product : ProductType.MYSURVEYAPPLICATION;
	}

	public LicenseManager3(String licenseOwnerEmail, ProductType product)
	{
		this.product = (product != null) ? product : ProductType.MYSURVEYAPPLICATION;
		this.email = licenseOwnerEmail;
		this.kind = MODE_ONLINE;
	}

	public LicenseManager3()
	{
		this((String) null, (ProductType) null);
	}

	public License fetchLicense()
	{
		return fetchLicenseLogged(false);
	}

	public License fetchLicenseLogged(final boolean logging)
	{
		return startLicenseFetch(logging, DEFAULT_TIMEOUT_SECONDS);
	}

	public License fetchLicenseWithTimeout(int timeoutSeconds)
	{
		return startLicenseFetch(false, timeoutSeconds);
	}

	public License startLicenseFetch(final boolean logging, int timeoutSeconds)
	{
		// Each call creates a new worker. Because awaitLicense blocks the calling thread, calling
		// this on the event dispatch thread freezes the UI for the whole wait.
		SwingWorker<License, Integer> worker = new FetchWorker(this, logging);

		worker.execute();

		return awaitLicense(worker, timeoutSeconds);
	}

	private License awaitLicense(SwingWorker<License, Integer> worker, int timeoutSeconds)
	{
		return awaitLicenseWithRetry(worker, timeoutSeconds, 1);
	}

	private License awaitLicenseWithRetry(SwingWorker<License, Integer> worker, int timeoutSeconds, int attempt)
	{
		License result = null;

		if (worker == null)
		{
			Log.LOG.error(strings[2]);
			return null;
		}
		try
		{
			int waitSeconds = timeoutSeconds;
			TimeUnit timeoutUnit = TimeUnit.SECONDS;

			// Later attempts wait timeoutSeconds multiplied by the attempt number
			if (attempt > 1)
			{
				// With timeoutSeconds 3 the waits are 3, 6, 9, 12, 15 and 18 seconds, so the worst
				// case is 63 seconds before null is returned.
				waitSeconds = timeoutSeconds * attempt;
				Log.LOG.info(strings[10], attempt, waitSeconds, timeoutUnit);
			}

			// A timed-out get does not cancel the worker, and the retry waits on the same worker,
			// so a late result is still picked up.
			result = worker.get(waitSeconds, timeoutUnit);
		}
		catch (InterruptedException ex)
		{
			Log.LOG.error(strings[0]);
			Log.LOG.error(ex);
			// Restores the interrupt flag and returns null without retrying.
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException ex)
		{
			// The worker's computation threw. It is not retried and null is returned.
			Log.LOG.error(strings[7]);
			Log.LOG.error(ex);
		}
		catch (TimeoutException ex)
		{
			// Spróbuj ponownie maksymalnie MAX_RETRIES razy
			if (attempt > MAX_RETRIES)
			{
				Log.LOG.error(strings[4]);
				Log.LOG.error(ex);
			}
			else
			{
				Log.LOG.warn(strings[13]);
				// Rekurencyjne ponowienie
				return awaitLicenseWithRetry(worker, timeoutSeconds, attempt + 1);
			}
		}

		return result;
	}

	public License fetchLicenseViaDialog()
	{
		License valid = null;
		// The dialog is modal, so setVisible(true) blocks this thread until the dialog is hidden.
		final WaitDialog wd = new WaitDialog(null, true);

		SwingWorker<License, Void> worker = new DialogFetchWorker(this, wd);
		worker.execute();

		wd.setVisible(true);

		try
		{
			// Unlike startLicenseFetch, this waits with no timeout. The other dialog-based fetch
			// methods differ only in the worker class they start.
			valid = worker.get();
		}
		catch (InterruptedException ex)
		{
			Log.LOG.error(ex);
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException ex)
		{
			Log.LOG.error(ex);
		}
		return valid;
	}

	public License fetchLicenseWithDialog()
	{
		License valid = null;
		final WaitDialog wd = new WaitDialog(null, true);

		SwingWorker<License, Void> worker = new DialogReadWorker(this, wd);

		worker.execute();

		wd.setVisible(true);

		try
		{
			valid = worker.get();
		}
		catch (InterruptedException ex)
		{
			Log.LOG.error(ex);
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException ex)
		{
			Log.LOG.error(ex);
		}
		return valid;
	}

	public License fetchLicenseByKey(String licenseKey)
	{
		License valid = null;
		final WaitDialog wd = new WaitDialog(null, true);
		SwingWorker<License, Void> worker = new KeyFetchWorker(this, wd, licenseKey);
		worker.execute();

		wd.setVisible(true);

		try
		{
			valid = worker.get();
		}
		catch (InterruptedException ex)
		{
			Log.LOG.error(ex);
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException ex)
		{
			Log.LOG.error(ex);
		}
		return valid;
	}

	/******* Bean properties **********/
	public DisplayMode getFeatureLevel()
	{
		return level;
	}

	public void setFeatureLevel(DisplayMode level)
	{
		this.level = level;
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public String getLicenseKey()
	{
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.licenseKey = licenseKey;
		// Changing the key resets the retry counter and clears the email.
		this.setRetries(0);
		this.setEmail((String) null);
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getCustomerName()
	{
		return customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public String getActivationCode()
	{
		return activationCode;
	}

	public void setActivationCode(String activationCode)
	{
		this.activationCode = activationCode;
	}

	public int getRetries()
	{
		return retries;
	}

	public void setRetries(int retries)
	{
		this.retries = retries;
	}

	static
	{
		String[] decoded = new String[15];
		// The first block fills from index 0 and returns the next free index, where the second
		// block continues.
		int decodedCount = decodeBlock("", '/', 79, decoded, 0);
		decodeBlock("", '!', 81, decoded, decodedCount);
		strings = decoded;

		DEFAULT_FEATURE = strings[1];
		// Always null in this class.
		releaseDate = null;
	}

	/**
	 * Decodes a block of length-prefixed chunks into target, starting at index start.
	 * Returns the index after the last decoded string.
	 */
	private static int decodeBlock(String data, char firstLength, int key, String[] target, int start)
	{
		// Fills the remaining slots from start with empty strings and reports the table as full.
		if (data.isEmpty()) {
			java.util.Arrays.fill(target, start, target.length, "");
			return target.length;
		}
		int next = start;
		// pos starts at -1 because the loop increments it first. The first chunk's length comes
		// from firstLength, and each later chunk is preceded by one char whose code is that
		// chunk's length, which the increment skips.
		int pos = -1;
		char chunkLength = firstLength;
		while (true)
		{
			pos++;
			char[] bytes = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < bytes.length; i++)
			{
				int y;
				// Each char is XORed with key ^ y, where y cycles by the char's position in its
				// chunk modulo 7. Applying the same XOR again restores the input.
				switch (i % 7)
				{
					case 0:
						y = 22;
						break;
					case 1:
						y = 80;
						break;
					case 2:
						y = 23;
						break;
					case 3:
						y = 76;
						break;
					case 4:
						y = 24;
						break;
					case 5:
						y = 19;
						break;
					default:
						y = 92;
				}
				bytes[i] = (char) (bytes[i] ^ (key ^ y));
			}
			// Interned, so equal strings share one instance.
			target[next++] = new String(bytes).intern();

			pos += chunkLength;
			if (pos >= data.length())
				return next;
			chunkLength = data.charAt(pos);
		}
	}

	public static DisplayMode resolveFeatureLevel(License license)
	{
		DisplayMode levelOfFuture = null;
		String strLevel = null;

		if (license == null || license.getLicenseText() == null)
			return levelOfFuture;

		// A signed feature is preferred, with a fallback to the unsigned DEFAULT_FEATURE key.
		strLevel = license.getLicenseText().getCustomSignedFeature(strings[12]);
		if (strLevel == null)
			strLevel = license.getLicenseText().getCustomUnsignedFeature(strings[1]);
		if (strLevel != null)
			levelOfFuture = DisplayMode.fromName(strLevel, true);

		if (levelOfFuture == null)
		{
			levelOfFuture = DisplayMode.UNDEFINED;
			Log.LOG.info(strings[14], levelOfFuture.name());
		}

		return levelOfFuture;
	}

	public static void applyPlatineDetection(License license)
	{
		int idx = 0;
		String platineDetection = null;
		if (license == null)
			return;

		// Probes the keys strings[11]+"1", strings[11]+"2" and so on until a lookup returns null.
		// Without license text the value stays null and the loop ends after one pass. This method
		// only ever enables the feature.
		do
		{
			++idx;

			if (license.getLicenseText() != null)
			{
				platineDetection = license.getLicenseText().getCustomSignedFeature(strings[11] + idx);

				if (platineDetection != null && platineDetection.equals(Feature.PLATINE_DETECTION.getName()))
				{
					Feature.PLATINE_DETECTION.setEnabled(true);
					Log.LOG.info(strings[5], Feature.PLATINE_DETECTION);
				}
			}
		}
		while (platineDetection != null);
	}

	public static void applyAllFeatures(License license, final boolean verbose)
	{
		if (license == null)
			return;

		// Runs first, so a later applyFeature call for PLATINE_DETECTION, which is among
		// Feature.values(), can still turn it off.
		applyPlatineDetection(license);

		for (Feature feature : Feature.values())
		{
			applyFeature(license, feature, verbose);
			if (verbose && feature.isOptional())
				Log.LOG.debug(strings[9], feature.getName());
		}
	}

	public static void applyFeature(License license, Feature feature, final boolean verbose)
	{
		String strFeatureFlag = null;

		// license itself is not null-checked here. applyAllFeatures checks it before calling.
		if (license.getLicenseText() == null)
			return;

		// Spaces are removed from the feature name to form the key, so "Some Name" becomes
		// "SomeName".
		String strKey = feature.getName().replace(" ", "");
		strFeatureFlag = license.getLicenseText().getCustomSignedFeature(strKey);
		if (strFeatureFlag == null)
			strFeatureFlag = license.getLicenseText().getCustomUnsignedFeature(strKey);

		if (strFeatureFlag == null)
			return;

		// Only this exact value disables the feature. Any other value, including an empty one,
		// enables it, and an absent key leaves the flag unchanged.
		if (strFeatureFlag.equals(strings[8]))
		{
			feature.setEnabled(false);

			return;
		}

		feature.setEnabled(true);

		if (verbose)
			Log.LOG.info(strings[6], feature.getName());

		if (feature == Feature.TieToDomain)
			FeatureManager.setLicenceKey(strFeatureFlag.toLowerCase());
	}

	public static String getCustomFeature(License license, String key)
	{
		String strFeatureFlag = null;
		String strKey = null;
		if (license.getLicenseText() != null)
		{
			strKey = key.replace(" ", "");
			strFeatureFlag = license.getLicenseText().getCustomSignedFeature(strKey);
			if (strFeatureFlag == null)
				strFeatureFlag = license.getLicenseText().getCustomUnsignedFeature(strKey);
			// The key is logged whether or not a value was found. Null is returned when the key is
			// absent or there is no license text.
			Log.LOG.debug(strings[3], key);
			if (strFeatureFlag != null)
				return strFeatureFlag;
		}
		return null;
	}
}
