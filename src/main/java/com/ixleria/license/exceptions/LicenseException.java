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

    public String getMessage() {
        return getTypeString() + " - " + super.getMessage();
    }

    public String getTypeString() {
        switch (this.type) {
            case 10:
                return "Expired license";
            case 20:
                return "Incompatible product versions";
            case 30:
                return "Invalid edition";
            case 40:
                return "Invalid license data";
            case 45:
                return "Invalid or missing license signatures";
            case 50:
                return "Invalid module code";
            case 60:
                return "Invalid signature";
            case 70:
                return "License not found";
            case 80:
                return "Module codes file not found";
            case 90:
                return "Module file not found";
            case 100:
                return "Module properties file not found";
        }
        return "License Exception";
    }
}
