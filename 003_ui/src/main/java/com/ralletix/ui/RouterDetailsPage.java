package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.FileNames;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Strings;

/**
 * Wizard Page where the details of a new router can be entered.
 */
public class RouterDetailsPage extends WizardPage implements RouterPageHost
{
    /** The key for the folder into which the new router file is created. */
    public static final String FOLDER_KEY = "folder";

    /** The key for the browse button. */
    public static final String SELECT_FOLDER_KEY = "selectFolder";

    /** The key for the name of the file into which the new router is put. */
    public static final String FILE = "file";

    /** Logger for this class. */
    static final Logger logger = LoggerFactory.getLogger(RouterDetailsPage.class
        .getName());

    /** Section for entering the details of the router. */
    RouterDetailsSection detailsSection;

    /**
     * The text field with the name of the folder where the router file is
     * created.
     */
    private Text folderText;

    /** The text field with the name of the router file to be created. */
    private Text fileText;

    /** Flag set while updating the {@link #fileText} field programatically. */
    boolean updatingFileName = false;

    /**
     * Flag indicating if the description for the page is to be appropriate for
     * confirm mode.
     */
    private boolean confirmMode = false;

    /**
     * One listener instance is shared by both the folder and file fields, so editing either one
     * revalidates both.
     */
    private ModifyListener modifyListener = new FolderModifyListener(this);

    /**
     * Create a new instance with the specified name.
     * 
     * @param pageName the page name
     */
    public RouterDetailsPage(String pageName)
    {
        super(pageName);
        setTitle("Router details");
        setDescription();
    }

    /**
     * Sets the appropriate description depending on whether this is running in
     * confirm mode or not.
     */
    private void setDescription()
    {
        // Depends on confirmMode, which setConfirmMode changes; the constructor's call therefore
        // always picks the edit-mode text.
        if (confirmMode)
        {
            setDescription("Please confirm the details for the router");
        }
        else
        {
            setDescription("Enter the details for the router");
        }
    }

    /** Returns the wizard which this page belongs to. */
    public NewRouterWizard getRouterWizard()
    {
        // The cast assumes the page is only ever added to a NewRouterWizard; any other wizard
        // fails here with ClassCastException.
        return (NewRouterWizard) super.getWizard();
    }

    // implementation of RouterPageHost
    /** {@inheritDoc}. */
    @Override
    public Router getRouter()
    {
        // Before the page is added to a wizard, getWizard returns null and this throws.
        return getRouterWizard().getRouter();
    }

    /** {@inheritDoc} */
    @Override
    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        // The form scrolls, and setShowFocusedControl scrolls the form to keep the focused field
        // in view.
        final ScrolledForm form = new ScrolledForm(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        form.setExpandHorizontal(true);
        form.setExpandVertical(true);
        form.setShowFocusedControl(true);

        Composite container = form.getBody();
        // The column count must match getGridColumns, because the details section lays itself out
        // against the same value.
        GridLayout layout = new GridLayout(getGridColumns(), false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(data);
        // setControl comes before the details section is built, so the section can reach the
        // page's control while creating its contents.
        setControl(container);

        // create router details
        detailsSection = new RouterDetailsSection(this);
        detailsSection.createContents(container);

        Label interPanelSep = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL
            | SWT.SHADOW_OUT);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // The separator spans all three columns: label, field and browse button.
        gridData.horizontalSpan = 3;
        interPanelSep.setLayoutData(gridData);

        // folder label
        Label folderLabel = new Label(container, SWT.NONE);
        folderLabel.setText("Fol&der");

        // folder entry field
        folderText = new Text(container, SWT.SINGLE | SWT.BORDER);
        {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = convertHorizontalDLUsToPixels(200);
            folderText.setLayoutData(gd);
            // If the wizard has no target container, the folder field starts empty and
            // validateFolder reports a missing folder.
            IContainer targetContainer = getRouterWizard().getTargetContainer();
            if (targetContainer != null)
            {
                setFolderPath(targetContainer.getFullPath());
            }
            TextSelectionHandler.attach(folderText);
            HelpUtil.setHelpAndKey(folderText, getHelpId(), FOLDER_KEY);
            // The listener is attached only after the initial setFolderPath, so pre-filling the
            // field does not trigger validation.
            folderText.addModifyListener(modifyListener);
        }

        // folder browse button
        Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText("Browse...");
        {
            GridData gd = new GridData(SWT.END, SWT.END, false, false);
            browseButton.setLayoutData(gd);
            HelpUtil.setHelpAndKey(browseButton, getHelpId(), SELECT_FOLDER_KEY);
            browseButton.addSelectionListener(new BrowseButtonListener(this));
        }

        // file label
        Label fileLabel = new Label(container, SWT.NONE);
        fileLabel.setText("Fil&e");

        // file name entry field
        fileText = new Text(container, SWT.SINGLE | SWT.BORDER);
        {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = convertHorizontalDLUsToPixels(200);
            // The file field spans two columns because its row has no browse button.
            gd.horizontalSpan = 2;
            fileText.setLayoutData(gd);
            TextSelectionHandler.attach(fileText);
            HelpUtil.setHelpAndKey(fileText, getHelpId(), FILE);
            fileText.addModifyListener(modifyListener);
        }

        // The tooltip text is computed each time it is shown, so setText here only sets the
        // fallback text.
        FileNameTooltip toolTip = new FileNameTooltip(this, fileText);
        toolTip.setText("Optional name for the file to be created in the folder above.\n"
            + "(Otherwise the hostname is used)");
    }

