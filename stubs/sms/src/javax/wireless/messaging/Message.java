/*
 * Stand-in for the phone's WMA API (javax.wireless.messaging), which MicroEmulator 2.0.4 does not have.
 * It holds only what the game's MessageSender uses. A Message is what a MessageConnection sends.
 */
package javax.wireless.messaging;

public interface Message {
}
