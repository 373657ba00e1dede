/*
 * Resolves an object to a requested type in three steps: a direct cast when it already is one,
 * then the object's own IAdaptable.getAdapter, then the platform adapter manager. It returns null
 * when no step yields a value.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;

public class Adapters {
    private Adapters() {}
    
    public static <T> T getAdapter(Object from, Class<T> target) {
        if (target.isInstance(from)) {
            @SuppressWarnings("unchecked")
            T tgt = (T) from;
            return tgt;
        }
        if (from instanceof IAdaptable) {
            Object adapted = ((IAdaptable) from).getAdapter(target);
            if (adapted != null)
                return (T) adapted;
        }
        // PlatformObjects are skipped because the IAdaptable step already asked them, and their
        // getAdapter consults the adapter manager itself.
        if (!(from instanceof PlatformObject)) {
            Object adapted = Platform.getAdapterManager().getAdapter(
                    from, target);
            if (adapted != null)
                return (T) adapted;
        }
        return null;
    }

}
