/*
 * Exposes an Explanation read-only in the Properties view as fixed description and value rows plus
 * one row per detail. Each detail's value is itself a new ExplanationPropertySource, so the view
 * can expand details recursively. Detail ids are "details" followed by a zero-based index, and
 * getPropertyValue parses that index back out to find the detail.
 */
package com.ralletix.ui;

import com.ralletix.core.Explanation;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ExplanationPropertySource implements IPropertySource {
	private static String explanationId = "explanation";
	static final IPropertyDescriptor explanationDescriptor;
	private static final String DESCRIPTION = "description";
	private static final IPropertyDescriptor descriptionDescriptor;
	private static final String VALUE = "value";
	private static final String detailsPrefix = "details";
	/**
	 * Flagged as an expert property in the second static block, so the Value row is hidden unless
	 * the view shows advanced properties.
	 */
	private static final IPropertyDescriptor valueDescriptor;
	private final Explanation explanation;
	
	static {
		explanationDescriptor = new PropertyDescriptor(explanationId, "Explanation");
	}
	
	ExplanationPropertySource(Explanation explanation) {
		// A null explanation is rejected up front, so every later getter can dereference it.
		if (explanation == null)
			throw new NullPointerException(getClass().getSimpleName() 
					+ ": missing explanation");
		this.explanation = explanation;
	}

	/**
	 * Values are read-only: reset and set do nothing, and isPropertySet always reports false.
	 */
	@Override
	public void resetPropertyValue(Object id) {}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (DESCRIPTION.equals(id))
			return explanation.getDescription();
		if (VALUE.equals(id))
			return explanation.getValue();
		// Example: for id "details2" the text after the 7-character prefix is "2", which selects
		// the third detail. A prefix with a non-numeric suffix throws NumberFormatException, and
		// the cast expects every detail to be an Explanation.
		if (String.valueOf(id).startsWith(detailsPrefix)) {
			int detailNum = Integer.parseInt(String.valueOf(id).substring(
					detailsPrefix.length()));
			return new ExplanationPropertySource((Explanation) 
					explanation.getDetails().get(detailNum));
		}
		return null;
	}

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Slots 0 and 1 hold the fixed rows and details follow. Labels are one-based (index 0 is
		// "Detail 1"), while ids stay zero-based to match getPropertyValue.
		IPropertyDescriptor[] pd = 
				new IPropertyDescriptor[2 + explanation.getDetails().size()];
		pd[0] = descriptionDescriptor;
		pd[1] = valueDescriptor;
		for (int i = 0; i < explanation.getDetails().size(); i++) {
			PropertyDescriptor detail = new PropertyDescriptor(
					detailsPrefix + i, String.format("Detail %d", i + 1));
			// Groups all detail rows under one "Details" category in the property sheet.
			detail.setCategory("Details");
			pd[i + 2] = detail;
		}
		return pd;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {}
	
	static {
		// Second static initializer; static blocks run in textual order, and both run before any
		// instance exists, so the final descriptors are ready for getPropertyDescriptors.
		descriptionDescriptor = new PropertyDescriptor(DESCRIPTION, 
				"Description");
		PropertyDescriptor value;
		(value = new PropertyDescriptor(VALUE, "Value")).setFilterFlags(
				new String[] { IPropertySheetEntry.FILTER_ID_EXPERT });
		valueDescriptor = value;
	}
}
