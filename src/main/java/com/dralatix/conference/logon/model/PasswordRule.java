package com.dralatix.conference.logon.model;

public class PasswordRule {

    /**
     * The server's password rule names; matches asks that the new password be typed twice alike.
     */
    public enum P4SSW0RD_RULES {minLength, minDigits, minUppercase, minLowercase, minSpecial, matches}
}
