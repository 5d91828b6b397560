/*
 * Builds the web package zip in memory from the data file's file texts, and the check_for_updates
 * entry pointing at it, whose size comes from zipping the whole package again on every
 * announcement.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The web package of the data file ("web_package": its version, update mode and files): the local web
 * pages the app downloads as one zip at a forced update (check_for_updates announces it to a client whose
 * web_package_version differs) and unpacks into its files.
 */
final class WebPackageFiles {

	/** Where the zip of a version is served. */
	static final String PATH = "/webpackage/";

	private WebPackageFiles() {
	}

	/** The package's files, zipped under their paths. */
	static byte[] zip(JsonObject webPackage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, com.google.gson.JsonElement> file : webPackage.getAsJsonObject("files").entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** Whether a client holding the given version (null: none) has to download the package. */
	static boolean isNewFor(JsonObject webPackage, String clientVersion) {
		return webPackage != null && !Wire.str(webPackage, "version").equals(clientVersion);
	}

	/**
	 * The package as check_for_updates announces it (WebPackage): version, update mode and one full
	 * update, the zip at a path on this server with its size.
	 */
	static JsonObject announcement(JsonObject webPackage) {
		String version = Wire.str(webPackage, "version");
		JsonObject update = new JsonObject();
		update.addProperty("url", PATH + version + ".zip");
		update.addProperty("type", 0);
		update.addProperty("size", zip(webPackage).length);
		update.addProperty("update_version", version);
		JsonArray updates = new JsonArray();
		updates.add(update);
		JsonObject announcement = new JsonObject();
		announcement.addProperty("version", version);
		announcement.addProperty("update_mode", Wire.integer(webPackage, "update_mode", 0));
		announcement.add("updates", updates);
		return announcement;
	}
}
