package com.velbemex.tang.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Common {
	/** The value under key in a properties stream, or null; closes the stream */
	public static String getValueForPro(InputStream in, String key) {
		Properties properties = new Properties();
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(key);
	}
}
