/*
 * Sends form parameters to a URL with an HTTP POST and parses the response body into a DOM
 * Document. carica builds a UTF-8 URL-encoded body, writes and closes the request stream, then
 * parses the response stream. The finally block closes that stream and disconnects even when
 * parsing fails.
 */
package com.torrovia.main.sento;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import android.content.Context;

// Invia in POST i dati del beacon e legge la risposta xml del server
public class Bluetoothparse {

	public Document carica(String url, Context contesto, List<NameValuePair> params)
			throws ParserConfigurationException, IOException, SAXException {

		// Pairs are joined as name=value with & between them. For example, (a,"x y") and (b,null)
		// become a=x+y&b=, with a null value sent as an empty one.
		StringBuilder data = new StringBuilder();
		for (NameValuePair p : params) {
			if (data.length() > 0) {
				data.append("&");
			}
			data.append(URLEncoder.encode(p.getName(), "UTF-8"));
			data.append("=");
			data.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		// The form content type tells the server to decode the body as the encoded pairs built
		// above.
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setRequestMethod("POST");
		// mando i parametri
		OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		wr.write(data.toString());
		wr.flush();
		wr.close();

		// leggo la risposta
		InputStream stream = con.getInputStream();
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(stream);
			// normalize merges adjacent text nodes, so each element's text is read as a single
			// node.
			doc.getDocumentElement().normalize();
			return doc;
		} finally {
			// The response stream is closed before the connection is released.
			stream.close();
			con.disconnect();
		}
	}

}
