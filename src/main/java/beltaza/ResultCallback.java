package beltaza;

/**
 * Receives an error code and a result object, such as those CallbackRegistry dispatches.
 */
public interface ResultCallback {

	void onResult(int errno, Object result); 
}
