/*
 * Two contact callbacks, each receiving an email address or phone number string.
 */
package com.app.tbmukt.util;

public interface IContactUs {
    void  openEmail(String email);
    void  dialPhone(String number);
}
