/*
 * Supplies a CommitLog's commits as the children of that log and listens to the log so the viewer
 * refreshes when it changes. The provider tracks one log at a time: getChildren and hasChildren
 * move the listener registration to whatever log they receive, and dispose removes it.
 * inputChanged must have stored the viewer before change events arrive, because the refresh uses
 * it. Commits have no children, and their parent is the log currently tracked.
 */
package com.ralletix.ui;

import java.util.Collection;
import java.util.ConcurrentModificationException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitLog;
import com.ralletix.core.CommitRecord;
import com.ralletix.core.HistoryListener;
import com.ralletix.core.LogUtil;

public class CommitTreeContentProvider
	implements HistoryListener, ITreeContentProvider {
	
	private static final Logger logger = LoggerFactory.getLogger(CommitTreeContentProvider.class);
	
	private CommitLog router;
	protected Viewer viewer;

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof CommitLog){
			setRouter((CommitLog)parentElement);
			Collection<Commit> entries = router.getCommits();
			return toCommitArray(entries);
		}
		// Commits and other elements have no children.
		return null;
	}
	
	/** Sometimes concurrent access can cause {@link ConcurrentModificationException}.
	 * We'll try a few times, which will usually recover. 
	 */
	private static Commit[] toCommitArray(Collection<Commit> entries) {
		// With 10 tries, the first nine failures are logged and retried and the tenth is rethrown.
		int tries = 10;
		for ( ; ; ){
			try {
				return entries.toArray(new Commit[entries.size()]);
			}
			catch (ConcurrentModificationException e){
				if (--tries > 0){
					LogUtil.logError(logger, e);
				}
				else {
					throw e;
				}
			}
		}
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof Commit){
			// Every Commit reports the tracked log as its parent, whichever log it came from.
			return router;
		}
		else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof CommitLog){
			setRouter((CommitLog)element);
			// A log with no commits is shown as a leaf.
			return router.getCommits().isEmpty() ? false : true;
		}
		else {
			return false;
		}
	}
	
	public void setRouter(CommitLog router){
		// Reassigning the same log returns early, so repeated getChildren calls do not register
		// the listener again.
		if (this.router == router){
			return;
		}
		if (this.router != null){
			this.router.removeListener(this);
		}
		this.router = router;
		if (this.router != null){
			this.router.addListener(this);
		}
	}

	@Override
	public void dispose() {
		setRouter(null);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}
	
	@Override
	public void onCommitChanged(Commit commit) {
		// Both change events refresh the whole tracked log rather than the single changed commit.
		ConfigurationPartContentProvider.refreshViewer(viewer, router);
	}

	@Override
	public void onRouterChanged(CommitRecord commits) {
		ConfigurationPartContentProvider.refreshViewer(viewer, router);
	}

}