    @Override
    public void setValid(boolean isValid)
    {
        setPageComplete(isValid);
    }

    /**
     * Validates the page.
     * 
     * @param showProblems whether the folder and file name are checked as well
     * @return {@code true} if the page is valid
     */
    public boolean validatePage(boolean showProblems)
    {
        // Messages are cleared first; any stale error left by an earlier check would otherwise
        // remain on the page.
        setErrorMessage(null);
        setMessage(null);
        // The details section is always checked; folder and file are checked only when
        // showProblems is true.
        if ((detailsSection != null) && !detailsSection.validatePage(showProblems))
        {
            return false;
        }
        if (showProblems && !validateFolder())
        {
            return false;
        }
        if (showProblems && !validateFileName())
        {
            return false;
        }
        setValid(true);
        return true;
    }

    /** Checks the value entered in the {@link #folderText} field. */
    final boolean validateFolder()
    {
        // A null path means the folder field is empty.
        IPath path = getFolderPath();
        if (path == null)
        {
            setErrorMessage("Enter or select a folder for the router details file");
            setValid(false);
            return false;
        }
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // segment(0) is null when the path has no segments, for example when the field holds only
        // "/".
        String projectName = path.segment(0);
        if ((projectName == null) || !workspace.getRoot().getProject(projectName).exists())
        {
            setErrorMessage(String.format("Project \"%s\" does not exist", projectName));
            setValid(false);
            return false;
        }
        // reject folders inside .router folders
        String error = checkFolderSegments(path);
        if (error != null)
        {
            setErrorMessage(error);
            setValid(false);
            return false;
        }
        IWorkspaceRoot root = workspace.getRoot();
        // none of the parent paths below the project may be an existing file
        while (path.segmentCount() > 1)
        {
            if (root.getFile(path).exists())
            {
                setErrorMessage(String.format("A file already exists at \"%s\"",
                    path.makeRelative()));
                setValid(false);
                return false;
            }
            path = path.removeLastSegments(1);
        }
        return true;
    }

