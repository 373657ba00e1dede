package com.ralletix.ui;

import org.eclipse.help.IHelpResource;

class PrefixedHelpResource implements IHelpResource
{
    /** parent context **/
    @SuppressWarnings("unused")
    private PrefixedContext parent;
    
    /** unprefixed help resource */
    private final IHelpResource resource;
    
    /** anchor to append */
    private final String anchor;
    
    /**
     * Create new instance.
     * 
     * @param parent - parent context
     * @param resource - help resource
     * @param anchor - anchor to append
     */
    PrefixedHelpResource(final PrefixedContext parent, final IHelpResource resource, final String anchor)
    {
        // The parent argument is not stored.
        this.resource = resource;
        this.anchor = anchor;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.help.IHelpResource#getLabel()
     */
    @Override
    public String getLabel()
    {
        return resource.getLabel();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.help.IHelpResource#getHref()
     */
    @Override
    public String getHref()
    {
        // The anchor is appended unconditionally. An href that already has a fragment would end up
        // with two '#' characters.
        return (resource.getHref() + "#" + anchor);
    }
};
