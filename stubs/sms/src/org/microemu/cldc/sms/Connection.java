/*
 * Stand-in for the phone's SMS network, behind the WMA stand-in (javax.wireless.messaging).
 * MicroEmulator opens a "<scheme>://..." URL with the class org.microemu.cldc.<scheme>.Connection,
 * so Connector.open("sms://<number>") comes here. Nothing leaves the machine: sending a text message
 * appends one line, "<number><TAB><text>", to the file named by the system property "sms.log"
 * (default: sms-sent.log in the working directory), and prints it to the console.
 * Needs microemulator-2.0.4.jar to compile and must be on the emulator's classpath, with the WMA stand-in.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		number = name.substring("sms://".length());
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		String text = String.valueOf(((Text) message).text).replace('\r', ' ').replace('\n', ' ');
		String line = number + "\t" + text;
		synchronized (Connection.class) {
			OutputStream out = new FileOutputStream(System.getProperty("sms.log", "sms-sent.log"), true);
			try {
				out.write((line + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		System.out.println("SMS sent to " + line);
	}

	public void close() {
	}

	static class Text implements TextMessage {
		String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
