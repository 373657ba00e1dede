package com.ralletix.ui;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skeletal implementation of the compare editor model.
 *
 */
public abstract class RalletixCompareInput extends CompareEditorInput {
	
	/**
	 * Logger.  Protected so that sub-classes can add category loggers if they wish.
	 */
	protected final Logger		logger = LoggerFactory.getLogger(getClass());

	/**
	 * Both sides are fixed at construction; the document models are loaded later, in computeDiff.
	 */
	private final CompareSide	leftInput;
	private final CompareSide	rightInput;
	private String				toolTip;
	private ConfigurationDocument leftSide;
	private ConfigurationDocument rightSide;

	/**
	 * Set once by compareNodes; computeDiff refuses to run again while it is non-null.
	 */
	private DiffNode			topNode;

	private String				leftTitle;
	private Image				leftImage;

	private String				rightTitle;
	private Image				rightImage;

	/**
	 * Taken from the workbench when the field is initialised, so an instance can only be built
	 * while the workbench is running.
	 */
	private final IDecoratorManager decorators = PlatformUI.getWorkbench().getDecoratorManager();

	private final ILabelProviderListener labelListener = new LabelListener(this);
	ConfiguredTextMergeViewer 	contentViewer;

	private final IPropertyChangeListener propertyListener = new PropertyListener(this);

	ProtectedDiffTreeViewer		diffViewer;

	/**
	 * The configuration is built from both sides before super runs, because it is passed to the
	 * superclass constructor.
	 */
	protected RalletixCompareInput(CompareSide leftInput, CompareSide rightInput) {
		super(createConfiguration(leftInput, rightInput));
		this.leftInput = leftInput;
		this.rightInput = rightInput;

		setTitle(this.getRightEditInput().getName());
		this.toolTip = this.getRightEditInput().getToolTipText();

		// Both listeners registered here are removed again in handleDispose.
		decorators.addListener(labelListener);
		getCompareConfiguration().addPropertyChangeListener(propertyListener);
	}

	/**
	 * Work units are 5, plus 1 with an ancestor: 1 to apply the rules, 1 per side, 2 for
	 * compareContents and 1 to revert. Without shared rules the total drops by the 2 rule units.
	 */
	protected DiffNode computeDiff(IProgressMonitor monitor) {

		// A second run would build a second tree over documents that already carry diff
		// annotations.
		if(topNode != null) {
			throw new IllegalStateException(String.format(
					"JunosConfigurationCompareInput.prepareInput(): topNode already set - %s", topNode.getName()));
		}

		boolean hasAncestor = hasAncestor();
		int totalWork = 5;
		if(hasAncestor) totalWork++;
		SubMonitor sub = SubMonitor.convert(monitor, Messages.ConfigurationCompareInput_CompareConfigurations, totalWork);

		com.ralletix.core.ConflictRuleSet filterRules = null;
		try {
			try {
				// Conflict rules only apply when both inputs name the same router and both
				// configuration types are supported.
				if(!getLeftEditInput().hasRouter() || !getLeftEditInput().getRouter().equals(getRightEditInput().getRouter())
				|| !getLeftEditInput().getConfigurationType().isSupported() || !getRightEditInput().getConfigurationType().isSupported()) {
					// Only 2 of the work units are dropped here; sub.newChild() claims the rest as
					// it goes.
					sub.setWorkRemaining(totalWork - 2);
				} else {
					filterRules = new com.ralletix.core.ConflictRuleSet(new com.ralletix.core.ConflictRule[] {
										(com.ralletix.core.RalletixConfigurationType) getLeftEditInput().getConfigurationType(),
										(com.ralletix.core.RalletixConfigurationType) getRightEditInput().getConfigurationType()});

					// Both inputs share a router, so apply the conflict rules for the comparison
					getLeftEditInput().getRouter().getDeviceAccess().addInterest(filterRules, sub.newChild(1));
					sub.setWorkRemaining(totalWork - 1);
				}

				// Both sides must be loaded before compareContents, which reads their models.
				this.leftSide = prepareSide(leftInput, sub.newChild(1));
				this.rightSide = prepareSide(rightInput, sub.newChild(1));

				if(hasAncestor) {
					compareContents(leftSide.getDocumentModel(), rightSide.getDocumentModel(), filterRules, sub.newChild(2));
				}

			} finally {
				// The rules are reverted in finally, so the router's conflict handler is restored
				// even if loading or comparing throws.
				if(filterRules != null) {
					getLeftEditInput().getRouter().getDeviceAccess().removeInterest(filterRules, sub.newChild(1));
				}
			}
			// This runs only after the rules have been reverted.
			getContentFactory().setConfigName(getLeftEditInput().getConfigName());
			getContentFactory().setConfigModel(getLeftEditInput().getRouter());
		} catch(Exception e) {
			setMessage(e.toString());
			RalletixUi.log(logger, com.ralletix.core.LogLevel.ERROR, e);
			return null;
		}

		// The last unit covers building the tree in compareNodes.
		sub.setWorkRemaining(1);
		sub.subTask(Messages.ConfigurationCompareInput_FindDifferences);
		return compareNodes();
	}

