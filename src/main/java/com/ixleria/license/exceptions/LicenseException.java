/*
 * License failures carry an integer type code alongside the usual message. getMessage puts a
 * readable label, chosen from that code by getTypeString, in front of the message. Callers can
 * branch on getType and still log descriptive text.
 */
package com.ixleria.license.exceptions;

public class LicenseException extends Exception {
    public static final int EXPIRED_LICENSE = 10;
    public static final int INCOMPATIBLE_PRODUCT_VERSION = 20;
    public static final int INVALID_EDITION = 30;
    public static final int INVALID_LICENSEDATA = 40;
    public static final int INVALID_LICENSE_SIGNATURE = 45;
    public static final int INVALID_MODULE_CODE = 50;
    public static final int INVALID_SIGNATURE = 60;
    public static final int LICENSE_NOT_FOUND = 70;
    public static final int MODULE_CODES_FILE_NOT_FOUND = 80;
    public static final int MODULE_FILE_NOT_FOUND = 90;
    public static final int MODULE_PROPERTIES_FILE_NOT_FOUND = 100;
    /**
     * Defaults to 0, which matches no constant, so an exception built without a type reports the
     * generic label.
     */
    int type = 0;

    public LicenseException() {
    }

    public LicenseException(int type, String message) {
        super(message);
        this.type = type;
    }

    public LicenseException(int type) {
        this.type = type;
    }

    public LicenseException(String message) {
        super(message);
    }

    public int getType() {
        return this.type;
    }

    /**
     * For example, type 70 with message "x" yields "License not found - x". With no message,
     * super.getMessage() returns null, so the text ends in "null".
     */
    public String getMessage() {
        return getTypeString() + " - " + super.getMessage();
    }

    public String getTypeString() {
        switch (this.type) {
            case EXPIRED_LICENSE:
                return "Expired license";
            case INCOMPATIBLE_PRODUCT_VERSION:
                return "Incompatible product versions";
            case INVALID_EDITION:
                return "Invalid edition";
            case INVALID_LICENSEDATA:
                return "Invalid license data";
            case INVALID_LICENSE_SIGNATURE:
                return "Invalid or missing license signatures";
            case INVALID_MODULE_CODE:
                return "Invalid module code";
            case INVALID_SIGNATURE:
                return "Invalid signature";
            case LICENSE_NOT_FOUND:
                return "License not found";
            case MODULE_CODES_FILE_NOT_FOUND:
                return "Module codes file not found";
            case MODULE_FILE_NOT_FOUND:
                return "Module file not found";
            case MODULE_PROPERTIES_FILE_NOT_FOUND:
                return "Module properties file not found";
        }
        // Reached for 0 or any code not listed above.
        return "License Exception";
    }
}
