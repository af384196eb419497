/*
 * Provides the Greek texts for the secure card-entry fields and the payment flow through one
 * static SecureFieldsStrings instance, built when the class initializes.
 */
package cz.zendavan.sdk.i18n.el;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class GreekTexts {
    /**
     * Arguments follow the constructor's positional order used by every locale: labels,
     * placeholders (the expiry format given as Unicode escapes), validation errors, pay button,
     * ellipsis, payment statuses, 3DS outcomes, the identity-verification dialog with its confirm
     * and cancel buttons, then the Mock 3DS notice.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
            "Αριθμός κάρτας",
            "Ημερομηνία λήξης",
            "CVV",
            "Πλήρες όνομα",
            "Αριθμός κάρτας",
            "\u039c\u039c/\u0395\u0395",
            "CVV",
            "Πλήρες όνομα",
            "Μη έγκυρος αριθμός κάρτας",
            "Μη έγκυρος μήνας",
            "Η κάρτα έχει λήξει",
            "Το πλήρες όνομα είναι υποχρεωτικό",
            "Πληρωμή",
            "...",
            "Πληρώθηκε",
            "Εγκρίθηκε",
            "Σε επεξεργασία",
            "Επεξεργασία πληρωμής…",
            "Η επαλήθευση πληρωμής απορρίφθηκε",
            "Η επαλήθευση πληρωμής ακυρώθηκε",
            "Η επαλήθευση πληρωμής έληξε",
            "Πληρωμή ακυρώθηκε",
            "Επαλήθευση ταυτότητας",
            "Η τράπεζά σας απαιτεί επιβεβαίωση πληρωμής. Ένας κωδικός μιας χρήσης εστάλη στην εγγεγραμμένη επαφή σας.",
            "Κωδικός μιας χρήσης",
            "Επιβεβαίωση",
            "Ακύρωση",
            "\u26a0 ΛΕΙΤΟΥΡΓΙΑ ΑΝΑΠΤΥΞΗΣ — Mock 3DS");
}
