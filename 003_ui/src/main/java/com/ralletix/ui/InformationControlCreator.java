package com.ralletix.ui;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

/**
 * Creator for the information control. Creates a default information control.
 */
class InformationControlCreator implements IInformationControlCreator
{
	private NotificationBase owner;

	/**
	 * The owner argument is not stored, so every control is the same default one.
	 */
	InformationControlCreator(final NotificationBase owner)
	{
	}

	/**
	 * Create the information content.
	 *
	 * @param parent - parent shell
	 * @return - information control
	 * @see org.eclipse.jface.text.IInformationControlCreator#createInformationControl(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public IInformationControl createInformationControl(final Shell parent)
	{
		return new DefaultInformationControl(parent);
	}
}
