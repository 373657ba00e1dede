package com.ralletix.core;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * Facts about the product: its version is the version of the core bundle.
 */
public final class ProductInfo {

	/**
	 * Created eagerly; the version is read anew on each call.
	 */
	private static final ProductInfo INSTANCE = new ProductInfo();

	private ProductInfo() {
	}

	/**
	 * @return the product information
	 */
	public static ProductInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the version, as major.minor.micro (for example "1.0.0"), without the build qualifier
	 * @throws ProductInfoException if the core does not run as a bundle
	 */
	public String getVersion() {
		// FrameworkUtil returns null when the class was not loaded by a bundle, as in plain unit
		// tests.
		Bundle bundle = FrameworkUtil.getBundle(ProductInfo.class);
		if (bundle == null) {
			throw new ProductInfoException(ProductInfoException.Reason.NOT_A_BUNDLE);
		}
		Version version = bundle.getVersion();
		// The qualifier is dropped: bundle version 1.2.3.qualifier gives "1.2.3".
		return version.getMajor() + "." + version.getMinor() + "." + version.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
