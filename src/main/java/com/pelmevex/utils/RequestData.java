package com.pelmevex.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 请求报文: head (imei, trancode, version, account) and inputData in an XML message, gzipped and
 * Base64 encoded. MsgUnit reads the reply, which has the same shape with outputData.
 */
public class RequestData {

	public static String getBase64ZipXml(String imei, String trancode,
			String version, String account, String inputData)
			throws IOException {
		Element head = new Element("head");
		head.addContent(new Element("imei").setText(imei == null ? "" : imei));
		head.addContent(new Element("trancode").setText(trancode));
		head.addContent(new Element("version").setText(version));
		head.addContent(new Element("account").setText(account == null ? "" : account));
		Element message = new Element("message");
		message.addContent(head);
		message.addContent(new Element("inputData").setText(inputData));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(bytes);
		new XMLOutputter().output(new Document(message), zip);
		zip.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
