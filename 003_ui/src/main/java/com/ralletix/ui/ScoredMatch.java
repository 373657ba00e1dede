/*
 * Search match that wraps a scored core match. It delegates score and explanation to that match
 * and answers property-source adapter requests with a new MatchPropertySource over it.
 */
package com.ralletix.ui;

import org.eclipse.ui.views.properties.IPropertySource;

import com.ralletix.core.CoreScoredMatch;
import com.ralletix.core.Explanation;

/**
 * A search match decorator exposing the score and explanation
 * of the wrapped match.
 */
public class ScoredMatch
extends ConfigSearchEditMatch
implements CoreScoredMatch
{
    private final CoreScoredMatch match;

    public ScoredMatch(CoreScoredMatch other) {
        super(other);
        match = other;
    }

    @Override
    public float getScore() {
        return match.getScore();
    }

    @Override
    public Explanation getExplanation() {
        return match.getExplanation();
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (IPropertySource.class.equals(adapter))
            return new MatchPropertySource(match);
        return super.getAdapter(adapter);
    }
}
