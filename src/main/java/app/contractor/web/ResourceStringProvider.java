/*
 * Implements StringProvider by reading localized strings from the resources of the given context.
 * Plain labels map one to one onto string ids. Each formatted message picks a one-argument or a
 * two-argument resource, depending on whether the first value is blank.
 */
package app.contractor.web;

import android.content.Context;

import appconfig.StringProvider;
import resources.StringIds;

public class ResourceStringProvider implements StringProvider {

    /**
     * Every getter reads through this context, so the object keeps it reachable for as long as the
     * provider lives.
     */
    private Context context;

    public ResourceStringProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getPrimaryLabel() {
        return context.getString(StringIds.primary_label);
    }

    @Override
    public String getSecondaryLabel() {
        return context.getString(StringIds.secondary_label);
    }

    @Override
    public String getCancelLabel() {
        return context.getString(StringIds.cancel_label);
    }

    @Override
    public String getConfirmLabel() {
        return context.getString(StringIds.confirm_label);
    }

    @Override
    public String getFormattedMessageA(String first, String second) {
        // A blank first value, such as "  ", selects the single form and passes only second. For
        // example, first "" and second "X" uses message_a_single with "X". A null first throws
        // from trim.
        if (first.trim().isEmpty())
            return context.getString(StringIds.message_a_single, second);
        else
            return context.getString(StringIds.message_a_pair, first, second);
    }

    @Override
    public String getHintLabel() {
        return context.getString(StringIds.hint_label);
    }

    @Override
    public String getFormattedMessageB(String first, String second) {
        // Uses the same blank test as getFormattedMessageA, applied to the message B resources.
        if (first.trim().isEmpty())
            return context.getString(StringIds.message_b_single, second);
        else
            return context.getString(StringIds.message_b_pair, first, second);
    }

    @Override
    public String getFooterLabel() {
        return context.getString(StringIds.footer_label);
    }

    @Override
    public String getFormattedMessageC(String first, String second) {
        // Uses the same blank test again, choosing between the message C resources.
        if (first.trim().isEmpty())
            return context.getString(StringIds.message_c_single, second);
        else
            return context.getString(StringIds.message_c_pair, first, second);
    }
}
