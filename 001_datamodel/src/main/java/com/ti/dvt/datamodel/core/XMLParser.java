package com.ti.dvt.datamodel.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLParser {

	/** The parsed file, or null when it is missing or not XML. */
	public static Document getDocument(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			return null;
		}
	}
}
