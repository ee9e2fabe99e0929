/*
 * Callback that receives the box, a result code and a list of history entries, each entry a
 * string-to-string map.
 */
package com.epson.epos2.commbox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the result of CommBox.getCommHistory.
 */
public interface GetCommHistoryCallback {

    public void onGetCommHistory(CommBox commBoxObj, int code, ArrayList<HashMap<String, String>> historyList);
}
