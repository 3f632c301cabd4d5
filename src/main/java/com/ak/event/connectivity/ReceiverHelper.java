/*
 * Declares an empty package-private class with no members.
 */
package com.ak.event.connectivity;

final class ReceiverHelper
{
}
