package com.ralletix.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commits made together in one batch, one per router: together they form a group commit,
 * so each of them lists the ids of all routers of the batch.
 */
public class CommitHistory {

	private final Map<String, Commit> commits = new LinkedHashMap<String, Commit>();

	/**
	 * Records the commit made on a router and updates the router ids of every commit of the
	 * batch. A second commit for the same router replaces the first.
	 *
	 * @param routerId the id of the router
	 * @param commit the commit made on it
	 */
	public void add(String routerId, Commit commit) {
		commits.put(routerId, commit);
		// Taken after the put, so every commit gets the full list. Routers stay in the order first
		// added, and a replaced router keeps its place.
		String[] routerIds = commits.keySet().toArray(new String[commits.size()]);
		for (Commit member : commits.values()) {
			member.setRouterIds(routerIds);
		}
	}

}
