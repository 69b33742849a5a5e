package com.pelmevex.hulu.base;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 应答报文: the server's reply, Base64 of a gzipped XML message whose outputData holds the JSON
 * answer. A null, empty or unreadable reply gives an empty outputData.
 */
public class MsgUnit {

	private Element message = new Element("message");

	public MsgUnit(String reply) {
		try {
			byte[] zipped = Base64.decode(reply, Base64.DEFAULT);
			message = new SAXBuilder().build(
					new GZIPInputStream(new ByteArrayInputStream(zipped)))
					.getRootElement();
		} catch (Exception e) {
		}
	}

	public Element getOutputDataNode() {
		Element output = message.getChild("outputData");
		return output == null ? new Element("outputData") : output;
	}
}
