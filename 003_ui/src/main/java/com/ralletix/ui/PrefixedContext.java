package com.ralletix.ui;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

class PrefixedContext implements IContext
{
	/** parent provider */
	private PrefixContextProvider provider;
	
    /** unprefixed context **/
    private final IContext delegate;
    
    /** anchor to append **/
    private final String anchor;
    
    /**
     * Create new instance.
     * 
     * @param parent - parent help provider
     * @param context - context to wrap
     * @param anchor - anchor to append
     */
    PrefixedContext(final PrefixContextProvider parent, final IContext context, final String anchor)
    {
        // The parent argument is not stored.
        this.delegate = context;  
        this.anchor = anchor;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.help.IContext#getRelatedTopics()
     */
    @Override
    public IHelpResource[] getRelatedTopics()
    {
        // The array returned by the delegate is overwritten in place. If the delegate returns a
        // shared array, repeated calls wrap topics that are already wrapped.
        IHelpResource[] topics = delegate.getRelatedTopics();
        for(int i = 0; i < topics.length; i++)
        {
            IHelpResource topic = topics[i];
            // Each topic keeps its label, and its href gains the "#anchor" suffix.
            topics[i] = new PrefixedHelpResource(this, topic, anchor);
        }
        
        return topics;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.help.IContext#getText()
     */
    @Override
    public String getText()
    {
        return delegate.getText();
    }
}
