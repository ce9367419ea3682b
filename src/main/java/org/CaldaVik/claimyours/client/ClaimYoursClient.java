package org.CaldaVik.claimyours.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entrypoint for ClaimYours.
 */
public class ClaimYoursClient implements ClientModInitializer {

	/**
	 * Intentionally empty; claim storage and checks run on the server.
	 */
	@Override
	public void onInitializeClient() {
		// No client side setup required.
	}
}
