/*
 * Validates a license in the background and returns the License from whichever LicenseValidator
 * call the chosen mode selects. The mode and license string come from LicenseManager3. The stored
 * email wins only when it is set, skipEmail is false and Environment.getKey() is non-null. Log
 * messages and handler texts come from a string table built once at class load.
 */
package unnamed;

import com.license4j.DefaultFloatingLicenseInvalidHandlerImpl;
import com.license4j.DefaultFloatingLicenseServerConnectionErrorHandlerImpl;
import com.license4j.DefaultOnlineLicenseKeyCheckTimerHandlerImpl;
import com.license4j.License;
import com.license4j.LicenseValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.SwingWorker;

class FetchWorker extends SwingWorker<License, Integer> {

	final LicenseManager3 settings;
	/**
	 * When true, the stored email is ignored, and licenseKey with settings.kind drives validation.
	 */
	private final boolean skipEmail;

	FetchWorker(LicenseManager3 settings, boolean skipEmail) {
		this.settings = settings;
		this.skipEmail = skipEmail;
	}

	@Override
	protected void done() {
		Log.LOG.info(strings[1]);
	}

	@Override
	protected License doInBackground() {
		// Stays null for an unrecognized mode or an unresolvable floating host, so done-time
		// callers may see null.
		License result = null;
		String licenseString;
		int mode;

		final String macOSProduct = Environment.getKey();

		// Example: email set, skipEmail false, key non-null gives mode 1 with the email. If any of
		// these fails, licenseKey and settings.kind are used.
		if (settings.email != null && !skipEmail && macOSProduct != null) {
			licenseString = settings.email;
			mode = 1;
		} else {
			licenseString = settings.licenseKey;
			mode = settings.kind;
		}

		switch (mode) {
			case 1:
				result = LicenseValidator.validate(licenseString, settings.product.publicKey, settings.product.internalString, settings.product.validationName, settings.product.validationVersion,
						LicenseManager3.releaseDate,
						settings.product.versionExpiryDate);
				break;

			case 2:    // floating
				try {

					// customerName is resolved as the floating license server host. A lookup
					// failure is only logged.
					InetAddress address = InetAddress.getByName(settings.customerName);

					// Floating validation takes no license string. It uses the server address,
					// settings.count and two handlers given table texts.
					result = LicenseValidator.validate(settings.product.publicKey, settings.product.internalString, settings.product.validationName, settings.product.validationVersion,
							LicenseManager3.releaseDate,
							settings.product.versionExpiryDate, address, settings.count, null,
							new DefaultFloatingLicenseInvalidHandlerImpl(strings[0], true),
							new DefaultFloatingLicenseServerConnectionErrorHandlerImpl(strings[2], true)
					);

				} catch (UnknownHostException e) {
					Log.LOG.error(Log.stackTrace(e));
				}

				break;

			case 3:
				result = LicenseValidator.validate(licenseString, settings.product.publicKey, settings.product.productId, settings.product.productEdition, settings.product.productVersion,
						LicenseManager3.verbosity);
				break;

			case 4: // online key check
				result =
						LicenseValidator.validate(licenseString, settings.product.publicKey, settings.product.internalString, settings.product.validationName, settings.product.validationVersion,
								LicenseManager3.releaseDate,
								settings.product.versionExpiryDate, settings.proxyHost, new DefaultOnlineLicenseKeyCheckTimerHandlerImpl(strings[4], false));
				break;


			default:
				Log.LOG.error(strings[3], mode);
		}

		return result;
	}


	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ',';
		int pos = -1;
		int seed = 73;
		boolean lastPart = false;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			// pos first steps past the length char that precedes each chunk, then the chunk of
			// chunkLength chars is taken.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0: {
						key = 99;
						break;
					}
					case 1: {
						key = 28;
						break;
					}
					case 2: {
						key = 111;
						break;
					}
					case 3: {
						key = 112;
						break;
					}
					case 4: {
						key = 122;
						break;
					}
					case 5: {
						key = 110;
						break;
					}
					default: {
						key = 108;
						break;
					}
				}
				// Each char is XORed with seed XOR a key chosen by position mod 7, so the key
				// pattern repeats every seven characters.
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// After the first block ends, a second block is decoded with its own starting length
			// and seed, and lastPart stops the loop after it.
			if (lastPart) {
				break;
			}
			// second packed block, decoded with its own seed
			packed = "";
			packedLength = packed.length();
			chunkLength = '3';
			pos = -1;
			seed = 120;
			lastPart = true;
		}
		strings = decoded;
	}
}