    /** Checks the value entered in the {@link #fileText} field. */
    final boolean validateFileName()
    {
        String fileName = getFileName();
        final boolean isBlank = isFileNameBlank();
        // getFileName derives a name when the field is blank, so an empty result only occurs when
        // the user typed nothing and no host name or router id is available.
        if (fileName.length() == 0)
        {
            setErrorMessage("Enter a file name for the router details file");
            setValid(false);
            return false;
        }
        // Path.ROOT.isValidPath rejects names containing characters that are illegal in a path.
        if (!Path.ROOT.isValidPath(fileName))
        {
            setErrorMessage(String.format("\"%s\" is not a valid file name", fileName));
            setValid(false);
            return false;
        }
        // getFolderPath is not null here, because validateFileName only runs after validateFolder
        // has passed.
        IPath path = getFolderPath().append(fileName);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The path is validated as a folder resource, which applies the workspace's segment rules
        // to the whole path.
        IStatus status = workspace.validatePath(path.toString(), IResource.FOLDER);
        if (!status.isOK())
        {
            setErrorMessage(status.getMessage());
            setValid(false);
            return false;
        }
        if (workspace.getRoot().getFolder(path).exists()
            || workspace.getRoot().getFile(path).exists())
        {
            // A blank field means the name came from the host name, so a clash suggests the host
            // was entered twice.
            if (isBlank)
            {
                setErrorMessage(String.format(
                    "The file \"%s\" already exists - duplicate host name?",
                    path.makeRelative()));
            }
            else
            {
                setErrorMessage(String.format("The file \"%s\" already exists",
                    path.makeRelative()));
                // setValid(false) is called only in this branch. In the blank-name case,
                // completion is left as it was even though false is returned.
                setValid(false);
            }
            return false;
        }
        String fileExtension = path.getFileExtension();
        // A missing extension is only a warning; the page stays valid.
        if (!"router".equalsIgnoreCase(fileExtension))
        {
            setMessage(String.format("File name should have a .%s extension",
                "router"), IMessageProvider.WARNING);
        }
        return true;
    }

