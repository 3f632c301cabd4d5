/*
 * Builds stat query text on demand, when a download needs it.
 */
package beltaza;

public interface StatSupplier {
    String buildStatParams();
}
