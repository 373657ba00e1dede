/*
 * For each target Router, evaluates the template in a read-only context built from that router and
 * starts the resulting string as an external process. The action's text and tooltip are the
 * template's name and description. A failure for one router is logged as a warning and shown
 * through the JFace status handler, and the loop then goes on to the next router.
 */
package com.ralletix.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.util.Policy;
import org.slf4j.Logger;

import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;

/**
 * Runs the external command built from a template against each target Router.
 */
public class TemplateRunAction extends Action {

	private final Template template;
	
	private List<Router> targets;

	public TemplateRunAction(Template template) {
		super();
		// The list starts empty, so run does nothing until setTargets supplies routers.
		this.targets = Collections.emptyList();
		if (template == null) {
			throw new NullPointerException(this.getClass().getSimpleName()
					+ ": missing template");
		}
		this.template = template;
		setText(template.getName());
		setToolTipText(template.getDescription());
	}

	public List<Router> getTargets() {
		return targets;
	}

	public void setTargets(List<Router> targets) {
		this.targets = targets;
	}

	@Override
	public void run() {
		TemplateContextType contextType = RouterTemplates.getInstance().getContextTypeRegistry().getContextType(template.getContextTypeId());
		for (Router routerFile : targets) {
			// A new logger is made for each router, so that every message carries a marker for
			// that router's file.
			Logger logger = new LogContext(this.getClass(), MarkerUtil.fileMarker(routerFile.getRouterFile()));
			try {
				TemplateEvaluationContext context = new TemplateEvaluationContext(contextType, routerFile);
				context.setReadOnly(true);
				TemplateBuffer templateBuffer = context.evaluate(template);
				String command = templateBuffer.getString();
				logger.info("Launching external command: {}", command);
				// Runtime.exec(String) splits the command at whitespace and does not handle
				// quotes, so an argument that contains spaces becomes several arguments; the
				// process is started and not waited for.
				Runtime.getRuntime().exec(command);
			} catch (Exception e) {
				// Catching here keeps one failing router from stopping the runs for the remaining
				// targets.
				IStatus status = RalletixUi.log(logger, LogLevel.WARN, String.format("Failed to run %s against %s", template.getName(), routerFile.getName()), e);
				Policy.getStatusHandler().show(status, String.format("Run %s", template.getName()));
			}
		}
	}
	
}