    /**
     * Verifies that none of the segments of the specified path is a
     * {@code .router} folder. Such files would be ignored by the Project
     * Explorer view.
     * 
     * @param path the path to check
     * @return the error message or {@code null}
     */
    static String checkFolderSegments(IPath path)
    {
        for (String name : path.segments())
        {
            // Only the text after the last dot is compared. "a.router" is rejected, while "router"
            // (no dot) and "a.router.x" pass.
            int dot = name.lastIndexOf('.');
            if ((dot >= 0) && "router".equalsIgnoreCase(name.substring(dot + 1)))
            {
                return String
                    .format(
                        "Please avoid internal .%s folders - %s will be ignored by the Project Explorer view",
                        "router", name);
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void performHelp()
    {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(
            "com.ralletix.ui.new_router_details");
    }

    /**
     * Returns whether the details section has a warning.
     * 
     * @return {@code true} if the details section has a warning
     */
    public boolean hasWarning()
    {
        return detailsSection.hasWarning();
    }

    /** {@inheritDoc} */
    @Override
    public void setVisible(boolean visible)
    {
        // Router values are loaded into the section before the page is shown; discovery is
        // committed only after it is visible.
        if (visible)
        {
            detailsSection.loadFrom(getRouter());
            if (confirmMode)
            {
                // The confirm-mode check passes false, so folder and file are not checked and no
                // folder or file errors appear when the page opens.
                validatePage(false);
            }
        }
        super.setVisible(visible);
        if (visible)
        {
            detailsSection.commitDiscovery();
        }
    }

    /**
     * Sets the page to confirm mode, if requested (otherwise ensures that edit
     * mode is in operation).
     * 
     * @param confirm the flag to set this to
     */
    final void setConfirmMode(boolean confirm)
    {
        confirmMode = confirm;
        if (confirm)
        {
            detailsSection.setRouterSource(getRouterWizard());
        }
        else
        {
            detailsSection.setRouterSource(null);
        }
        // The field is cleared only when a host name exists, so that getFileName can fall back to
        // it.
        if (confirm && Strings.isNotEmpty(getRouter().getHostName()))
        {
            // Blank out the filename so that the prompt can show the actual
            // value. Don't validate...
            updatingFileName = true;
            try
            {
                fileText.setText("");
            }
            finally
            {
                updatingFileName = false;
            }
        }
        setDescription();
    }

    /**
     * Commits any values entered on this page. Called from the enclosing
     * wizard.
     */
    final void backPressed()
    {
        detailsSection.saveTo(getRouter());
    }

    /**
     * Creates and returns the new router, and creates a file containing its
     * details as a side-effect. Called from the enclosing wizard.
     * 
     * @return the newly created Router, or {@code null} if the page is not in a
     *         valid state
     */
    public Router createRouterFile()
    {
        // The full check, including folder and file, must pass before anything is written.
        if (!validatePage(true))
        {
            return null;
        }
        RouterFileCreator creator = new RouterFileCreator(this);
        try
        {
            // The operation runs in the UI thread (fork false) and can be cancelled (true).
            getRouterWizard().getContainer().run(false, true, creator);
        }
        catch (InvocationTargetException ex)
        {
            // The wrapped cause is reported, not the InvocationTargetException that wraps it.
            String message = ExceptionFormatter.format(ex.getTargetException());
            setErrorMessage(message);
            RalletixUi.log(logger, LogLevel.ERROR, message, ex);
            return null;
        }
        catch (InterruptedException ex)
        {
            String message = "Router file creation cancelled";
            RalletixUi.log(logger, LogLevel.INFO, message, ex);
            setMessage(message, IMessageProvider.INFORMATION);
            return null;
        }
        // result is set only when createRouter returned without throwing.
        return creator.result;
    }

    /** Prompts the user for a folder path. */
    void browseFolder()
    {
        IContainer initialRoot = getRouterWizard().getTargetContainer();
        IPath path = getFolderPath();
        if (path != null)
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();
            // A single-segment path names a project, which getFolder cannot represent.
            initialRoot = path.segmentCount() == 1 //
                ? root.getProject(path.segment(0))
                : root.getFolder(path);
        }
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
            initialRoot, true, "Folder selection");
        dialog.setValidator(new FolderSelectionValidator(this));
        if (dialog.open() == Window.OK)
        {
            Object resultArray[] = dialog.getResult();
            if ((resultArray != null) && (resultArray.length > 0))
            {
                setFolderPath((IPath) resultArray[0]);
            }
        }
    }

    /**
     * Returns the path to the configuration folder.
     * 
     * @return the route to the configuration folder, or {@code null} if no path
     *         has been entered.
     */
    final IPath getFolderPath()
    {
        String path;
        // The assignment inside the condition captures the text for use below.
        if (Strings.isEmpty(path = folderText.getText()))
        {
            return null;
        }
        // TextProcessor.deprocess removes bidi markers that may have been added for display; the
        // path is made absolute so that segment(0) is the project.
        return new Path(TextProcessor.deprocess(path)).makeAbsolute();
    }

    /**
     * Sets the name of the folder
     */
    final void setFolderPath(IPath folderPath)
    {
        // Stored relative, without a leading slash; getFolderPath makes it absolute again.
        folderText.setText(folderPath.makeRelative().toString());
    }

    /**
     * Returns the name of the configuration file, with the {@code .router}
     * extension added if necessary.
     * 
     * @return the filename of the preferences file to use
     */
    final String getFileName()
    {
        String text = fileText.getText();
        if (isFileNameBlank())
        {
            String hostName;
            // Falls back to the router id when no host name is set.
            if (Strings.isEmpty(hostName = detailsSection.getHostName()))
            {
                hostName = detailsSection.getRouterId();
            }
            // For example, host "gw 1" becomes sanitize("gw 1") + ".router".
            text = FileNames.sanitize(hostName) + "." + "router";
        }
        else if (text.indexOf('.') < 0)
        {
            text += "." + "router";
        }
        return text;
    }

    /**
     * Returns true if the name of the configuration file has been blanked out.
     * 
     * @return {@code true} if the file name has not been entered.
     */
    final boolean isFileNameBlank()
    {
        return Strings.isEmpty(fileText.getText());
    }

    /** {@inheritDoc}. Overridden to make it public. */
    @Override
    public int convertHorizontalDLUsToPixels(int dlus)
    {
        return super.convertHorizontalDLUsToPixels(dlus);
    }

    /** {@inheritDoc}. Overridden to make it public. */
    @Override
    public int convertVerticalDLUsToPixels(int dlus)
    {
        return super.convertVerticalDLUsToPixels(dlus);
    }

    // implementation of RouterPageHost inherits other methods from WizardPage

    /** {@inheritDoc}. */
    @Override
    public DialogPage getDialogPage()
    {
        return this;
    }

    /** {@inheritDoc}. */
    @Override
    public int getGridColumns()
    {
        return 3;
    }

    /** {@inheritDoc}. */
    @Override
    public String getHelpId()
    {
        return "com.ralletix.ui.new_router_details";
    }

    /** {@inheritDoc}. */
    @Override
    public IRunnableContext getRunnableContext()
    {
        return getRouterWizard().getContainer();
    }

    /** {@inheritDoc}. */
    @Override
    public IWizard getWizard()
    {
        return getRouterWizard();
    }
}
