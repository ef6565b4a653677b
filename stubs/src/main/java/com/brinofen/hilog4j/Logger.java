// Stand-in for the host platform's Logger: appends each line to the named trace file in the working directory.
package com.brinofen.hilog4j;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;

public class Logger {
	private final String file;

	public Logger(String file) {
		this.file = file;
	}

	public void info(String line) {
		try {
			Files.write(Paths.get(file), Collections.singletonList(line), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