	/**
	 * Calls {@link #buildTopNode(ConfigurationDocument, com.ralletix.core.ConfigSection, ConfigurationDocument, com.ralletix.core.ConfigSection)}.
	 *
	 * @return The root node of the diff tree.
	 */
	final DiffNode compareNodes() {

		// Each side's own descriptor is tried first, then the other side's, so a section that
		// exists on only one side still lines up.
		com.ralletix.core.ConfigSection leftNode = resolveNode(leftSide.getDocumentModel(), leftInput.getDescriptor(), rightInput.getDescriptor());
		com.ralletix.core.ConfigSection rightNode = resolveNode(rightSide.getDocumentModel(), rightInput.getDescriptor(), leftInput.getDescriptor());

		this.topNode = buildTopNode(leftSide, leftNode, rightSide, rightNode);
		if(this.topNode != null) {

			// A side without a handle was built for a whole document, not a section, and is made
			// read-only.
			if(((DiffElementNode)topNode.getLeft()).getHandle() == null) {
				getCompareConfiguration().setLeftEditable(false);
			}
			if(((DiffElementNode)topNode.getRight()).getHandle() == null) {
				getCompareConfiguration().setRightEditable(false);
			}

			String leftName = sideName(leftSide);
			String rightName = sideName(rightSide);
			// Same router or type name on both sides: the tool tip and titles name the two
			// configuration types instead.
			if(com.ralletix.core.Strings.isNotEmpty(leftName) && leftName.equals(rightName)) {
				setToolTipText(String.format(Messages.ConfigurationCompareInput_CompareConfigurationTypes, leftName,
									leftSide.getConfigurationType().getDisplayName(), rightSide.getConfigurationType().getDisplayName()));
				leftTitle = leftSide.getConfigurationType().getToolTipText();
				rightTitle = rightSide.getConfigurationType().getToolTipText();
			} else {
				String leftShort = sideLabel(leftSide);
				String rightShort = sideLabel(rightSide);
				setToolTipText(String.format(Messages.ConfigurationCompareInput_CompareTwoConfigurations, leftShort, rightShort));
				leftTitle = leftName;
				rightTitle = rightName;
				setTitle(String.format(Messages.ConfigurationCompareInput_Versus, leftName, rightName));
			}

			logger.trace("compareNodes");
			updateLabels();
		}
		return this.topNode;
	}

	/**
	 * Waits for the edit input to open before asking the provider for its document.
	 */
	private ConfigurationDocument prepareSide(CompareSide side, IProgressMonitor monitor) throws WorkbenchException {
		side.getEditInput().waitUntilOpened(monitor);
		ConfigurationDocumentProvider provider = side.getContentProvider();
		if(provider == null) {
			// Assume the input got connected to an editor
			provider = findProvider(side.getEditInput());
		}

		return provider.getConfigurationDocument(side.getEditInput(), monitor);
	}

