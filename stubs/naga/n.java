// Stand-in for the naga NIO library's socket observer (obfuscated name n), which PushHandler extends:
// a() connection opened, a(byte[]) packet received, b() packet sent, a(Exception) connection broken.
package naga;

public abstract class n {
    public abstract void a();

    public abstract void a(byte[] packet);

    public abstract void b();

    public abstract void a(Exception ex);
}
