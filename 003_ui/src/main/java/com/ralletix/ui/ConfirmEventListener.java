package com.ralletix.ui;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.EventListener;

/**
 * Registered with the device access of each router that has an outstanding
 * commit confirm. When an event resolves the confirm, the confirm is removed
 * and the observers of {@link SaveRouters} are notified.
 */

class ConfirmEventListener implements EventListener<CommitConfirmSource> {

	ConfirmEventListener () {
	}


	@Override
	public boolean handleChange(ChangeRequest<CommitConfirmSource> e) {
		CommitConfirmSource source = e.getSource();
		// Events that do not resolve the confirm are left unhandled by returning false.
		if (source!=null 	&& source.isResolvedBy(e)) {
			// Remove the confirm for this router
			Router router =
					RouterFileUtils.loadRouter(source.getTarget());
			SaveRouters.removeConfirm(router);
			// Observers are notified after removal so they see the confirm already gone.
			SaveRouters.notifyListeners(SaveRouters.getCurrent());
			return true;

		} else {
			return false;
		}
	}

}
