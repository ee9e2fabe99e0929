/*
 * Remembers a single Bluetooth address as the first line of a text file at the root of external
 * storage. get_default_btaddress returns that line, or a prompt message when nothing is stored,
 * and set_default_btaddress overwrites the file.
 */
package com.epson.epos2_printer;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BtAddress {

    private String discover_message = "Please discover printer to proceed";
    /**
     * The path is built when the instance is created.
     */
    File data = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
    File file = new File(data, "user_btdevice.txt");
    private String selected_device= discover_message;

    /**
     * Only the first line is read; a missing or empty line gives the prompt. A missing file is
     * created empty, and the prompt is returned.
     */
    public String get_default_btaddress() {

        try {

            BufferedReader br = new BufferedReader(new FileReader(file));
            String read_btaddress = br.readLine();
            try {
                if(read_btaddress != null && !read_btaddress.isEmpty()) {
                    selected_device = read_btaddress;
                }
                else {
                    selected_device = discover_message;
                }
                br.close();
            } catch ( NumberFormatException | IOException e ) {
                e.printStackTrace();
            }
        } catch ( FileNotFoundException e ) {
            try {
                file.createNewFile();
                selected_device = discover_message;
            } catch ( IOException ioe) {
                ioe.printStackTrace();
            }
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        Log.d("selected_device is:", ""+ selected_device);
        return selected_device;
    }

    public void set_default_btaddress(String btaddress) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            // FileWriter truncates the file first; a null address is written as the text "null",
            // which a later read returns as if it were an address.
            bw.write(String.valueOf(btaddress));
            bw.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

    }

}
