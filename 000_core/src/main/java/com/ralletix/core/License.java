package com.ralletix.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The product licence. The licence preference page installs a licence file, which is kept in the
 * core's state directory; the core's startup runs only with a valid licence.
 * <p>
 * A licence file is a properties text (UTF-8) with the keys <code>product</code>,
 * <code>licensee</code>, optionally <code>expires</code> (an ISO date, the last day of validity)
 * and <code>signature</code>: the Base64 SHA256withRSA signature, by the maker's private key, of
 * the lines <code>key=value\n</code> of the other keys in key order. It is verified with the
 * maker's public key, an X.509 encoded RSA key that the maker ships in the core bundle as the entry
 * {@value #VERIFICATION_KEY_ENTRY}; it is looked up in the bundle only, never on a class path.
 * Without it no licence is valid.
 */
public final class License {

	/** Name of the installed licence file in the state directory. */
	public static final String LICENSE_FILE_NAME = "ralletix.lic"; //$NON-NLS-1$

	/** Entry of the maker's public key in the core bundle. */
	public static final String VERIFICATION_KEY_ENTRY = "META-INF/license-key.der"; //$NON-NLS-1$

	static final String PRODUCT = "product"; //$NON-NLS-1$
	static final String LICENSEE = "licensee"; //$NON-NLS-1$
	static final String EXPIRES = "expires"; //$NON-NLS-1$
	static final String SIGNATURE = "signature"; //$NON-NLS-1$

	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA"; //$NON-NLS-1$

	private static volatile boolean restartRequired;

	private License() {
	}

	/**
	 * Installs a licence file, replacing the installed one. The licence is not checked here; it
	 * takes effect at the next start.
	 *
	 * @param data the content of the licence file
	 * @throws IOException if the file cannot be written
	 * @throws IllegalStateException if the core has no state directory
	 */
	public static void install(byte[] data) throws IOException {
		File file = new File(App.getInstance().getStorageLocation(), LICENSE_FILE_NAME);
		// Creates the state directory when it does not exist yet.
		Files.createDirectories(file.getParentFile().toPath());
		Files.write(file.toPath(), data);
		// Only set, never reset, so it stays true until the process ends.
		restartRequired = true;
	}

	/**
	 * Checks the installed licence.
	 *
	 * @throws LicenseException if no licence is installed, or it is malformed, not signed by the
	 *             maker or expired
	 */
	public static void validate() {
		// read checks the keys and the date form, and the signature is verified before the expiry
		// is used. An altered expiry therefore fails as an invalid signature.
		Properties licence = read();
		verify(licence);
		LocalDate expires = parseExpiry(licence);
		// isAfter keeps the expiry day itself valid. The licence fails from the next day on, by
		// the local clock.
		if (expires != null && LocalDate.now().isAfter(expires)) {
			throw new LicenseException(LicenseException.Reason.EXPIRED, getLicenseFile().getPath(), null, expires);
		}
	}

	/**
	 * @return the expiry date of the installed licence, or <code>null</code> if it does not expire
	 *         or no readable licence is installed
	 */
	public static Date getExpiryDate() {
		try {
			// Only reads. The signature is checked by validate alone.
			LocalDate expires = parseExpiry(read());
			// The Date marks the start of the last valid day in the system time zone.
			return expires == null ? null : Date.from(expires.atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (LicenseException e) {
			return null;
		}
	}

	/**
	 * @return <code>true</code> if a licence was installed since the core started, so that it
	 *         takes effect only after a restart
	 */
	public static boolean isRestartRequired() {
		return restartRequired;
	}

	/**
	 * @return a description of the installed licence: its file, product, licensee and expiry, or
	 *         why it cannot be read
	 */
	public static String getStatusDetails() {
		try {
			Properties licence = read();
			LocalDate expires = parseExpiry(licence);
			return String.format("Licence file: %s%nProduct: %s%nLicensee: %s%nExpires: %s", //$NON-NLS-1$
					getLicenseFile().getPath(), licence.getProperty(PRODUCT), licence.getProperty(LICENSEE),
					expires == null ? "never" : expires.toString()); //$NON-NLS-1$
		} catch (LicenseException e) {
			// The detail follows after a colon when the exception carries one.
			return e.getDetail() == null ? e.getMessage() : e.getMessage() + ": " + e.getDetail(); //$NON-NLS-1$
		}
	}

	/**
	 * @throws LicenseException ({@link LicenseException.Reason#NO_LICENSE}) if the core has no state
	 *             directory
	 */
	private static File getLicenseFile() {
		try {
			// Before the core has started, the state directory is unavailable. That is turned into
			// NO_LICENSE, so callers handle only LicenseException.
			return new File(App.getInstance().getStorageLocation(), LICENSE_FILE_NAME);
		} catch (IllegalStateException e) {
			throw new LicenseException(LicenseException.Reason.NO_LICENSE, "The core has not started", e); //$NON-NLS-1$
		}
	}

	/**
	 * Reads the installed licence and checks that it has the required keys.
	 */
	private static Properties read() {
		File file = getLicenseFile();
		// A missing path and a directory both count as no licence.
		if (!file.isFile()) {
			throw new LicenseException(LicenseException.Reason.NO_LICENSE, String.format("No file %s", file.getPath()), //$NON-NLS-1$
					null);
		}
		Properties licence = new Properties();
		try {
			licence.load(new StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
		} catch (IOException | IllegalArgumentException e) {
			throw new LicenseException(LicenseException.Reason.MALFORMED, file.getPath(), e, ExceptionFormatter.format(e));
		}
		// expires is optional, so it is not in this list. A key holding only blanks counts as
		// missing.
		for (String key : new String[] { PRODUCT, LICENSEE, SIGNATURE }) {
			if (Strings.isWhitespace(licence.getProperty(key))) {
				throw new LicenseException(LicenseException.Reason.MALFORMED, file.getPath(), null,
						String.format("no %s", key)); //$NON-NLS-1$
			}
		}
		// Parsed here so a malformed date is reported before the signature is checked.
		parseExpiry(licence);
		return licence;
	}

	private static LocalDate parseExpiry(Properties licence) {
		String expires = licence.getProperty(EXPIRES);
		if (Strings.isWhitespace(expires)) {
			return null;
		}
		try {
			// Only the ISO form yyyy-MM-dd is accepted, after trimming.
			return LocalDate.parse(expires.trim());
		} catch (DateTimeParseException e) {
			throw new LicenseException(LicenseException.Reason.MALFORMED, getLicenseFile().getPath(), e,
					String.format("expiry date \"%s\" is not a date", expires)); //$NON-NLS-1$
		}
	}

	/**
	 * Verifies the signature of a licence with the maker's public key.
	 */
	private static void verify(Properties licence) {
		String path = getLicenseFile().getPath();
		byte[] signature;
		try {
			// The MIME decoder skips line breaks and other non-Base64 characters, so a signature
			// wrapped over several lines still decodes.
			signature = Base64.getMimeDecoder().decode(licence.getProperty(SIGNATURE).trim());
		} catch (IllegalArgumentException e) {
			throw new LicenseException(LicenseException.Reason.MALFORMED, path, e, "the signature is not Base64"); //$NON-NLS-1$
		}
		PublicKey key = loadVerificationKey();
		StringBuilder signed = new StringBuilder();
		// The TreeSet sorts the names, so the signed text does not depend on line order in the
		// file. For example, product, licensee and expires give
		// "expires=…\nlicensee=…\nproduct=…\n". Every key but signature is signed, unknown ones
		// too, with values as loaded and untrimmed.
		for (String name : new TreeSet<>(licence.stringPropertyNames())) {
			if (!SIGNATURE.equals(name)) {
				signed.append(name).append('=').append(licence.getProperty(name)).append('\n');
			}
		}
		boolean valid;
		try {
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			// These UTF-8 bytes must equal exactly what the maker signed. Any change to the text
			// building above breaks every issued licence.
			verifier.update(signed.toString().getBytes(StandardCharsets.UTF_8));
			valid = verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			// A missing algorithm or an unusable key is reported as an invalid signature, not as a
			// separate reason.
			throw new LicenseException(LicenseException.Reason.INVALID_SIGNATURE, path, e);
		}
		if (!valid) {
			throw new LicenseException(LicenseException.Reason.INVALID_SIGNATURE, path, null);
		}
	}

	/**
	 * Reads the maker's public key from the core bundle.
	 *
	 * @throws LicenseException ({@link LicenseException.Reason#NOT_VERIFIABLE}) if the core does not
	 *             run as a bundle or the bundle has no key
	 */
	private static PublicKey loadVerificationKey() {
		// getBundle gives null when the class was not loaded from an OSGi bundle. Then no licence
		// verifies.
		Bundle bundle = FrameworkUtil.getBundle(License.class);
		URL entry = bundle == null ? null : bundle.getEntry(VERIFICATION_KEY_ENTRY);
		if (entry == null) {
			throw new LicenseException(LicenseException.Reason.NOT_VERIFIABLE,
					String.format("No entry %s in the core bundle", VERIFICATION_KEY_ENTRY), null); //$NON-NLS-1$
		}
		try (InputStream input = entry.openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			input.transferTo(bytes);
			// The entry must be a DER X.509 encoding of an RSA public key.
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes.toByteArray())); //$NON-NLS-1$
		} catch (IOException | GeneralSecurityException e) {
			throw new LicenseException(LicenseException.Reason.NOT_VERIFIABLE, entry.toString(), e);
		}
	}
}
