/*
 * Two operations, request and respond, each mapping a Bundle to a Bundle.
 */
package beltaza;

import android.os.Bundle;

public interface RequestHandler
{
    Bundle request(Bundle args);

    Bundle respond(Bundle args);
}
