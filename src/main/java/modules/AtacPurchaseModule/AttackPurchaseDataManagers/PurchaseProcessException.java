/*
 * Unchecked SDK exception of the purchase module; its text is the caller's message.
 */
package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import exceptions.SerializableException;

public class PurchaseProcessException extends SerializableException {

    public PurchaseProcessException(String message) {
        super(message);
    }
}
