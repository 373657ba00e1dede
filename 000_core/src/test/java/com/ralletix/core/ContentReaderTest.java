/*
 * Checks that ContentReader returns a file's whole text and bytes, and that a progress monitor
 * cancelled before a stream read makes the read throw OperationCanceledException.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Test;

public class ContentReaderTest {

	@Test
	public void readsWholeFile() throws Exception {
		File file = File.createTempFile("content", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		StringBuilder text = new StringBuilder();
		// The 3000 ASCII lines come to 28,890 characters. One byte per character lets the byte
		// count be compared with the string length.
		for (int i = 0; i < 3000; i++) {
			text.append("line ").append(i).append('\n'); //$NON-NLS-1$
		}
		Files.write(file.toPath(), text.toString().getBytes());
		// A null monitor is passed here, so read must accept having no monitor.
		assertEquals(text.toString(), ContentReader.read(file, null));
		assertEquals(text.length(), ContentReader.readBytes(file, new NullProgressMonitor()).length);
	}

	@Test(expected = OperationCanceledException.class)
	public void cancelledMonitorStopsReading() throws Exception {
		NullProgressMonitor monitor = new NullProgressMonitor();
		// The monitor is cancelled before the call, so the read has to throw rather than return
		// the ten zero bytes.
		monitor.setCanceled(true);
		ContentReader.readString(new ByteArrayInputStream(new byte[10]), monitor, 10);
	}
}
