/*
 * Read-only property source for a scored match. It lists the part's configuration properties
 * first, then score and index date, an explanation entry when the match has one, and one entry per
 * match point. Values are looked up in the configuration properties first, and only ids left
 * unresolved there are answered from the match itself. Setting or resetting a value does nothing.
 */
package com.ralletix.ui;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import com.ralletix.core.CoreMatchPoint;
import com.ralletix.core.CoreScoredMatch;

/**
 * Properties of a scored search match
 */
public class MatchPropertySource
implements IPropertySource
{
    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.FULL, DateFormat.MEDIUM);
    private final static String SCORE = "score";
    private static final IPropertyDescriptor scoreDescriptor = new PropertyDescriptor(SCORE, "Score");
    private static final String MATCH_POINT_PREFIX = "matchPoint";
    private final static String INDEX_DATE_KEY = "indexDate";
    private final static IPropertyDescriptor indexDateDescriptor = new PropertyDescriptor(INDEX_DATE_KEY, "Index Date");
    private final CoreScoredMatch match;
    private final IPropertySource matchProperties;

    MatchPropertySource(CoreScoredMatch coreMatch) {
        if (coreMatch == null)
            throw new NullPointerException(getClass().getSimpleName() + ": missing searchMatch");
        match = coreMatch;
        // Built once per source; it supplies the leading descriptors and is the first lookup for
        // every value.
        matchProperties = new ConfigurationPropertySource(match.getPart(), true);
    }

    @Override
    public Object getEditableValue() {
        return null; // Doesn't have an editable value
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
        descriptors.addAll(Arrays.asList(matchProperties.getPropertyDescriptors()));
        descriptors.add(scoreDescriptor);
        descriptors.add(indexDateDescriptor);
        if (match.getExplanation() != null)
            descriptors.add(ExplanationPropertySource.explanationDescriptor);
        // Ids use a zero-based index and labels a one-based one, so the third point gets id
        // "matchPoint2" and label "Match 3".
        for (int i = 0; i < match.getMatchPoints().size(); i++)
            descriptors.add(new PropertyDescriptor(MATCH_POINT_PREFIX + i,
                    String.format("Match %d", i + 1)));
        return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
    }

    @Override
    public Object getPropertyValue(Object id) {
        Object valueObject = matchProperties.getPropertyValue(id);
        // A non-null value from the configuration properties wins, so an id they share never
        // reaches the checks below.
        if (valueObject != null)
            return valueObject;
        if (INDEX_DATE_KEY.equals(id)) {
            Date unmarshaled;
            // A missing index date falls through the remaining checks and yields null.
            if ((unmarshaled = match.getPart().getSource().getIndexDate()) != null)
                return dateFormat.format(unmarshaled);
        }
        if (SCORE.equals(id)) {
            return match.getScore();
        }
        if ("explanation".equals(id)) {
            return new ExplanationPropertySource(match.getExplanation());
        }
        if (String.valueOf(id).startsWith(MATCH_POINT_PREFIX))
        {
            // The text after the prefix is the list index, so "matchPoint2" reads point 2; the
            // cast requires each point to be a CoreMatchPoint.
            int index = Integer.parseInt(String.valueOf(id).substring(
                    MATCH_POINT_PREFIX.length()));
            return new MatchPointPropertySource((CoreMatchPoint)match.getMatchPoints().get(index));
        }
        return null;
    }

    @Override
    public boolean isPropertySet(Object id) {
        // Always false, since no property here can be changed.
        return false;
    }

    @Override
    public void resetPropertyValue(Object id) {
        // Nothing doing
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        // Nothing doing
    }
}
