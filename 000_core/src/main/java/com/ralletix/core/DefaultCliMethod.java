package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The default way to a router's command line: SSH with the router's properties, through the
 * chain of jump hosts named by the "jumpHost" property of the router and of each jump host.
 */
public class DefaultCliMethod implements DeviceType {

	/** Router property: the id of the router this one is reached through. */
	public static final String JUMP_HOST = "jumpHost"; //$NON-NLS-1$

	/**
	 * @throws RuntimeException from {@link DeviceAccess#openSession} if a jump host is unknown or
	 *             the chain loops
	 */
	@Override
	public ConnectionSpec resolveSpec(DeviceAccess access, IProgressMonitor monitor) {
		List<ConnectionSpec> jumpHosts = new ArrayList<>();
		// This set goes to every openSession call, which adds the jump host's id. A LinkedHashSet
		// keeps the ids in the order the hops were passed.
		Set<String> priorHops = new LinkedHashSet<>();
		DeviceAccess hop = access;
		// Each pass moves one hop outward and stops at the first hop without a jumpHost property.
		// An unknown id or a loop makes openSession throw instead.
		while (Strings.isNotEmpty(hop.getDescription().getProperties().getProperty(JUMP_HOST))) {
			hop = hop.openSession(priorHops);
			// The farthest jump host is the one reached directly, so it goes first.
			jumpHosts.add(0, new ConnectionSpec(CliConnectionMethod.SSH, hop.getDescription().getProperties(),
					Collections.emptyList()));
		}
		// When the router has no jumpHost property the list stays empty.
		return new ConnectionSpec(CliConnectionMethod.SSH, access.getDescription().getProperties(), jumpHosts);
	}
}
