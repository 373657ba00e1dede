package com.ralletix.ui;

/**
 * Interface for display hosts used by RouterCommand views.
 */
public interface RouterCommandHost
{
    /**
     * Set label for element host.
     * 
     * @param label host label.
     */
    public void setLabel(String label);

    /**
     * Return true if this host is read-only.
     *
     * @return true if this host is read-only.
     */
    boolean isReadOnly();
}
