/*
 * Supplies JFace's information presenter with a ConfigurationInformationContext for the
 * configuration part at an offset. getSubject returns a zero-length region at the offset only when
 * a context built from it resolves to a part, so null means there is nothing to show.
 * getInformation2 then builds a fresh context for that region, and the creator passed to the
 * constructor builds the control that renders it.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.IInformationProviderExtension2;

/**
 * JFace information provider implementation supplying a
 * {@link ConfigurationInformationContext} for the configuration part at an offset.
 * 
 */
public class ConfigurationInformationProvider implements IInformationProvider,
        IInformationProviderExtension, IInformationProviderExtension2 {

    private final IInformationControlCreator informationControlCreator;

    public ConfigurationInformationProvider(IInformationControlCreator informationControlCreator) {
        // A null creator is rejected up front because getInformationPresenterControlCreator
        // returns it unchecked.
        if (informationControlCreator == null) {
            throw new NullPointerException(this.getClass().getSimpleName()
                    + ": missing informationControlCreator");
        }
        this.informationControlCreator = informationControlCreator;
    }

    @Override
    public IRegion getSubject(ITextViewer textViewer, int offset) {
        // Zero length is enough because the part lookup uses only the region's offset.
        Region subject = new Region(offset, 0);
        ConfigurationInformationContext context = new ConfigurationInformationContext(textViewer, subject);
        if (context.getConfigurationPart() != null) {
            return subject;
        }
        return null;
    }

    @Deprecated
    @Override
    public String getInformation(ITextViewer textViewer, IRegion subject) {
        // The deprecated string form yields nothing; the hover content comes from getInformation2.
        return "";
    }

    @Override
    public Object getInformation2(ITextViewer textViewer, IRegion subject) {
        return  new ConfigurationInformationContext(textViewer, subject);
    }

    @Override
    public IInformationControlCreator getInformationPresenterControlCreator() {
        return this.informationControlCreator;
    }
}
