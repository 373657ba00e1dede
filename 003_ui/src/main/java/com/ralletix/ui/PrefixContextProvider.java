/*
 * Help context provider that resolves identifiers of the form prefix-plus-anchor by loading the
 * help context registered for the prefix. It then wraps that context so its topic links point at
 * the anchor.
 */
package com.ralletix.ui;

import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;

import com.ralletix.core.Strings;

public abstract class PrefixContextProvider extends AbstractContextProvider
{
	/**
	 * Return the context identifier prefixes that will be handled.
	 * 
	 * @return - prefixes to handle
	 */
	protected abstract String[] getPrefixes();
	
	/**
	 * (non-Javadoc)
	 * @see org.eclipse.help.AbstractContextProvider#getContext(java.lang.String, java.lang.String)
	 */
	@Override
	public IContext getContext(final String id, final String locale)
	{
		if (Strings.isNotEmpty(id))
		{
			for (String prefix : getPrefixes())
			{
				// Prefixes are tried in order, and the first one whose context exists wins. The id
				// must be longer than the prefix, and the character right after the prefix is
				// skipped as a separator. For example, prefix "a.b" and id "a.b.field" give anchor
				// "field".
				if (id.startsWith(prefix) && (id.length() > prefix.length()))
				{
					IContext context = HelpSystem.getContext(prefix, locale);
					if (context != null)
					{
						String anchor = id.substring(prefix.length() + 1);
						return new PrefixedContext(this, context, anchor);
					}
				}
			}
		}
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.help.IContextProvider#getPlugins()
	 */
	@Override
	public String[] getPlugins()
	{		
		return null;
	}
}
