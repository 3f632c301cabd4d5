/*
 * Named alias of AcceptSessionContract.Listener that adds no methods of its own.
 */
package beltaza;

public interface AcceptSessionListener extends AcceptSessionContract.Listener {
}
