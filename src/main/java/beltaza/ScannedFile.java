package beltaza;

/**
 * A document found by a folder scan: name, path and modification time.
 */
public class ScannedFile {

	private String name;
	private String path;
	private long time;

	public ScannedFile(String name, String path, long time) {
		this.name = name;
		this.path = path;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getTime() {
		return time;
	}
}
