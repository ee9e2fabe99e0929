/*
 * Stand-in for a device on a serial line, which cannot be had on this machine: a loopback that
 * gives back each command it is sent.
 */
package standin;

public class StandInSerial extends StandInDevice {

    public StandInSerial(String model, String admin, String location) {
        super(model, admin, location);
    }

    /** Takes a command; returns what comes back, the same bytes. */
    public byte[] send(byte[] command) {
        return command.clone();
    }
}
