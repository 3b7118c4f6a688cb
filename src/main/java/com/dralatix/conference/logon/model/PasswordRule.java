package com.dralatix.conference.logon.model;

public class PasswordRule {

    /**
     * The server's password rule names; matches asks that the new password be typed twice alike.
     */
    public enum PASSWORD_RULES {minLength, minDigits, minUppercase, minLowercase, minSpecial, matches}
}
