package com.socket.serialutil;

/**
 * Placeholder: TimeServerHandler keeps a field of this type and calls nothing on it, so the class
 * holds no members.
 */
public class SerialExample {
}
