// Stand-in for the Alibaba push SDK's InvalidDataPacket: a packet that cannot be read.
package com.alibaba.cchannel.security.encryption;

public class InvalidDataPacket extends Exception {
    public InvalidDataPacket(String message) {
        super(message);
    }

    public InvalidDataPacket(String message, Throwable cause) {
        super(message, cause);
    }
}
