/*
 * Declares read-only accessors for a path, name, integer version and token.
 */
package beltaza;

public interface AppInfo {
	String getPath();

	String getName();

	int getVersion();

	String getToken();
}