	/**
	 * Scans from the given model, returning the node represented by the target section.
	 * @param model
	 *            The model to scan
	 *
	 * @return The section for the target, the model itself if no target could be found, or <code>null</code> if
	 *         resolving failed
	 */
	private static com.ralletix.core.ConfigSection resolveNode(com.ralletix.core.ConfigurationModel model,
										com.ralletix.core.ConfigurationTarget targetSection, com.ralletix.core.ConfigurationTarget alternateSection) {
		com.ralletix.core.ConfigElement result = null;
		try {
			if(targetSection != null) {
				result = targetSection.resolve(model);
			}
			if(result == null || result.isPlaceholder()) {
				if(alternateSection != null) {
					com.ralletix.core.ConfigElement alt = alternateSection.resolve(model);
					if(alt != null && !alt.isPlaceholder()) {
						result = alt;
					}
				}
			}
		} catch(com.ralletix.core.ConfigurationException e) {
			// A ConfigurationException yields null, not the model, so a failed lookup is told
			// apart from a missing target.
			return null;
		}
		return result != null ? result.asSection() : model;
	}

	/**
	 * @return An instance of {@link ProtectedDiffTreeViewer}.
	 */
	public Viewer createDiffViewer(Composite composite) {
		this.diffViewer = new ProtectedDiffTreeViewer(composite, getCompareConfiguration());
		// A null comparator keeps the children in the order the builder added them, with no
		// sorting.
		diffViewer.setComparator(null);
		return this.diffViewer;
	}

	/**
	 * Sets {@link #contentViewer}.
	 * 
	 * @return the contentViewer
	 */
	public Viewer findContentViewer(Viewer viewer, ICompareInput input, Composite parent) {
		if (viewer instanceof ConfiguredTextMergeViewer) {
			this.contentViewer = (ConfiguredTextMergeViewer) viewer;
		} else {
			// An existing viewer is reused only if it is a ConfiguredTextMergeViewer; otherwise a
			// new one is made.
			this.contentViewer = new ConfiguredTextMergeViewer(parent, getCompareConfiguration(), getContentFactory());
		}
		return this.contentViewer;
	}

	/**
	 * Opens the first child of the diff tree when the <code>PROTECTED_ONLY</code> flag is set.
	 */
	@Override
	public boolean setFocus2() {
		boolean focused = super.setFocus2();
		if (diffViewer != null) {
			if (isFlagSet(getCompareConfiguration(), "PROTECTED_ONLY")) {
				// Run asynchronously so the first child opens after the current focus handling has
				// finished.
				diffViewer.getControl().getDisplay().asyncExec(new FocusRunnable(this));
			}
		}
		return focused;
	}

	/**
	 * @see org.eclipse.compare.CompareEditorInput#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		if(toolTip != null) return toolTip;
		return super.getToolTipText();
	}

	/**
	 * Sets the tool tip text (in addition to the title).
	 */
	public void setToolTipText(String toolTip) {
		// Reads the effective tool tip before and after the change, so the event may carry the
		// superclass value.
		String oldToolTip = getToolTipText();
		this.toolTip = toolTip;
		// The event uses PROP_TITLE, so title listeners also pick up tool tip changes.
		firePropertyChange(new PropertyChangeEvent(this, PROP_TITLE, oldToolTip, getToolTipText()));
	}

	/**
	 * Runs again on every decorator change.
	 */
	final void updateLabels() {
		// Treat left as the typical primary label provider
		getCompareConfiguration().setLeftLabel(decorators.decorateText(leftTitle, leftSide));
		// Each call creates a new image and overwrites the field; only the last one is disposed in
		// handleDispose.
		this.leftImage = getLeftEditInput().getImageDescriptor().createImage();
		getCompareConfiguration().setLeftImage(decorators.decorateImage(leftImage, leftSide));

		getCompareConfiguration().setRightLabel(decorators.decorateText(rightTitle, rightSide));
		this.rightImage = getRightEditInput().getImageDescriptor().createImage();
		getCompareConfiguration().setRightImage(decorators.decorateImage(rightImage, rightSide));
	}

	/**
	 * @return always <code>false</code>
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * By default returns true.
	 * 
	 */
	public boolean canRunAsJob() {
		return true;
	}

	/**
	 * @return The left input of the comparison.
	 */
	public EditInput getLeftEditInput() {
		return leftInput.getEditInput();
	}

	/**
	 * @return The right input of the comparison.
	 */
	public EditInput getRightEditInput() {
		return rightInput.getEditInput();
	}

	/**
	 * Implemented to call back to {@link #computeDiff(IProgressMonitor)}.
	 * 
	 */
	@Override
	protected Object prepareInput(IProgressMonitor pm) {
		return computeDiff(pm);
	}

