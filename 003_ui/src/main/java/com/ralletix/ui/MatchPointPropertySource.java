/*
 * Shows one match point in the Properties view. It takes the matched part's descriptors and values
 * from a ConfigurationPropertySource and adds offset and length entries after them. Setting and
 * resetting do nothing, so no value can be changed through this source.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import com.ralletix.core.MatchPoint;

public class MatchPointPropertySource implements IPropertySource {
	
	private static final String OFFSET_PROPERTY = "offset";
	private static final String LENGTH_PROPERTY = "length";

	private static final IPropertyDescriptor OFFSET_DESCRIPTOR = new PropertyDescriptor(OFFSET_PROPERTY, "Offset");
	private static final IPropertyDescriptor LENGTH_DESCRIPTOR = new PropertyDescriptor(LENGTH_PROPERTY, "Length");
	
	private final MatchPoint matchPoint;
	private final IPropertySource baseSource;
			
	public MatchPointPropertySource(MatchPoint matchPoint) {
		if (matchPoint == null) {
			throw new NullPointerException(this.getClass().getSimpleName()
				+ ": missing matchPoint");
		}
		this.matchPoint = matchPoint;
		this.baseSource = new ConfigurationPropertySource(matchPoint.getPart(), false);
	}
	
	/**
	 * No editable value is offered, in line with the setters below that do nothing.
	 */
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		
		// Returns the descriptors of the matched part, followed by the offset and
		// length properties
		List<IPropertyDescriptor> list = new ArrayList<IPropertyDescriptor>();
		list.addAll(Arrays.asList(baseSource.getPropertyDescriptors()));
		list.add(OFFSET_DESCRIPTOR);
		list.add(LENGTH_DESCRIPTOR);
		
		return list.toArray(new IPropertyDescriptor[list.size()]);
	}

	@Override
	public Object getPropertyValue(Object id) {
		// The base source is asked first, so a part property with the id "offset" or "length"
		// hides the match point's value; the point's own values are used only when the base
		// returns null.
		Object value = baseSource.getPropertyValue(id);
		
		// Properties of the matched part take precedence
		if (null != value) {
			return value;
		}
		
		if (OFFSET_PROPERTY.equals(id)) {
			value = matchPoint.getOffset();
		} else if (LENGTH_PROPERTY.equals(id)) {
			value = matchPoint.getLength();
		}
		return value;
	}

	/**
	 * Always false, since values here can never be changed.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
		
	}

	public void setPropertyValue(Object id, Object value) {
		
	}

}
