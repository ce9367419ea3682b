// Stand-in for Fabric API's FabricDataGenerator: the stand-in server runs no data generation.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
