/*
 * Names the account, phone and email identifier kinds, in that order.
 */
package com.calmenia.biblevip.login;

public enum AccountType {
    Account,Phone,Email
}
