package org.CaldaVik.claimyours.client;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/**
 * Data generator entrypoint for ClaimYours.
 */
public class ClaimYoursDataGenerator implements DataGeneratorEntrypoint {
	/**
	 * Intentionally empty; data generation produces nothing for this mod.
	 */
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
		// No data generation required.
	}
}
