/*
 * Filter contribution parameters for the markers view that select markers whose severity is error
 * or warning.
 */
package com.ralletix.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.FiltersContributionParameters;

public class SeverityFilterParameters extends FiltersContributionParameters
{
    /**
     * These are bit flags that are ORed together. Error|warning gives 4|2 = 6, which leaves info
     * (1) out.
     */
    private static int SEVERITY_ERROR = 0x00000004;
    private static int SEVERITY_WARNING = 0x00000002;
    private static int SEVERITY_INFO = 0x00000001;
    /**
     * One shared static map, filled once at class load, is returned to every caller.
     */
    private static Map<String, Integer> parameterValues = new HashMap<String, Integer>();
    static
    {
        parameterValues.put(IMarker.SEVERITY,
                new Integer(SEVERITY_ERROR | SEVERITY_WARNING));
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.markers.FiltersContributionParameters#getParameterValues()
     */
    @Override
    public Map<String, Integer> getParameterValues()
    {
        return parameterValues;
    }
}
