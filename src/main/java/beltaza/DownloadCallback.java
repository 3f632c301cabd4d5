/*
 * Callback for download events: a listener, a payload, an event code and a status, with a detailed
 * form that also passes an error code and a correction code.
 */
package beltaza;

public interface DownloadCallback extends Marker3 {

    public void onEvent(Listener listener, Object param, int what, int status);

    public void onEventDetailed(Listener listener, Object param, int what, int status, int errorCode, int correctionCode);

}
