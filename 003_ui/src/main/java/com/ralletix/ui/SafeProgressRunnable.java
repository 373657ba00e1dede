/*
 * Runs an IRunnableWithProgress under SafeRunner. run(monitor) stores the monitor, and SafeRunner
 * then calls run(), which forwards to the wrapped runnable. An InvocationTargetException is
 * unwrapped to its cause and rethrown unchecked through sneakyThrow, so SafeRunner sees the real
 * exception.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.SafeRunnable;

public class SafeProgressRunnable extends SafeRunnable implements IRunnableWithProgress {
    private IRunnableWithProgress runnable;
    private IProgressMonitor monitor;

    /**
     * Wrapper for the runnable that will be asked to run in the "safe" manner.
     *
     * @param runnable1
     */
    public SafeProgressRunnable( final IRunnableWithProgress runnable1 ) {
        if ( runnable1 == null )
          throw new NullPointerException( this.getClass().getSimpleName() + ": missing runnableWithProgress" );
        runnable = runnable1;
    }

    /**
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
     */
    public void run( final IProgressMonitor monitor1 ) {
        // Stored in a field because Runnable.run takes no arguments; one instance must not be run
        // concurrently with different monitors.
        monitor = monitor1;

        // runnable.run() will be running "safely"
        SafeRunner.run( this );
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            try {
                runnable.run( monitor );
            }
            catch ( final InvocationTargetException exc ) {
                final Throwable e = exc.getTargetException();
                // The Exception check also catches RuntimeException, so the next branch never
                // fires; a null cause falls through to rethrowing the wrapper.
                if ( e instanceof Exception )
                    throw (Exception) e;
                else if ( e instanceof RuntimeException )
                    throw (RuntimeException) e;
                else if ( e instanceof Error ) throw (Error) e;
                throw exc;
            }
        }
        catch ( final Throwable t ) {
            // T is fixed to RuntimeException so the compiler accepts throwing any Throwable; the
            // throw keyword satisfies flow analysis, since the call never returns.
            throw SafeProgressRunnable.<RuntimeException>sneakyThrow( t );
        }

    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable thrown ) throws T {
        throw (T) thrown;
    }
}
