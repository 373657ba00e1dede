/*
 * Checks that a RouterMessage constant builds a DeviceMessage keyed by itself, with its constant
 * name as id, ERROR severity and its two arguments filled in order. Also checks how RouterTypes
 * maps device type names to router types.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RouterMessageTest {

	@Test
	public void deviceMessageIsKeyedAndFormatted() {
		DeviceMessage message = RouterMessage.DUPLICATE_ROUTER_ID.getDeviceMessage("R1", "a.router, b.router");
		assertSame(RouterMessage.DUPLICATE_ROUTER_ID, message.getKey());
		assertEquals("DUPLICATE_ROUTER_ID", message.getKey().getId());
		assertEquals(Severity.ERROR, message.getSeverity());
		assertEquals("More than one router with Router ID \"R1\" found in the workspace: a.router, b.router",
				message.getMessage());
	}

	@Test
	public void unixTypeIsHost() {
		// "UNIX" maps to HOST, while "junos" and a null type both give ROUTER.
		assertSame(RouterType.HOST, RouterTypes.forDeviceType("UNIX"));
		assertSame(RouterType.ROUTER, RouterTypes.forDeviceType("junos"));
		assertSame(RouterType.ROUTER, RouterTypes.forDeviceType(null));
	}
}
