/*
 * Turns barcode text made of key:value items separated by semicolons into a map, and undoes the %1
 * and %2 escapes in each value; for example "N:a%1b;TEL:1" gives N mapped to "a;b" and TEL to "1".
 */
package com.veltato.qrcodedemo;

import java.util.HashMap;
import java.util.Map;

public class BarcodeSplitter {
    
    
    public static final Map<String, String> split(String trimmedBarcode) {
    	// A null argument throws here; String.split drops trailing empty items, so a closing ";;"
    	// adds nothing.
    	String[] items = trimmedBarcode.split(";");
        
    	Map<String, String> result = new HashMap<String, String>();
        for (String aItem : items) {
            // Limit 2 splits at the first colon only, so values may contain colons; items without
            // one are skipped.
            String[] tmp = aItem.split(":", 2);
            if (tmp.length == 2) {
                result.put(tmp[0], useOriginalRepresentation(tmp[1]));
            }
        }
        // Null, not an empty map, when no pair was found; a repeated key keeps its last value.
        return result.isEmpty() ? null : result;
    }
    
    private static final String useOriginalRepresentation(String barcodeContent) {
        // "%1" must be replaced first: "%21" becomes "%1", not ";".
        String result = barcodeContent.replace("%1", ";");     
        // %2 stands for a literal percent sign, so "50%2" ends as "50%".
        return result.replace("%2", "%");
    }
}
