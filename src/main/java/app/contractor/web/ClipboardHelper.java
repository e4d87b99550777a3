/*
 * Puts a string on the system clipboard as plain text labelled "Clip", replacing whatever primary
 * clip was there before.
 */
package app.contractor.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Clip", text);
        clipboard.setPrimaryClip(clip);
    }
}
