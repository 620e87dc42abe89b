/*
 * Reads the card line by line, splitting each line at its first colon into an upper-cased property
 * name without parameters and a value. Known properties are copied into contact-insert extras. Up
 * to three phones and three emails fill the primary, secondary and tertiary slots in card order,
 * and any further ones are dropped. The display name prefers FN over a name built from N.
 */
package com.syrano.sdk.core.utils.models;

import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Builds an insert-contact intent from a vCard text by plain line search, not a full parser.
 */
public class OPVcard {
    private static final String[] PHONES = {ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};
    private static final String[] EMAILS = {ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};

    public static Intent getVCardIntent(String card) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        int phones = 0, emails = 0;
        String name = null, formattedName = null;
        for (String line : card.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            // "TEL;TYPE=cell:0123" gives the property TEL and the value 0123.
            String property = line.substring(0, colon).split(";")[0].trim().toUpperCase();
            String value = line.substring(colon + 1).trim();
            // Empty values are skipped so that they do not use up a phone or email slot.
            if (value.isEmpty())
                continue;
            switch (property) {
                case "FN":
                    formattedName = value;
                    break;
                case "N":
                    // "Family;Given;Middle;Prefix;Suffix" is shown as "Given Family".
                    String[] n = value.split(";", -1);
                    // For example, "Doe;John;;;" splits into five parts and gives "John Doe",
                    // while a lone "Doe" gives "Doe".
                    name = ((n.length > 1 ? n[1] + " " : "") + n[0]).trim();
                    break;
                case "TEL":
                    if (phones < PHONES.length)
                        intent.putExtra(PHONES[phones++], value);
                    break;
                case "EMAIL":
                    if (emails < EMAILS.length)
                        intent.putExtra(EMAILS[emails++], value);
                    break;
                case "ORG":
                    // Unit parts after the organisation are joined with spaces, so "Org;Unit"
                    // gives "Org Unit".
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, value.replace(';', ' ').trim());
                    break;
                case "TITLE":
                    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, value);
                    break;
                case "ADR":
                    // "PO box;extended;street;city;region;code;country" without its empty parts.
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, value.replaceAll(";+", " ").trim());
                    break;
                // Lines such as BEGIN:VCARD and VERSION land here and are ignored.
                default:
                    break;
            }
        }
        // With neither FN nor N in the card, NAME is put as null.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, formattedName != null ? formattedName : name);
        return intent;
    }
}