	/**
	 * Implemented by sub-classes to build the top-level comparison tree object.
	 * 
	 * @param left
	 *            the left-side document
	 * @param leftMatch
	 *            The resolved section of the left model
	 * @param right
	 *            the right-side document
	 * @param rightMatch
	 *            The resolved section of the right model
	 */
	protected abstract DiffNode buildTopNode(ConfigurationDocument left, com.ralletix.core.ConfigSection leftMatch,
												ConfigurationDocument right, com.ralletix.core.ConfigSection rightMatch);

	/**
	 * @return the contentFactory
	 */
	protected abstract ConfigurationViewerConfiguration getContentFactory();

	/**
	 * Identifies the provider responsible for loading the given input.
	 * 
	 * @param editInput
	 *            The input
	 * @return The appropriate provider
	 */
	private ConfigurationDocumentProvider findProvider(EditInput editInput) {
		ConfigurationDocumentProvider provider = null;
		for(RalletixEditor editor : ConfigEditorRegistry.getInstance().getEditors(editInput.getRouterFile())) {
			if(editor.getEditInput() == editInput) {
				provider = editor.getConfigurationDocumentProvider();
				break;
			}
		}
		if(provider == null) {
			provider = getDefaultProvider();
		}
		return provider;
	}

	/**
	 * Called when {@link #findProvider(EditInput)} does not find an editor with the input connected.
	 * 
	 * @return The provider to use as a default.
	 */
	protected abstract ConfigurationDocumentProvider getDefaultProvider();

	/**
	 * @return <code>true</code> if the ancestor has any relevant value.
	 */
	protected abstract boolean hasAncestor();

	/**
	 * Called by {@link #computeDiff(IProgressMonitor)} if {@link #hasAncestor()} returns true.
	 *
	 * @param leftModel
	 *            The left-side model
	 * @param rightModel
	 *            The right-side model
	 * @param filterRules
	 *            Rules under which the comparison is also being filtered, if applicable.  Otherwise null.
	 * @param sub
	 *            A {@link SubMonitor} for the analysis
	 */
	protected abstract void compareContents(com.ralletix.core.ConfigurationModel leftModel, com.ralletix.core.ConfigurationModel rightModel,
								com.ralletix.core.ConflictRule filterRules, SubMonitor sub);

	private static String sideName(ConfigurationDocument doc) {
		if(doc.getRouter() != null) return doc.getRouter().getName();
		return doc.getConfigurationType().getDisplayName();
	}

	private static String sideLabel(ConfigurationDocument doc) {
		if(doc.getRouter() != null) {
			return String.format("%s (%s)", doc.getRouter().getName(), doc.getConfigurationType().getDisplayName());
		}
		return doc.getConfigurationType().getDisplayName();
	}

	/**
	 * @param event
	 *            A non-null event.
	 */
	protected void onPropertyChanged(PropertyChangeEvent event) {
	}

	/**
	 * Images are nulled after disposal so a second call does nothing.
	 */
	protected void handleDispose() {
		decorators.removeListener(labelListener);
		if(leftImage != null) {
			leftImage.dispose();
			leftImage = null;
		}
		if(rightImage != null) {
			rightImage.dispose();
			rightImage = null;
		}
		getCompareConfiguration().removePropertyChangeListener(propertyListener);
	}

	private static CompareConfiguration createConfiguration(CompareSide left, CompareSide right) {
		CompareConfiguration cc = new CompareConfiguration();
		cc.setLeftEditable(left.isEditable());
		cc.setRightEditable(right.isEditable());
		cc.setLeftLabel(left.getDescription());
		cc.setRightLabel(right.getDescription());
		return cc;
	}

	/**
	 * Interprets the given configuration flag.
	 * 
	 * @see CompareConfiguration
	 * @param cc
	 *            The compare configuration
	 * @param key
	 *            The flag key
	 * @return <code>true</code> if the flag value is <code>true</code>
	 */
	public static boolean isFlagSet(CompareConfiguration cc, String key) {
		// A missing property counts as false; a non-Boolean value throws ClassCastException.
		Boolean result = (Boolean)cc.getProperty(key);
		if(result == null) result = Boolean.FALSE;
		return result;
	}

}
