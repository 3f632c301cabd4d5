/*
 * Named alias of ConnectContract.ConnectView that adds no methods of its own.
 */
package beltaza;

public interface ConnectViewListener extends ConnectContract.ConnectView {
}
