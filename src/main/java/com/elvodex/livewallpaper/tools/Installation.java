package com.elvodex.livewallpaper.tools;

import java.util.UUID;

/**
 * One random id for this install, written once to internal storage and read back afterwards.
 */
public class Installation {
	private static final String INSTALLATION_FILE = "INSTALLATION";

	private static String sId = null;

	public static synchronized String id() {
		if (sId == null) {
			// The file is written only when absent, so the id stays the same across launches. It
			// is read back from the file even right after writing.
			if (!Utils.internalFileExists(INSTALLATION_FILE)) {
				Utils.writeStringToFile(INSTALLATION_FILE, UUID.randomUUID().toString());
			}
			sId = Utils.readInternalFile(INSTALLATION_FILE);
		}
		return sId;
	}
}
