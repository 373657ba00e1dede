/*
 * An IPropertySourceProvider that can also supply one IPropertyDescriptor.
 */
package com.ralletix.ui;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public interface PropertyDescriptorProvider extends IPropertySourceProvider {
	IPropertyDescriptor getPropertyDescriptor();
}
