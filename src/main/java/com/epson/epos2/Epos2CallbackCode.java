/*
 * Declares integer result codes as public static final int constants and nothing else, with no
 * state and no methods. The values run from 0 through 33 with none skipped, plus 255, and each
 * value appears once.
 */
package com.epson.epos2;

public class Epos2CallbackCode {

    /**
     * CODE_SUCCESS is 0 and every other constant here is non-zero, so a test against 0 alone tells
     * success from any other outcome.
     */
    public static final int CODE_SUCCESS                    = 0;
    public static final int CODE_ERR_TIMEOUT                = 1;
    public static final int CODE_ERR_NOT_FOUND              = 2;
    public static final int CODE_ERR_AUTORECOVER            = 3;
    public static final int CODE_ERR_COVER_OPEN             = 4;
    public static final int CODE_ERR_CUTTER                 = 5;
    public static final int CODE_ERR_MECHANICAL             = 6;
    public static final int CODE_ERR_EMPTY                  = 7;
    public static final int CODE_ERR_UNRECOVERABLE          = 8;
    public static final int CODE_ERR_SYSTEM                 = 9;
    public static final int CODE_ERR_PORT                   = 10;
    public static final int CODE_ERR_INVALID_WINDOW         = 11;
    public static final int CODE_ERR_JOB_NOT_FOUND          = 12;
    public static final int CODE_PRINTING                   = 13;
    public static final int CODE_ERR_SPOOLER                = 14;
    public static final int CODE_ERR_BATTERY_LOW            = 15;
    public static final int CODE_ERR_TOO_MANY_REQUESTS      = 16;
    /**
     * The value 17 sits on the following line, but this is still a single declaration.
     */
    public static final int CODE_ERR_REQUEST_ENTITY_TOO_LARGE
                                                            = 17;
    public static final int CODE_CANCELED                   = 18;
    public static final int CODE_ERR_NO_MICR_DATA           = 19;
    public static final int CODE_ERR_ILLEGAL_LENGTH         = 20;
    public static final int CODE_ERR_NO_MAGNETIC_DATA       = 21;
    public static final int CODE_ERR_RECOGNITION            = 22;
    public static final int CODE_ERR_READ                   = 23;
    public static final int CODE_ERR_NOISE_DETECTED         = 24;
    public static final int CODE_ERR_PAPER_JAM              = 25;
    public static final int CODE_ERR_PAPER_PULLED_OUT       = 26;
    public static final int CODE_ERR_CANCEL_FAILED          = 27;
    public static final int CODE_ERR_PAPER_TYPE             = 28;
    public static final int CODE_ERR_WAIT_INSERTION         = 29;
    public static final int CODE_ERR_ILLEGAL                = 30;
    public static final int CODE_ERR_INSERTED               = 31;
    /**
     * CODE_ERR_DEVICE_BUSY (33) is declared before CODE_ERR_WAIT_REMOVAL (32), so declaration
     * order does not follow numeric order; anything that maps codes to names should key on the
     * value, not the position.
     */
    public static final int CODE_ERR_DEVICE_BUSY            = 33;
    public static final int CODE_ERR_WAIT_REMOVAL           = 32;
    /**
     * 255 stands apart from the 0 to 33 run, leaving 34 to 254 unassigned, so a switch over these
     * codes needs a default branch for them.
     */
    public static final int CODE_ERR_FAILURE                = 255;
}
