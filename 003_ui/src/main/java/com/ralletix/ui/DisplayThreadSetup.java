package com.ralletix.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.DisplayThreads;

/**
 * The set-up of the workbench's display thread for core work ({@link DisplayThreads}): core calls
 * made on the display thread find the libraries the core bundle carries (JAXB, Lucene, logging)
 * through the thread's context class loader, so it is set to the core bundle's class loader. Run
 * on another thread, the set-up is posted to the display thread.
 */
class DisplayThreadSetup implements Runnable {

	@Override
	public void run() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// A disposed display takes no more runnables, so the set-up is dropped.
		if (display.isDisposed()) {
			return;
		}
		if (display.getThread() == Thread.currentThread()) {
			Thread.currentThread().setContextClassLoader(DisplayThreads.class.getClassLoader());
		}
		else {
			// Posting this runnable runs it again on the display thread, where the first branch
			// applies.
			display.asyncExec(this);
		}
	}
}
