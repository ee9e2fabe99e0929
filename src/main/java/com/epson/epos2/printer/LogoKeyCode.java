package com.epson.epos2.printer;

/**
 * Key code pair of a logo registered in the printer.
 */
public class LogoKeyCode {
}
