/*
 * Property tester for expressions that checks an attribute of the marker behind a receiver, with
 * the attribute name taken from the first argument. One property compares the attribute with the
 * expected value; the other passes when the attribute is non-null and its string form is
 * non-empty. Any other property name yields false without reading the arguments.
 */
package com.ralletix.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;
import com.ralletix.core.Strings;

public class MarkerAttributeTester extends PropertyTester {

	public static final String PROPERTY_MARKER_ATTRIBUTE = "markerAttribute";
	public static final String PROPERTY_MARKER_ATTRIBUTE_NOT_NULL = "markerAttributeNotNull";
	private static final List<String> PROPERTY_NAMES =
		Arrays.asList(PROPERTY_MARKER_ATTRIBUTE, PROPERTY_MARKER_ATTRIBUTE_NOT_NULL);

	private static final Logger logger = LoggerFactory
			.getLogger(MarkerAttributeTester.class.getName());
 
	/**
	 * Tests a named attribute of the marker adapted from the receiver.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (PROPERTY_NAMES.contains(property)) {
			// A missing, null or blank attribute name throws instead of returning false; a
			// non-String first argument fails the cast.
			if (args.length <= 0 || args[0] == null || ((String) args[0]).trim().length() == 0) {
				throw new IllegalArgumentException(
						String.format("%s property tester - missing argument for marker attribute name", property));
			}

			final String attributeName = (String) args[0];
			final IAdaptable adaptable;
			final IMarker marker;
			// The assignments inside the condition short-circuit, so a non-adaptable receiver, a
			// missing marker adapter or a deleted marker each fail the test.
			if (!(receiver instanceof IAdaptable)
				|| (adaptable = (IAdaptable) receiver) == null
				|| (marker = (IMarker) adaptable.getAdapter(IMarker.class)) == null
				|| !marker.exists())
				return false;
			try {
				final Object value = marker.getAttribute(attributeName);
				if (PROPERTY_MARKER_ATTRIBUTE.equals(property)) {
					return Strings.valueEquals(expectedValue, value);
				} else if (PROPERTY_MARKER_ATTRIBUTE_NOT_NULL.equals(property)) {
					return (value != null && value.toString().length() > 0);
				} else {
					throw new IllegalStateException(
							String.format("Unexpected property name: %s", property));
				}
			} catch (CoreException cex) {
				// A failed attribute read is logged as a warning and counts as a failed test.
				RalletixUi.log(logger, LogLevel.WARN, cex);
				return false;
			}

		} else {
			return false;
		}
	}
}
