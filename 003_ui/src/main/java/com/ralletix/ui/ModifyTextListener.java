/*
 * Revalidates the connection fields on each edit, without address verification, except while the
 * section fills them in code.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ModifyTextListener implements ModifyListener {

	private RouterConnectionSection connectionSection;

	ModifyTextListener(RouterConnectionSection connectionSection) {
		this.connectionSection = connectionSection;
	}

	public void modifyText(ModifyEvent e) {
		if (!connectionSection.updatingFields)
			connectionSection.validateFields(false);
	}

}
