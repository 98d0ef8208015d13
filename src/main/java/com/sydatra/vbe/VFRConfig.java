/*
 * Edits config files as a list of raw text lines. The intended sequence is to load the lines with
 * loadCfgList, read or change values with getCfgParamValue and setCfgParamValue, and write them
 * back with saveCfgList. Lookups match a line when it starts with the parameter name, compare no
 * further keys, and leave unmatched lines untouched.
 */
package com.sydatra.vbe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Config parameters load/save/get utility. All cfg param values are stored
 * in the same cfg file as "name = value" lines.
 */
public final class VFRConfig {
	private VFRConfig() {
	}

	/**
	 * Reading is delegated to the stream overload, which also closes the stream.
	 */
	public static List<String> loadCfgList(String cfgPath) throws IOException {
		final List<String> paramList = new ArrayList<String>();
		final File file = new File(cfgPath);
		final FileInputStream fis = new FileInputStream(file);
		paramList.addAll(loadCfgList(fis));
		fis.close();
		return paramList;
	}

	public static List<String> loadCfgList(InputStream iStream)
			throws IOException {
		final List<String> paramList = new ArrayList<String>();
		// No charset is given, so both reading here and getBytes in saveCfgList use the platform
		// default charset.
		InputStreamReader ir = new InputStreamReader(iStream);
		BufferedReader br = new BufferedReader(ir);
		String read = null;
		while ((read = br.readLine()) != null) {
			paramList.add(read);
		}
		// Closes the reader chain and the caller's stream, so the stream cannot be reused
		// afterwards.
		br.close();
		ir.close();
		iStream.close();
		return paramList;
	}

	/**
	 * Truncates and rewrites the file, writing each entry followed by "\n".
	 */
	public static void saveCfgList(List<String> paramList, String cfgPath)
			throws IOException {
		final File file = new File(cfgPath);
		final OutputStream fos = new FileOutputStream(file);

		for (final String param : paramList) {
			fos.write((param + "\n").getBytes());
		}

		fos.close();
	}

	/**
	 * Tabs are turned into spaces, and the first line that starts with paramName and has an '='
	 * after the name wins. For example, "fps\t= 25" becomes "fps = 25", the '=' is found at index
	 * 4, and the result is "25". A prefix also matches, so "fps" matches "fpsMax = 30". Returns ""
	 * when no line matches.
	 */
	public static String getCfgParamValue(List<String> paramList,
			String paramName) {
		String val = "";

		for (String rawStr : paramList) {
			final String str = rawStr.replace('\t', ' ');
			if (str.startsWith(paramName)) {
				int ind = paramName.length();
				ind = str.indexOf("=", ind);
				// indexOf returns -1 when there is no '=', so a line that starts with the name but
				// lacks '=' is skipped.
				if (ind > 0) {
					val = str.substring(ind + 1).trim();
					break;
				}
			}
		}
		return val;
	}

	/**
	 * Replaces an existing parameter line and returns true, or appends a new
	 * one and returns false.
	 */
	public static boolean setCfgParamValue(List<String> paramList,
			String paramName, String paramValue) {
		boolean rv = false;
		for (String rawStr : paramList) {
			final String str = rawStr.replace('\t', ' ');
			if (str.startsWith(paramName)) {
				int ind = paramName.length();
				ind = str.indexOf("=", ind);
				if (ind > 0) {
					// The matched line is rewritten in the canonical "name = value" form, so its
					// original tabs and spacing are lost.
					paramList.set(paramList.indexOf(rawStr), paramName + " = "
							+ paramValue);
					rv = true;
					break;
				}
			}
		}

		if (rv == false) {
			paramList.add(paramName + " = " + paramValue);
		}
		return rv;
	}
}
