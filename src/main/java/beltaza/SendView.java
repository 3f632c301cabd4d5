/*
 * Adds no members to TransferContract.TransferView, so implementers take on exactly that contract.
 */
package beltaza;

public interface SendView extends TransferContract.TransferView{
}
