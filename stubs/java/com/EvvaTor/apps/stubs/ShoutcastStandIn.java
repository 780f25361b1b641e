/*
 * STAND-IN, not part of the app: a tiny Shoutcast (v1) server for tests and runs on this machine.
 * The app's live streams point at real Shoutcast servers, which cannot be reached here, so this
 * one serves on 127.0.0.1 (ephemeral port) an MP3 stream of silent frames on "/" and the
 * "/7.html" status line, built from its own state: the stream clients really connected, their
 * peak, the configured maximum, the distinct client addresses, the configured bitrate and title.
 */
package com.EvvaTor.apps.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

public final class ShoutcastStandIn implements Runnable {
	
	/** One silent MPEG-1 layer III frame: 128 kbit/s, 44.1 kHz, 417 bytes. */
	private static final byte[] FRAME = new byte[417];
	
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
	}
	
	private final ServerSocket server;
	private final int maxListeners;
	private final int bitrate;
	private final String songTitle;
	
	private int listeners;
	private int peakListeners;
	private final Set<InetAddress> addresses = new HashSet<InetAddress>();
	
	public ShoutcastStandIn(int maxListeners, int bitrate, String songTitle) throws IOException {
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "ShoutcastStandIn");
		thread.setDaemon(true);
		thread.start();
	}
	
	/** The stream URL, e.g. http://127.0.0.1:40123/ */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}
	
	public void close() throws IOException {
		server.close();
	}
	
	@Override
	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				Thread client = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				});
				client.setDaemon(true);
				client.start();
			}
		} catch (IOException e) {
			// closed
		}
	}
	
	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String request = in.readLine();
			for (String line = request; line != null && line.length() > 0; line = in.readLine()) {
				// skip the headers
			}
			OutputStream out = socket.getOutputStream();
			if (request != null && request.startsWith("GET /7.html")) {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n"
						+ "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
						+ statusLine() + "</body></html>").getBytes("UTF-8"));
			} else {
				stream(socket, out);
			}
		} catch (IOException e) {
			// client gone
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	/** Sends silent frames, about in real time, until the client goes away. */
	private void stream(Socket socket, OutputStream out) throws IOException {
		synchronized (this) {
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
			addresses.add(socket.getInetAddress());
		}
		try {
			out.write(("ICY 200 OK\r\nicy-name:ShoutcastStandIn\r\nicy-br:" + bitrate
					+ "\r\nContent-Type: audio/mpeg\r\n\r\n").getBytes("UTF-8"));
			while (true) {
				out.write(FRAME);
				out.flush();
				Thread.sleep(26);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (this) {
				listeners--;
			}
		}
	}
	
	/** current,status,peak,max,unique,bitrate,title; status 1 = a source is on air (always). */
	private synchronized String statusLine() {
		return listeners + ",1," + peakListeners + "," + maxListeners + "," + addresses.size()
				+ "," + bitrate + "," + songTitle;
	}
}
