package org.evvefen.client.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bytebuffer.ByteBuffer;

/**
 * Class to create simple connections and retrieve data using {@link URL},
 * {@link URLConnection}. Used by {@link Connector}.
 * 
 * @see Connector
 */
public class ServerConnection {
	private final String host;
	private final int port;

	public ServerConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	private BufferedReader getReader(InputStream in){
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}
	public  URL getUrl(String path) throws MalformedURLException {
		try {
			return new URL(new URI("http", null, host, port, path, null, null).toASCIIString());
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}
	public URLConnection openUrlConnection(String path) throws IOException {
		return getUrl(path).openConnection();
	}
	public InputStream openUrlStream(String path) throws IOException {
		return getUrl(path).openStream();
	}
	/**
	 * Reads to end of stream in 1 KB chunks. The 10240 value only sizes the buffer at the start.
	 */
	public  byte[] getUrlData(String path) throws IOException {
		try (InputStream inputStream = openUrlStream(path)) {
			ByteBuffer byteBuffer = new ByteBuffer(10240);

			byte[] buffer = new byte[1024];
			int read;
			while((read = inputStream.read(buffer)) != -1){
				byteBuffer.addFrom(buffer, 0, read);
			}

			return byteBuffer.drain();
		}
	}
	/**
	 * lines() drops the line terminators, so a body of "a\nb" comes back as "ab".
	 */
	public  String getUrlContent(String path) throws IOException {
		StringBuilder sbContent = new StringBuilder();
		try (BufferedReader reader = getReader(openUrlStream(path))) {
			reader.lines().forEach(sbContent::append);
		}
		return sbContent.toString();
	}
}
