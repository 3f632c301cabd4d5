package beltaza;

/**
 * A settings entry that is sent besides the files: a saved Wi-Fi network, a ringtone or the
 * wallpaper. The data source lists them under "wifi", "ringtone" and "wallpaper".
 */
public class NetworkItemBase {

	private final String type;
	private final String path;

	public NetworkItemBase(String type, String path) {
		this.type = type;
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}
}
