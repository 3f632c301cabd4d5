package beltaza;

/**
 * Base of the media and record entries that are sent as JSON: audio, image, document, call log,
 * SMS and app.
 */
public abstract class AbstractMediaItem {

	public abstract String toJSONString();
}
