/*
 * Stand-in for a POS keyboard, which cannot be had on this machine. press and type are its
 * control API, for tests and runs alone: each key pressed is told to the connected objects as a
 * change named KEY, the key code and the character it types.
 */
package standin;

public class StandInKeyboard extends StandInDevice {

    /** The change of a key press: KEY + keyCode + " " + ascii. */
    public static final String KEY = "key ";
    /** epos2's VK_RETURN, the key that ends a read string. */
    public static final int ENTER = 0x0D;

    public StandInKeyboard(String model, String admin, String location) {
        super(model, admin, location);
    }

    /** Control API: a key is pressed; ascii is the character it types, "" for none. */
    public void press(int keyCode, String ascii) {
        changed(KEY + keyCode + " " + ascii);
    }

    /**
     * Control API: types the text, then Enter. Letters, digits and space have their upper-case
     * character as key code (epos2's VK_A.., VK_0.., VK_SPACE).
     */
    public synchronized void type(String text) {
        for (char c : text.toCharArray()) {
            press(Character.toUpperCase(c), String.valueOf(c));
        }
        press(ENTER, "\r");
    }

    /** The key code of a key press change. */
    static int keyCode(String change) {
        return Integer.parseInt(change.substring(KEY.length(), change.indexOf(' ', KEY.length())));
    }

    /** The character of a key press change. */
    static String ascii(String change) {
        return change.substring(change.indexOf(' ', KEY.length()) + 1);
    }
}
