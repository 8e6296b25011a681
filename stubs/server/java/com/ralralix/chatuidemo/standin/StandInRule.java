/*
 * Stand-in for the shop's back-end server: the JUnit rule that makes sure it runs before a test class.
 */
package com.ralralix.chatuidemo.standin;

import org.junit.rules.ExternalResource;

/**
 * {@code @ClassRule public static final StandInRule STAND_IN = new StandInRule();}
 * Makes sure the JVM-wide stand-in server is up (started once, never stopped: the JVM's end stops it).
 */
public class StandInRule extends ExternalResource {
	@Override
	protected void before() {
		StandIn.ensureRunning();
	}
}
