/*
 * Stand-in for the phone's WMA API (javax.wireless.messaging), which MicroEmulator 2.0.4 does not have.
 * It holds only what the game's MessageSender uses. Connector.open("sms://<number>") returns a
 * MessageConnection: it makes a message of a type and sends it to the number.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
