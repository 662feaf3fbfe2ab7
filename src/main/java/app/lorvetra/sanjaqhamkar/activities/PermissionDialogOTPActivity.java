package app.lorvetra.sanjaqhamkar.activities;

/**
 * Opened on the signup page; the same dialog as PermissionDialogActivity, for the signup code.
 */
public class PermissionDialogOTPActivity extends PermissionDialogActivity {

    @Override
    protected String getMessage() {
        return "برای وارد شدن خودکار کد تأیید ثبت‌نام، لطفاً دسترسی دریافت پیامک را تأیید کنید.";
    }
}
